package site.diteng.common.admin.services.options.corp;

import cn.cerc.db.core.IOption;
import cn.cerc.db.core.Lang;

import org.springframework.stereotype.Component;

/**
 * Which figures a driver's salary is reckoned from; stored as the ordinal of SalaryValue.
 */
@Component
public class DriverSalaryValue implements IOption {

    @Override
    public String getTitle() {
        return Lang.as("司机工资取值");
    }

    @Override
    public String getDefault() {
        // "0" is 规划数据, the first constant of SalaryValue.
        return "0";
    }

    /** The figures a salary is reckoned from. */
    public enum SalaryValue {
        /**
         * Values are stored by ordinal, so add new constants only at the end.
         */
        规划数据, 实际数据
    }
}
