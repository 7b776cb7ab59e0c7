package site.diteng.common.admin.services.options.corp;

import cn.cerc.db.core.IOption;
import cn.cerc.db.core.Lang;

import org.springframework.stereotype.Component;

/**
 * When a company recognises an expenditure; stored as the ordinal of ExpenditureEnum.
 */
@Component
public class RecognitionExpenditure implements IOption {

    @Override
    public String getTitle() {
        return Lang.as("确认支出时点");
    }

    @Override
    public String getDefault() {
        // "0" is 未设置, so a company without a setting has no recognition moment chosen.
        return "0";
    }

    /** The moments an expenditure is recognised. */
    public enum ExpenditureEnum {
        /**
         * Values are stored by ordinal, so 未设置 must stay first and new moments go at the end.
         */
        未设置, 进货即确认支出, 对账即确认支出, 开票即确认支出
    }
}
