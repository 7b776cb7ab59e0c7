// Stand-in for the framework's page match of a plugin: the regular expression of the pages,
// FormId.funcId, the plugin applies to.
package cn.cerc.ui.ssr.page;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface VuiMatches {
    String value();
}
