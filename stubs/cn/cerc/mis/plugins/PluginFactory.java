// Stand-in for the framework's plugin lookup: the beans of the program that implement a plugin
// interface of a page.
package cn.cerc.mis.plugins;

import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.SpringBean;

import java.util.ArrayList;
import java.util.List;

public class PluginFactory {

    /** The plugin beans of that interface; a plugin that is a handle gets the caller's session. */
    public static <T extends Plugin> List<T> getPlugins(IHandle handle, Class<T> clazz) {
        List<T> items = new ArrayList<>();
        for (T item : SpringBean.context().getBeansOfType(clazz).values()) {
            if (item instanceof IHandle owner && handle != null)
                owner.setSession(handle.getSession());
            items.add(item);
        }
        return items;
    }
}
