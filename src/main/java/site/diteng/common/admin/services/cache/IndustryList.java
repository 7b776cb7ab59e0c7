package site.diteng.common.admin.services.cache;

import cn.cerc.db.core.Utils;

import java.util.Optional;
import java.util.stream.Stream;

import org.springframework.stereotype.Component;

import site.diteng.common.menus.entity.IndustryInfoEntity;

/**
 * Looks up the industries (s_industry) by industry code.
 */
@Component
public class IndustryList {

    /** The industry of the code. */
    public Optional<IndustryInfoEntity> get(String industryCode) {
        // An empty or null code finds nothing without a query. If codes repeat, the first row read
        // is returned.
        return TableReader.find(IndustryInfoEntity.class, "Code_", industryCode);
    }

    /** The name of the industry, or the code itself when the industry is unknown. */
    public String getName(String industryCode) {
        // An empty name also falls back to the code.
        return get(industryCode).map(IndustryInfoEntity::getName_).filter(Utils::isNotEmpty)
                .orElse(industryCode);
    }

    /** Every industry, in their order. */
    public Stream<IndustryInfoEntity> stream() {
        // Code_ after It_ keeps industries that share an It_ in a fixed order.
        return TableReader.list(IndustryInfoEntity.class, null, "order by It_,Code_").stream();
    }
}
