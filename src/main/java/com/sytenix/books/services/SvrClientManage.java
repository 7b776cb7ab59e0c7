/*
 * Manages project rows in t_project for a back-office screen: search returns a filtered listing
 * with the newest rows first, append, modify and delete change single rows, and checkProject looks
 * rows up by name. append, modify and delete each write an audit row to t_manageLogs through
 * insertLogs, which records the caller's user code, corp number and client IP. delete runs inside
 * a Transaction. It removes the project's t_version rows and the stored files their URLs point to
 * through MongoOSS, then the logo file, then the project row. String values spliced into SQL text
 * go through escapeSql first.
 */
package com.sytenix.books.services;

import cn.cerc.db.core.ConfigReader;
import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mongo.MongoOSS;
import cn.cerc.db.mysql.BuildQuery;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.db.mysql.Transaction;
import cn.cerc.mis.core.AppClient;
import cn.cerc.mis.core.DataValidateException;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Date;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.csp.api.ApiClientManage;

@Component
@Scope("prototype")
public class SvrClientManage implements ApiClientManage {
    @Description(value = "后台当前登录用户项目管理查询")
    public DataSet search(IHandle handle, DataRow headIn) {
        BuildQuery bq = new BuildQuery(handle);
        // keyWord links against Name_ only, while SearchText_ links against both Name_ and
        // AppCode_; when both keys are present, both conditions are added.
        if (headIn.hasValue("keyWord")) bq.byLink(new String[]{"Name_"}, headIn.getString("keyWord"));
        if (headIn.hasValue("SearchText_"))
            bq.byLink(new String[]{"Name_", "AppCode_"}, headIn.getString("SearchText_"));
        if (headIn.hasValue("UID_")) bq.byField("UID_", headIn.getInt("UID_"));
        if (headIn.hasValue("AppCode_")) bq.byField("AppCode_", headIn.getString("AppCode_"));
        // Custom_ true keeps rows with a non-empty CustomCorpNo_, and false keeps rows where it is
        // NULL or empty. ifnull folds NULL into '' so each row lands on exactly one side. Without
        // Custom_ there is no filter on this column.
        if (headIn.hasValue("Custom_")) {
            if (headIn.getBoolean("Custom_")) {
                bq.byParam("ifnull(CustomCorpNo_,'')<>''");
            } else {
                bq.byParam("ifnull(CustomCorpNo_,'')=''");
            }
        }
        bq.add("select * from %s", "t_project");
        bq.setOrderText("order by createDate_ desc");
        bq.open();
        return bq.dataSet().disableStorage().setOk();
    }

    @Description(value = "后台项目管理添加")
    public DataSet append(IHandle handle, DataRow headIn) throws DataValidateException {
        // All three checks run before any query, so a missing field throws DataValidateException
        // and nothing is read or written.
        DataValidateException.stopRun(Lang.as("项目名称不能为空"), !headIn.hasValue("Name_"));
        DataValidateException.stopRun(Lang.as("上传logo不能为空"), !headIn.hasValue("LogoUrl_"));
        DataValidateException.stopRun(Lang.as("应用代码不能为空"), !headIn.hasValue("AppCode_"));

        MysqlQuery ds = new MysqlQuery(handle);
        ds.add("select * from %s", "t_project");
        ds.add("where Name_='%s'", escapeSql(headIn.getString("Name_")));
        ds.open();
        // Name uniqueness: if a row named, say, "Books" already exists, stopRun throws. Otherwise
        // the empty result set is reused, and append adds the new row to it so post inserts into
        // t_project.
        DataValidateException.stopRun(Lang.as("项目名称已存在，不允许重复！"), !ds.eof());

        ds.append();
        ds.setValue("CreateDate_", new Datetime());
        ds.setValue("CreateUser_", handle.getUserCode());
        ds.setValue("UpdateDate_", new Datetime());
        ds.setValue("UpdateUser_", handle.getUserCode());
        ds.setValue("ID_", Utils.newGuid());
        ds.setValue("Name_", headIn.getString("Name_"));
        ds.setValue("LogoUrl_", headIn.getString("LogoUrl_"));
        ds.setValue("Remark_", headIn.getString("Remark_"));
        ds.setValue("AppCode_", headIn.getString("AppCode_"));
        ds.setValue("SupportOS_", headIn.getString("SupportOS_"));
        ds.setValue("CustomCorpNo_", headIn.getString("CustomCorpNo_"));
        // Code_ is filled with the creating user's code, the same value as CreateUser_.
        ds.setValue("Code_", handle.getUserCode());
        ds.post();
        // The audit row is written only after post returns, so a failed insert leaves no log
        // entry.
        this.insertLogs(handle, Lang.as("增加"), Lang.as("新增App项目:") + headIn.getString("Name_"),
                Lang.as("新增App项目 :") + headIn.getString("Name_"));
        return new DataSet().setOk();
    }

    @Description(value = "后台项目管理删除")
    public DataSet delete(IHandle handle, DataRow headIn) {
        // Unlike append and modify, a missing UID_ comes back as a message in the returned DataSet
        // instead of an exception.
        if (!headIn.hasValue("UID_")) {
            return new DataSet().setMessage(Lang.as("UID_ 不允许为空"));
        }
        // commit is reached only at the end of the block. The early return for a missing record,
        // or any exception, leaves the block without committing.
        try (Transaction tx = new Transaction(handle)) {
            MysqlQuery cdsProject = new MysqlQuery(handle);
            cdsProject.add("select * from %s", "t_project");
            cdsProject.add("where UID_='%s'", escapeSql(headIn.getString("UID_")));
            cdsProject.open();
            if (cdsProject.eof())
                return new DataSet().setMessage(Lang.as("当前记录已经不存在"));

            // 删除可能会关联到项目的版本
            MysqlQuery cdsVer = new MysqlQuery(handle);
            cdsVer.add("select * from %s", "t_version");
            // Versions are matched by the project's AppCode_, so every t_version row sharing that
            // app code is removed.
            cdsVer.add("where AppCode_='%s'", escapeSql(cdsProject.getString("AppCode_")));
            cdsVer.open();
            while (cdsVer.fetch()) {
                String fileUrl = cdsVer.getString("DownloadUrl_");
                MongoOSS.delete(fileUrl);
                String plistUrl = cdsVer.getString("PList_");
                // The plist file is removed only when the download URL ends in .ipa and PList_ is
                // non-empty. For example, "x.ipa" with a plist loses both files, while "x.apk"
                // loses only its download file.
                if (cdsVer.getString("DownloadUrl_").endsWith(".ipa") && !"".equals(plistUrl))
                    MongoOSS.delete(plistUrl);
                cdsVer.delete();
            }

            // 删除图片地址
            String logoUrl = cdsProject.getString("LogoUrl_");
            // The logo file is removed before the project row, while its URL can still be read
            // from the current record.
            MongoOSS.delete(logoUrl);

            // Name_ is read for the log while the project row is still current, which is why
            // logging comes before cdsProject.delete.
            this.insertLogs(handle, Lang.as("删除"), Lang.as("删除App项目:") + cdsProject.getString("Name_"),
                    Lang.as("删除App项目:") + cdsProject.getString("Name_"));
            cdsProject.delete();
            tx.commit();
        }
        return new DataSet().setOk();
    }

    @Description(value = "后台项目管理修改")
    public DataSet modify(IHandle handle, DataRow headIn) throws DataValidateException {
        // A missing UID_ is reported with the same not-found message used after the lookup.
        DataValidateException.stopRun(Lang.as("当前记录已不存在"), !headIn.hasValue("UID_"));
        DataValidateException.stopRun(Lang.as("项目名称不允许为空"), !headIn.hasValue("Name_"));
        DataValidateException.stopRun(Lang.as("应用代码不允许为空"), !headIn.hasValue("AppCode_"));
        MysqlQuery cdsProject = new MysqlQuery(handle);
        cdsProject.add("select * from %s", "t_project");
        cdsProject.add("where UID_='%s'", headIn.getInt("UID_"));
        cdsProject.open();
        DataValidateException.stopRun(Lang.as("当前记录已不存在"), cdsProject.eof());
        // The old name is captured before edit so that the log can show both the old and the new
        // name.
        String oldName = cdsProject.getString("Name_");
        cdsProject.edit();
        cdsProject.setValue("Name_", headIn.getString("Name_"));
        // LogoUrl_ is kept when headIn omits it, whereas Remark_ and SupportOS_ are always
        // overwritten with whatever headIn holds. CustomCorpNo_ is not touched here.
        if (headIn.hasValue("LogoUrl_")) cdsProject.setValue("LogoUrl_", headIn.getString("LogoUrl_"));
        cdsProject.setValue("Remark_", headIn.getString("Remark_"));
        cdsProject.setValue("UpdateDate_", new Datetime(new Date()));
        cdsProject.setValue("UpdateUser_", handle.getUserCode());
        cdsProject.setValue("AppCode_", headIn.getString("AppCode_"));
        cdsProject.setValue("SupportOS_", headIn.getString("SupportOS_"));
        cdsProject.post();
        this.insertLogs(handle, Lang.as("修改"), oldName,
                String.format(Lang.as("将【%s】项目名称修改为【%s】"), oldName, cdsProject.getString("Name_")));
        // Returns the edited row itself, with the values just posted.
        return cdsProject.disableStorage().setOk();
    }

    @Description(value = "后台项目管理检测")
    public DataSet checkProject(IHandle handle, DataSet dataIn) throws DataValidateException {
        DataRow headIn = dataIn.head();
        // The key is the lowercase "name". An empty result means no project has that name, and
        // otherwise UID_ and name_ of each match are returned.
        DataValidateException.stopRun(Lang.as("当前记录已不存在"), !headIn.hasValue("name"));
        MysqlQuery ds = new MysqlQuery(handle);
        ds.add("select UID_ ,name_ from %s", "t_project");
        ds.add(" where name_='%s'", escapeSql(headIn.getString("name")));
        ds.open();
        return ds.disableStorage().setOk();
    }

    /**
     * Returns an empty string for null. Otherwise it doubles each backslash and each single quote,
     * so O'Brien\ becomes O''Brien\\ inside the quoted SQL literal.
     */
    private static String escapeSql(String value) {
        if (value == null)
            return "";
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    public void insertLogs(IHandle handle, String operateType, String subject, String operateDetail) {
        String remoteIP = "0.0.0.0";
        HttpServletRequest request = (HttpServletRequest) handle.getSession().getProperty("request");
        if (request != null) {
            remoteIP = AppClient.getClientIP(request);
        }
        MysqlQuery ds = new MysqlQuery(handle);
        // Caps the select at zero rows, so the query only serves as the target for the single
        // appended log row.
        ds.setMaximum(0);
        ds.add("select * from %s", "t_manageLogs");
        ds.append();
        ds.setValue("OperateDate_", new Datetime());
        ds.setValue("OperateUser_", handle.getUserCode());
        ds.setValue("CorpNo_", handle.getCorpNo());
        ds.setValue("OperateType_", operateType);
        ds.setValue("Operate_", subject);
        ds.setValue("OperateAdress_", remoteIP);
        ds.setValue("OperateDetail_", operateDetail);
        ds.post();
    }

    //test  OSS
    public static void main(String[] args) {
        // Splits a fixed sample URL on the configured oss.endpoint followed by "/" and prints the
        // part after it. split treats that text as a regular expression, and index 1 throws
        // ArrayIndexOutOfBoundsException if the endpoint does not occur in the URL.
        ConfigReader config = ConfigReader.instance();
        String url = "http://demo-bucket.oss.example/hg/a/51d2b4a3-3b07-4094-a1ad-276a99ec7f52.jpg";
        String app = url.split(config.getProperty("oss.endpoint") + "/")[1];
        System.out.println(app);
    }
}
