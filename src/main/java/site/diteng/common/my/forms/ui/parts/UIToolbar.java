package site.diteng.common.my.forms.ui.parts;

import cn.cerc.ui.core.UIComponent;

/**
 * The page's side bar: the sections (help lines, links, totals, exports) a page adds to it, in
 * order, inside an aside element.
 */
public class UIToolbar extends UIComponent {

    public UIToolbar(UIComponent owner) {
        super(owner);
        setRootLabel("aside");
    }

    /** The first help section of the bar, added when there is none yet. */
    public UISheetHelp getSheetHelp() {
        for (UIComponent item : getComponents()) {
            if (item instanceof UISheetHelp help)
                return help;
        }
        // The new section becomes a child of the bar, so a later call finds and returns it instead
        // of adding another.
        return new UISheetHelp(this);
    }
}
