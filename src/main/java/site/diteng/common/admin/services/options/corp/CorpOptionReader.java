package site.diteng.common.admin.services.options.corp;

import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.IOption;
import cn.cerc.mis.ado.EntityQuery;
import cn.cerc.mis.core.Application;

import site.diteng.common.admin.entity.SystemOptionIndustryEntity;
import site.diteng.common.admin.entity.VineOptionsEntity;
import site.diteng.common.admin.services.cache.OurInfoList;

/**
 * Reads the value of a company option for the company of a handle: the value the company set,
 * else the preset of its industry, else the option's default.
 */
class CorpOptionReader {

    static String value(IHandle handle, IOption option) {
        String corpNo = handle.getCorpNo();
        String code = option.getKey();
        // A value the company stored wins even when empty. Only a missing row falls through to the
        // industry preset.
        var own = EntityQuery.findOne(handle, VineOptionsEntity.class, corpNo, code);
        if (own.isPresent())
            return own.get().getValue_();
        // The industry comes from ourinfo. An unknown company gives "" as its industry code.
        String industryCode = Application.getBean(OurInfoList.class).getIndustryCode(corpNo);
        // The option's default applies only when the industry has no preset for this option.
        return EntityQuery.findOne(handle, SystemOptionIndustryEntity.class, code, industryCode)
                .map(SystemOptionIndustryEntity::getValue_)
                .orElse(option.getDefault());
    }
}
