package site.diteng.common.admin.other;

import cn.cerc.db.core.Lang;

import java.util.LinkedHashMap;
import java.util.Map;

import site.diteng.common.admin.config.ExpenseProjectEnum;
import site.diteng.common.admin.entity.OurInfoEntity;

/**
 * Code lists the platform's pages offer as choices, each keyed by the value that is stored.
 */
public class TypeSet {

    /** Company statuses, keyed by the ordinal of OurInfoEntity.CorpStatus. */
    public static Map<String, String> getCorpNoStatus() {
        Map<String, String> items = new LinkedHashMap<>();
        // Keys are ordinals as text, so reordering CorpStatus changes what stored values mean; the
        // titles are the translated names.
        for (OurInfoEntity.CorpStatus item : OurInfoEntity.CorpStatus.values())
            items.put(String.valueOf(item.ordinal()), Lang.as(item.name()));
        return items;
    }

    /**
     * Badges shown before a company's name in grids, keyed by the ordinal of its payment type; paying
     * companies have none.
     */
    public static Map<Integer, String> getGridPaymentType() {
        Map<Integer, String> items = new LinkedHashMap<>();
        // Only free and test companies get a badge, so looking up any other ordinal gives null.
        items.put(OurInfoEntity.PaymentTypeEnum.免费.ordinal(), String.format(
                "<span style='color:#2e8b57' title='%s'>[%s]</span>", Lang.as("免费"), Lang.as("免")));
        items.put(OurInfoEntity.PaymentTypeEnum.测试.ordinal(), String.format(
                "<span style='color:#ff8c00' title='%s'>[%s]</span>", Lang.as("测试"), Lang.as("测")));
        return items;
    }

    /** Expense projects, keyed by the ordinal of ExpenseProjectEnum. */
    public static Map<String, String> getExpenseProject() {
        Map<String, String> items = new LinkedHashMap<>();
        // Keyed by ordinal as text too, so reordering ExpenseProjectEnum changes what stored
        // values mean.
        for (ExpenseProjectEnum item : ExpenseProjectEnum.values())
            items.put(String.valueOf(item.ordinal()), Lang.as(item.name()));
        return items;
    }

    /** Ways a company pays its fees, keyed by the stored code. */
    public static Map<String, String> getPayType() {
        Map<String, String> items = new LinkedHashMap<>();
        // These codes are stored as they are; renumbering them changes the meaning of payments
        // already saved.
        items.put("0", Lang.as("现金"));
        items.put("1", Lang.as("银行转帐"));
        items.put("2", Lang.as("支付宝"));
        items.put("3", Lang.as("微信"));
        return items;
    }

    /** Kinds of text of a module's manual, keyed by the stored data type. */
    public static Map<String, String> getManualDataType() {
        Map<String, String> items = new LinkedHashMap<>();
        items.put("1", Lang.as("操作说明"));
        items.put("2", Lang.as("注意事项"));
        items.put("3", Lang.as("常见问题"));
        return items;
    }
}
