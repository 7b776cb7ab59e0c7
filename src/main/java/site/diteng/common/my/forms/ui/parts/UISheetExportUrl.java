package site.diteng.common.my.forms.ui.parts;

import cn.cerc.db.core.Lang;
import cn.cerc.ui.core.UIComponent;

/**
 * Toolbar section of links that export the page's data to a file.
 */
public class UISheetExportUrl extends UISheetUrl {

    public UISheetExportUrl(UIComponent owner) {
        super(owner);
        // Only the caption differs from UISheetUrl; links are added the same way.
        setCaption(Lang.as("数据导出"));
    }
}
