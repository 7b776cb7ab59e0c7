package site.diteng.common.admin.other;

import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.ado.EntityQuery;
import cn.cerc.mis.core.Application;

import org.springframework.stereotype.Component;

import site.diteng.common.admin.entity.OurInfoEntity;
import site.diteng.common.my.forms.ui.config.ImageConfig;

/**
 * Details of a company that pages show beside it.
 */
@Component
public class OurInfoAgent {

    /**
     * The address of the company's logo, or the gray default logo when it has none. The platform
     * keeps one logo per company, so every kind asked for gives that one.
     */
    public String getLogo(IHandle handle, String corpNo, int kind) {
        // A company with no record, or a null or empty logo, falls to the gray default; kind is
        // never read.
        String logo = EntityQuery.findOne(handle, OurInfoEntity.class, corpNo)
                .map(OurInfoEntity::getLogo_).orElse("");
        return Utils.isEmpty(logo) ? Application.getBean(ImageConfig.class).Logo_Gray() : logo;
    }
}
