package site.diteng.common.admin.services.options.user;

import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.IOption;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.core.Application;

import org.springframework.stereotype.Component;

/**
 * How many seconds pass between automatic saves of a document a user edits; 0 saves only by hand.
 */
@Component
public class TranAutoSave implements IOption {

    @Override
    public String getTitle() {
        return Lang.as("单据自动保存间隔(秒)");
    }

    @Override
    public String getDefault() {
        // "0" turns autosave off, so documents are saved only by hand until the user sets an
        // interval.
        return "0";
    }

    /** The user's interval in seconds; a value that is not a number counts as 0. */
    public static int getSecond(IHandle handle) {
        // The value is read per user. For example, "30" gives 30 and "abc" gives 0.
        return Utils.strToIntDef(UserOptionReader.value(handle, Application.getBean(TranAutoSave.class)), 0);
    }
}
