/*
 * Lists and removes one user's device records in accountverify. DownloadAccountVerify first looks
 * the user up in s_userinfo. It returns the user's code and name in the head and the device rows
 * as records, oldest FirstTime_ first. DeleteVerifyCode removes the rows for one user and machine
 * code, then drops the matching entry from the SystemBuffer.User.device memory buffer. When
 * nothing matches, either method returns a message and changes nothing.
 */
package com.sytenix.books.services;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Lang;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.core.DataValidate;
import cn.cerc.mis.core.SystemBuffer;
import cn.cerc.mis.other.MemoryBuffer;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.csp.api.ApiDeviceVerify;

/**
 * 帐号的设备认证（accountverify）：列出与删除。
 */
@Component
@Scope("prototype")
public class SvrDeviceVerify implements ApiDeviceVerify {

    @Description("下载帐号的设备认证")
    @DataValidate(value = "UserCode_", name = "用户帐号")
    @Override
    public DataSet DownloadAccountVerify(IHandle handle, DataSet dataIn) {
        String userCode = dataIn.head().getString("UserCode_");
        MysqlQuery user = new MysqlQuery(handle);
        user.add("select Code_,Name_ from %s", "s_userinfo");
        user.addWhere().eq("Code_", userCode).build();
        user.openReadonly();
        // An unknown user code ends the call here, before accountverify is read.
        if (user.eof())
            return new DataSet().setMessage(String.format(Lang.as("帐号 %s 不存在"), userCode));

        MysqlQuery query = new MysqlQuery(handle);
        query.add("select * from %s", "accountverify");
        query.addWhere().eq("UserCode_", userCode).build();
        query.add("order by FirstTime_");
        query.openReadonly();
        DataSet dataOut = new DataSet();
        // The head holds only Code_ and Name_ from s_userinfo, and each record is one
        // accountverify row.
        dataOut.head().copyValues(user.current());
        for (DataRow row : query.records())
            dataOut.append().current().copyValues(row);
        return dataOut.setState(1);
    }

    @Description("删除设备认证，使用中的设备随之下线")
    @DataValidate(value = "UserCode_", name = "用户帐号")
    @DataValidate(value = "MachineCode_", name = "设备码")
    @Override
    public DataSet DeleteVerifyCode(IHandle handle, DataSet dataIn) {
        String userCode = dataIn.head().getString("UserCode_");
        String machineCode = dataIn.head().getString("MachineCode_");
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select * from %s", "accountverify");
        query.addWhere().eq("UserCode_", userCode).eq("MachineCode_", machineCode).build();
        // Opened with open rather than openReadonly because the rows are deleted below.
        query.open();
        if (query.eof())
            return new DataSet().setMessage(String.format(Lang.as("帐号 %s 没有设备 %s 的认证"), userCode, machineCode));
        // delete removes the current row and moves to the next one, so the loop clears every row
        // for this user and machine code, duplicates included.
        while (!query.eof())
            query.delete();
        // The buffer entry is cleared only after the table rows are gone, keyed by the same user
        // and machine code.
        MemoryBuffer.delete(SystemBuffer.User.device, userCode, machineCode);
        return new DataSet().setState(1);
    }
}
