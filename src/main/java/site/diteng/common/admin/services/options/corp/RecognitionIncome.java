package site.diteng.common.admin.services.options.corp;

import cn.cerc.db.core.IOption;
import cn.cerc.db.core.Lang;

import org.springframework.stereotype.Component;

/**
 * When a company recognises an income; stored as the ordinal of IncomeEnum.
 */
@Component
public class RecognitionIncome implements IOption {

    @Override
    public String getTitle() {
        return Lang.as("确认收入时点");
    }

    @Override
    public String getDefault() {
        // "0" is 未设置, so a company without a setting has no recognition moment chosen.
        return "0";
    }

    /** The moments an income is recognised. */
    public enum IncomeEnum {
        /**
         * Values are stored by ordinal, so 未设置 must stay first and new moments go at the end.
         */
        未设置, 销售即确认收入, 对账即确认收入, 开票即确认收入
    }
}
