package site.diteng.common.my.forms.ui;

/**
 * A page that serves menus defined as data rather than as classes: it is reached under the menu's
 * code.
 */
public interface VirtualForm {
}
