package site.diteng.common.admin.config;

import org.springframework.stereotype.Component;

/**
 * Names of the groups of translated texts, each group keyed by a code.
 */
@Component
public class LangGroupConfig {
    /** Titles of options, keyed by option code. */
    public final String options_title = "options_title";
}
