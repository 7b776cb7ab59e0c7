package site.diteng.common.admin.services.cache;

import cn.cerc.db.core.Utils;

import java.util.Optional;

import org.springframework.stereotype.Component;

import site.diteng.common.admin.entity.OurInfoEntity;

/**
 * Looks up the companies (ourinfo) by corp no.
 */
@Component
public class OurInfoList {

    /** The company of the corp no. */
    public Optional<OurInfoEntity> get(String corpNo) {
        // An empty or null corp no finds nothing without querying ourinfo.
        return TableReader.find(OurInfoEntity.class, "CorpNo_", corpNo);
    }

    /** The short name of the company, or the corp no itself when the company is unknown. */
    public String getShortName(String corpNo) {
        // An empty short name also falls back to the corp no.
        return get(corpNo).map(OurInfoEntity::getShortName_).filter(Utils::isNotEmpty).orElse(corpNo);
    }

    /** The industry the company runs under, or "" when the company is unknown. */
    public String getIndustryCode(String corpNo) {
        // A null industry code also gives "". CorpOptionReader then looks up industry presets
        // under that code.
        return get(corpNo).map(OurInfoEntity::getIndustryCode_).orElse("");
    }
}
