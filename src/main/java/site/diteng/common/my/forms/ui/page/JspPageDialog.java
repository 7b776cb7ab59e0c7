package site.diteng.common.my.forms.ui.page;

import cn.cerc.mis.core.IForm;

/**
 * A page of the platform shown as a dialog; here written like any other page.
 */
public class JspPageDialog extends JspPage {

    /**
     * Adds nothing to JspPage, so it draws exactly as that page does.
     */
    public JspPageDialog(IForm form) {
        super(form);
    }
}
