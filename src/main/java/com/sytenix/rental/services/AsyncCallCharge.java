package com.sytenix.rental.services;

import cn.cerc.db.core.Handle;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.SpringBean;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.queue.AsyncServiceData;

import site.diteng.common.admin.task.QueueCallRequest;

/**
 * Asks for an account's bills to be recalculated (回算) in the background: the request runs
 * {@link TAppCharge#callCharge} for the corp and user of the handle, which leaves the user a message
 * when it is done.
 */
public class AsyncCallCharge extends Handle {
    private static final ServiceSign callCharge = new ServiceSign("TAppCharge.callCharge");

    public AsyncCallCharge(IHandle handle) {
        super(handle);
    }

    /** Queues the recalculation of the account's bills; of every account when corpNo is empty. */
    public void callCharge(String corpNo) {
        AsyncServiceData app = new AsyncServiceData(this);
        app.setService(callCharge);
        // CorpNo_ is set only when a corp is given; leaving it out of the head is what makes the
        // request cover every account.
        if (Utils.isNotEmpty(corpNo))
            app.dataIn().head().setValue("CorpNo_", corpNo);
        app.setSubject(Utils.isEmpty(corpNo) ? Lang.as("全部帐套的账单回算")
                : String.format(Lang.as("帐套 %s 的账单回算"), corpNo));
        // The request is queued, not run here, so this returns before any bill is recalculated.
        SpringBean.get(QueueCallRequest.class).appendToLocal(app);
    }
}
