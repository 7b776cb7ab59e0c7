/*
 * Maps one row of s_import_file, keyed only by its generated UID_, so several imports of the same
 * file are kept as separate rows. Callers set the menu and function codes, the file name and the
 * three counts through the setters. The insert hook then fills the company, importer and time from
 * the handle when they were left null. There is no update hook, so this class changes none of
 * these fields after the first save.
 */
package site.diteng.common.admin.entity;

import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.EntityKey;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.SqlServer;
import cn.cerc.db.core.SqlServerType;
import cn.cerc.mis.ado.CustomEntity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import org.springframework.context.annotation.Description;

/**
 * One Excel file imported through a page, with how many of its rows were taken in.
 */
@Entity
@Table(name = "s_import_file")
@EntityKey(fields = { "UID_" })
@SqlServer(type = SqlServerType.Mysql)
@Description("导入文件记录表")
public class ImportFileEntity extends CustomEntity {
    @Id
    @GeneratedValue
    @Column(name = "主键")
    private Integer UID_;
    @Column(name = "帐套代码")
    private String corp_no_;
    @Column(name = "菜单代码")
    private String menu_code_;
    @Column(name = "功能代码")
    private String func_code_;
    @Column(name = "文件名称")
    private String file_name_;
    // The three counts are set independently, and nothing here ties total_ to succeed_ plus fail_.
    // For example, 10 rows with 8 taken in and 2 rejected must be passed as 10, 8 and 2 by the
    // caller.
    @Column(name = "总笔数")
    private Integer total_;
    @Column(name = "成功笔数")
    private Integer succeed_;
    @Column(name = "失败笔数")
    private Integer fail_;
    @Column(name = "导入人员")
    private String create_user_;
    @Column(name = "导入时间", columnDefinition = "datetime")
    private Datetime create_time_;

    /** Fills the company, importer and time when they are not set yet. */
    @Override
    public void onInsertPost(IHandle handle) {
        super.onInsertPost(handle);
        if (corp_no_ == null)
            corp_no_ = handle.getCorpNo();
        if (create_user_ == null)
            create_user_ = handle.getUserCode();
        if (create_time_ == null)
            create_time_ = new Datetime();
    }

    public void setMenu_code_(String menu_code_) {
        this.menu_code_ = menu_code_;
    }

    public void setFunc_code_(String func_code_) {
        this.func_code_ = func_code_;
    }

    public void setFile_name_(String file_name_) {
        this.file_name_ = file_name_;
    }

    public void setTotal_(Integer total_) {
        this.total_ = total_;
    }

    public void setSucceed_(Integer succeed_) {
        this.succeed_ = succeed_;
    }

    public void setFail_(Integer fail_) {
        this.fail_ = fail_;
    }
}
