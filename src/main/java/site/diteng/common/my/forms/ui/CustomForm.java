package site.diteng.common.my.forms.ui;

import cn.cerc.mis.core.AbstractForm;

/**
 * Base of the platform's pages.
 */
public abstract class CustomForm extends AbstractForm {

}
