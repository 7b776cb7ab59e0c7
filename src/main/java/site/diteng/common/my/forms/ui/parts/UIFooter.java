package site.diteng.common.my.forms.ui.parts;

import cn.cerc.db.core.Lang;
import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.vcl.ext.UIBottom;

/**
 * The page's footer: its buttons (links, or submit buttons of a form) and, when asked, a "select
 * all" box for the checkboxes of a name.
 */
public class UIFooter extends UIComponent {
    private String checkAllTargetId;
    /**
     * Counts the buttons added, so ids run button1, button2 and so on.
     */
    private int count;

    public UIFooter(UIComponent owner) {
        super(owner);
    }

    /** Adds an empty button for the caller to fill. */
    public UIBottom addButton() {
        UIBottom button = new UIBottom(this);
        button.setId("button" + (++count));
        return button;
    }

    /** Adds a button going to the address, or submitting a form for "javascript:submitForm(...)". */
    public UIBottom addButton(String caption, String url) {
        return addButton().setCaption(caption).setUrl(url);
    }

    /** Names the checkboxes that a "select all" box in the footer checks and clears. */
    public UIFooter setCheckAllTargetId(String checkAllTargetId) {
        this.checkAllTargetId = checkAllTargetId;
        return this;
    }

    @Override
    public void output(HtmlWriter html) {
        // With no buttons and no select-all box nothing is written, not even an empty footer
        // element.
        if (!isVisible() || (getComponents().isEmpty() && checkAllTargetId == null))
            return;
        html.print("<footer>");
        // The box itself is passed to forEach as this, so every checkbox of that name takes the
        // box's checked state.
        if (checkAllTargetId != null)
            html.print("<label><input type=\"checkbox\" onclick=\"document.getElementsByName('%s')"
                    + ".forEach(function(e){e.checked=this.checked;}, this)\"> %s</label> ",
                    HtmlWriter.escape(checkAllTargetId), Lang.as("全选"));
        for (UIComponent item : getComponents()) {
            item.output(html);
            // The space keeps neighbouring buttons apart in the markup.
            html.print(" ");
        }
        html.print("</footer>");
    }
}
