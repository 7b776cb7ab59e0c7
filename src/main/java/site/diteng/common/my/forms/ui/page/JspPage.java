package site.diteng.common.my.forms.ui.page;

import cn.cerc.mis.core.IForm;

import site.diteng.common.my.forms.ui.UICustomPage;

/**
 * A page of the platform drawn from a page template; here written like any other page.
 */
public class JspPage extends UICustomPage {

    /**
     * Adds nothing to UICustomPage, so it draws exactly as that page does.
     */
    public JspPage(IForm form) {
        super(form);
    }
}
