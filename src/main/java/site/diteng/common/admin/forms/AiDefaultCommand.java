package site.diteng.common.admin.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.SqlQuery;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * The commands an answer of the question and answer service can run (s_ai_command).
 */
@Component
public class AiDefaultCommand {
    private static final String TABLE = "s_ai_command";

    /** Each command's class with its name, in their order. */
    public Map<String, String> getCommandMap() {
        SqlQuery query = new SqlQuery(null);
        query.add("select command_class_,name_ from %s", TABLE);
        // Ties in it_ are broken by class name, so the order is stable between calls. The
        // LinkedHashMap keeps that order.
        query.add("order by it_,command_class_");
        query.openReadonly();
        Map<String, String> items = new LinkedHashMap<>();
        for (DataRow row : query.records())
            items.put(row.getString("command_class_"), row.getString("name_"));
        return items;
    }
}
