package site.diteng.common.my.forms.ui.other;

import cn.cerc.db.core.Lang;
import cn.cerc.db.core.SpringBean;
import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

import java.util.ArrayList;
import java.util.List;

import site.diteng.common.my.services.DitengOss;

/**
 * A captioned list of images, each shown linked to itself and, where allowed, with a link that
 * deletes it.
 */
public class UIImageList extends UIComponent {
    private final String caption;
    /**
     * Each entry holds the image address and then the delete address; an empty delete address
     * means no delete link is written.
     */
    private final List<String[]> images = new ArrayList<>();

    public UIImageList(UIComponent owner, String caption) {
        super(owner);
        this.caption = caption;
    }

    /** Adds an image with the address that deletes it. */
    public UIImageList add(String imageUrl, String deleteUrl) {
        return add(imageUrl, deleteUrl, true);
    }

    /** Adds an image by its file key or address; the delete link is shown only when allowed and given. */
    public UIImageList add(String imageUrl, String deleteUrl, boolean allowDelete) {
        String address = SpringBean.get(DitengOss.class).getCommonFile(imageUrl);
        // When deletion is not allowed the delete address is dropped here, so output never writes
        // its link.
        images.add(new String[] { address, allowDelete ? deleteUrl : "" });
        return this;
    }

    @Override
    public void output(HtmlWriter html) {
        if (!isVisible())
            return;
        html.print("<div class=\"images\"><h4>%s</h4>", HtmlWriter.escape(caption));
        for (String[] image : images) {
            html.print("<div>");
            // An empty address shows the no-image text; otherwise %1$s reuses the address as both
            // link and image source.
            if (image[0] == null || image[0].isEmpty())
                html.print("<span>%s</span>", Lang.as("无图片"));
            else
                html.print("<a href=\"%s\" target=\"_blank\"><img src=\"%1$s\" alt=\"%s\" height=\"120\"></a>",
                        HtmlWriter.escape(image[0]), HtmlWriter.escape(caption));
            if (image[1] != null && !image[1].isEmpty())
                html.print(" <a href=\"%s\">%s</a>", HtmlWriter.escape(image[1]), Lang.as("删除"));
            html.print("</div>");
        }
        html.print("</div>");
    }
}
