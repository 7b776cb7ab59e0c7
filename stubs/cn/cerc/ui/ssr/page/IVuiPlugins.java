// Stand-in for the framework's page plugin: a Spring bean that adds data to the environment of the
// pages its @VuiMatches names.
package cn.cerc.ui.ssr.page;

import cn.cerc.mis.core.IForm;

public interface IVuiPlugins {

    void install(VuiEnvironment environment, IForm form);
}
