package site.diteng.common.admin.services.options.corp;

import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.IOption;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.core.Application;

import org.springframework.stereotype.Component;

import site.diteng.common.admin.services.cache.OurInfoList;

/**
 * The name a company shows instead of its short name, for example on a kanban.
 */
@Component
public class CustomCorpNoShowName implements IOption {

    @Override
    public String getTitle() {
        return Lang.as("自定义帐套显示名称");
    }

    /** The company's custom name when it has one, otherwise its short name. */
    public static String getShortName(IHandle handle) {
        // The value is read through CorpOptionReader, so an industry preset can also supply the
        // custom name.
        String value = CorpOptionReader.value(handle, Application.getBean(CustomCorpNoShowName.class));
        // An empty custom name falls back to the short name, which in turn falls back to the corp
        // no.
        if (!Utils.isEmpty(value))
            return value;
        return Application.getBean(OurInfoList.class).getShortName(handle.getCorpNo());
    }
}
