package site.diteng.common.my.forms.ui;

import cn.cerc.mis.core.AbstractForm;
import cn.cerc.mis.security.Webform;

/**
 * Base of the platform's pages.
 */
public abstract class CustomForm extends AbstractForm {
    private String name;

    /** The page's name: as set by the page, else the name its @Webform gives. */
    public String getName() {
        // A name the page set wins over the annotation.
        if (name != null)
            return name;
        Webform webform = getClass().getAnnotation(Webform.class);
        // Without @Webform the class's simple name is used.
        return webform == null ? getClass().getSimpleName() : webform.name();
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The id the page was reached under: the FormId of the address /forms/FormId.funcId, or the
     * class name when there is no request.
     */
    public String getId() {
        if (getRequest() != null && getRequest().getRequestURI() != null) {
            String path = getRequest().getRequestURI();
            int start = path.indexOf("/forms/");
            if (start >= 0) {
                // E.g. /app/forms/FrmUser.modify gives FrmUser; without a dot the whole rest is
                // the id.
                String target = path.substring(start + "/forms/".length());
                int dot = target.indexOf('.');
                return dot < 0 ? target : target.substring(0, dot);
            }
        }
        return getClass().getSimpleName();
    }
}
