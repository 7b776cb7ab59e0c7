// Stand-in for the framework's request to run a service in the background: the corp and user to run
// it for, the service sign, its input, a subject and its progress.
package cn.cerc.mis.queue;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.message.MessageProcess;

public class AsyncServiceData {
    private String corpNo;
    private String userCode;
    private String service;
    private String subject = "";
    private DataSet dataIn = new DataSet();
    private MessageProcess process = MessageProcess.wait;

    /** Starts with the corp and user of the handle. */
    public AsyncServiceData(IHandle handle) {
        this.corpNo = handle.getCorpNo();
        this.userCode = handle.getUserCode();
    }

    /** The title of a stored progress value, or the value itself when it is none. */
    public static String getProcessTitle(int process) {
        if (process < 0 || process >= MessageProcess.values().length)
            return String.valueOf(process);
        return switch (MessageProcess.values()[process]) {
        case wait -> "待执行";
        case working -> "执行中";
        case ok -> "执行成功";
        case error -> "执行失败";
        };
    }

    public String getCorpNo() {
        return corpNo;
    }

    public AsyncServiceData setCorpNo(String corpNo) {
        this.corpNo = corpNo;
        return this;
    }

    public String getUserCode() {
        return userCode;
    }

    public AsyncServiceData setUserCode(String userCode) {
        this.userCode = userCode;
        return this;
    }

    /** The sign of the service, "SvrX.method". */
    public String getService() {
        return service;
    }

    public AsyncServiceData setService(ServiceSign service) {
        this.service = service.id();
        return this;
    }

    public String getSubject() {
        return subject;
    }

    public AsyncServiceData setSubject(String subject) {
        this.subject = subject;
        return this;
    }

    public DataSet dataIn() {
        return dataIn;
    }

    public MessageProcess getProcess() {
        return process;
    }

    public AsyncServiceData setProcess(MessageProcess process) {
        this.process = process;
        return this;
    }
}
