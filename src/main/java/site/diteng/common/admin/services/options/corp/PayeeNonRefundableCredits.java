package site.diteng.common.admin.services.options.corp;

import cn.cerc.db.core.IOption;
import cn.cerc.db.core.Lang;

import org.springframework.stereotype.Component;

/**
 * The balance of a payee that can no longer be refunded; child companies of a group do not show it.
 */
@Component
public class PayeeNonRefundableCredits implements IOption {

    /**
     * There is no getDefault override, so the default declared in IOption applies.
     */
    @Override
    public String getTitle() {
        return Lang.as("收款方不可退还额度");
    }
}
