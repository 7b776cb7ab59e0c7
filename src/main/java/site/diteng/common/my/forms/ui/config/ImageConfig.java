/*
 * Spring component giving the root-relative addresses of the site's fixed images; each method
 * joins the shared images folder with one file name.
 */
package site.diteng.common.my.forms.ui.config;

import org.springframework.stereotype.Component;

/**
 * Addresses of the platform's images (icons, status marks, backgrounds), under /images/.
 */
@Component
public class ImageConfig {
    /**
     * Both slashes matter: each result starts at the site root and needs no separator, so ADMIN
     * gives /images/admin.png.
     */
    private static final String PATH = "/images/";

    public String ADMIN() {
        return PATH + "admin.png";
    }

    public String SURE_STATUS() {
        return PATH + "status-sure.png";
    }

    public String CANCLE_STATUS() {
        return PATH + "status-cancel.png";
    }

    public String Logo_Gray() {
        return PATH + "logo-gray.png";
    }

    public String Icon_TemplateConfig() {
        return PATH + "icon-template-config.png";
    }

    public String jayun_ScanSuc() {
        return PATH + "scan-success.png";
    }

    public String Shopping_NotData() {
        return PATH + "no-data.png";
    }

    public String Device_Kanban() {
        return PATH + "device-kanban.png";
    }

    /**
     * Each hover image pairs with its base image and differs only by the -hover file suffix.
     */
    public String Device_Kanban_Hover() {
        return PATH + "device-kanban-hover.png";
    }

    public String Kanban_Bg() {
        return PATH + "kanban-bg.png";
    }

    public String Kanban_Header_Bg() {
        return PATH + "kanban-header-bg.png";
    }

    public String Kanban_Icon_Pc() {
        return PATH + "kanban-icon-pc.png";
    }

    public String Kanban_Icon_Pc_Hover() {
        return PATH + "kanban-icon-pc-hover.png";
    }
}
