/*
 * Maintains the module-to-menu links in s_module_link, keyed by module code plus menu code. search
 * reads links with optional filters and fills ModuleName_ from the cached module list. append,
 * download, modify and delete each open a single entity by that two-part key. They check whether
 * it exists, then insert, copy, update or remove it. Any exception in those four is logged and
 * returned as a DataSet carrying the message, so callers see a failure message rather than a
 * thrown exception.
 */
package com.sytenix.menus.services;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Lang;
import cn.cerc.db.mysql.BuildQuery;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.core.DataValidate;
import cn.cerc.mis.core.DataValidateException;
import cn.cerc.mis.core.DataValidates;

import com.sytenix.menus.entity.ModuleLinkEntity;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.other.exception.WorkingException;
import site.diteng.common.admin.services.cache.ModuleList;

@Scope("prototype")
@Component
public class SvrModuleLink {
    /**
     * Shared by all instances to log the errors caught in the write and read methods.
     */
    private static final Logger log = LoggerFactory.getLogger(SvrModuleLink.class);

    /**
     * 查询模块菜单对应
     *
     * @param headIn ModuleCode_: 模块代码
     *               SearchText_: 模糊查询
     */
    public DataSet search(IHandle handle, DataRow headIn) {
        // The conditions are added before the select text, and the builder combines them into one
        // query.
        BuildQuery builder = new BuildQuery(handle);
        if (headIn.hasValue("ModuleCode_")) {
            builder.byField("ModuleCode_", headIn.getString("ModuleCode_"));
        }
        if (headIn.hasValue("SearchText_")) {
            // SearchText_ is matched across the module code, menu code and menu name columns.
            builder.byLink(new String[] { "ModuleCode_", "MenuCode_", "MenuName_" }, headIn.getString("SearchText_"));
        }
        builder.add("select * from %s c", "s_module_link");
        builder.setOrderText("order by ModuleCode_,It_");
        DataSet query = builder.open();
        // 缓存转换
        Map<String, String> items = ModuleList.getMap(handle);
        while (query.fetch()) {
            String moduleCode = query.getString("ModuleCode_");
            // A code with no cached entry shows the code itself, so an unknown code "X" gives
            // ModuleName_ "X".
            String name = items.getOrDefault(moduleCode, moduleCode);
            query.setValue("ModuleName_", name);
        }
        // Called only after the fetch loop has written ModuleName_ into every row.
        return query.setState(1).disableStorage();
    }

    /**
     * 添加模块菜单对应，若表中已经存在该模块菜单，则报错
     *
     * @param headIn ModuleCode_: 模块代码
     *               MenuCode_: 菜单代码
     *               MenuName_: 菜单名称
     *               It_: 排序号
     *               Remark_: 备注说明
     */
    public DataSet append(IHandle handle, DataRow headIn) {
        // Failures raised by stopRun and by the existence check both land in the catch below and
        // come back as a message.
        try {
            // 验证模块菜单对应不为空
            DataValidateException.stopRun(
                    Lang.as("ModuleCode_ 不允许为空"),
                    !headIn.hasValue("ModuleCode_"));
            // Each value is read only after its presence check has passed.
            String moduleCode = headIn.getString("ModuleCode_");
            DataValidateException.stopRun(
                    Lang.as("MenuCode_ 不允许为空"),
                    !headIn.hasValue("MenuCode_"));
            String menuCode = headIn.getString("MenuCode_");
            DataValidateException.stopRun(
                    Lang.as("MenuName_ 不允许为空"),
                    !headIn.hasValue("MenuName_"));
            String menuName = headIn.getString("MenuName_");
            // 查询是否已经存在
            EntityOne.open(handle, ModuleLinkEntity.class, new String[] { moduleCode, menuCode })
                    .isPresentThrow(() -> new WorkingException(
                            String.format(Lang.as("%s 模组菜单 %s 已经存在"), moduleCode, menuCode)))
                    .orElseInsert(item -> {
                        // It_ and Remark_ are not checked and are stored as given.
                        item.setIt_(headIn.getInt("It_"));
                        item.setModuleCode_(moduleCode);
                        item.setMenuCode_(menuCode);
                        item.setMenuName_(menuName);
                        item.setRemark_(headIn.getString("Remark_"));
                    });
            return new DataSet().setOk();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            // The returned DataSet carries only the error message and no rows.
            return new DataSet().setMessage(e.getMessage());
        }
    }

    /**
     * 查询模块菜单
     *
     * @param headIn ModuleCode_: 模块代码
     *               MenuCode_: 菜单代码
     */
    @DataValidates({ @DataValidate("ModuleCode_"), @DataValidate("MenuCode_") })
    public DataSet download(IHandle handle, DataRow headIn) {
        // Here the required fields are declared through @DataValidates instead of the stopRun
        // checks used in append.
        String moduleCode = headIn.getString("ModuleCode_");
        String menuCode = headIn.getString("MenuCode_");
        try {
            // Raises the not-found error when no row matches the key.
            EntityOne<ModuleLinkEntity> entity = EntityOne.open(handle, ModuleLinkEntity.class,
                    new String[] { moduleCode, menuCode })
                    .isEmptyThrow(() -> new WorkingException(
                            String.format(Lang.as("%s 模组菜单 %s 不存在"), moduleCode, menuCode)));
            DataSet dataOut = new DataSet();
            // The found row's fields are copied into the head of a new DataSet, so callers read
            // them from the head rather than from body rows.
            dataOut.head().copyValues(entity.dataSet().current());
            return dataOut.setOk();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return new DataSet().setMessage(e.getMessage());
        }
    }

    /**
     * 修改模块菜单对应
     *
     * @param headIn ModuleCode_: 模块代码
     *               MenuCode_: 菜单代码
     *               MenuName_: 菜单名称
     *               It_: 排序号
     *               Remark_: 备注说明
     */
    @DataValidates({ @DataValidate("ModuleCode_"), @DataValidate("MenuCode_"), @DataValidate("MenuName_") })
    public DataSet modify(IHandle handle, DataRow headIn) {
        // The key fields are read before the try block and are used both to find the row and to
        // write it back.
        String moduleCode = headIn.getString("ModuleCode_");
        String menuCode = headIn.getString("MenuCode_");
        String menuName = headIn.getString("MenuName_");
        try {
            // 查询已经存在的模块菜单
            EntityOne.open(handle, ModuleLinkEntity.class, new String[] { moduleCode, menuCode })
                    .isEmptyThrow(() -> new WorkingException(
                            String.format(Lang.as("%s 模组菜单 %s 不存在"), moduleCode, menuCode)))
                    .update(item -> {
                        item.setIt_(headIn.getInt("It_"));
                        // The module code and menu code written here are the values used to locate
                        // the row, so the key never changes and only It_, MenuName_ and Remark_
                        // can differ.
                        item.setModuleCode_(moduleCode);
                        item.setMenuCode_(menuCode);
                        item.setMenuName_(menuName);
                        item.setRemark_(headIn.getString("Remark_"));
                    });
            return new DataSet().setOk();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return new DataSet().setMessage(e.getMessage());
        }
    }

    /**
     * 删除模块菜单对应
     *
     * @param headIn ModuleCode_: 模块代码
     *               MenuCode_: 菜单代码
     */
    @DataValidates({ @DataValidate("ModuleCode_"), @DataValidate("MenuCode_") })
    public DataSet delete(IHandle handle, DataRow headIn) {
        String moduleCode = headIn.getString("ModuleCode_");
        String menuCode = headIn.getString("MenuCode_");
        try {
            // 查询已经存在的模块菜单
            EntityOne.open(handle, ModuleLinkEntity.class, new String[] { moduleCode, menuCode })
                    .isEmptyThrow(() -> new WorkingException(
                            String.format(Lang.as("%s 模组菜单 %s 不存在"), moduleCode, menuCode)))
                    .delete();
            return new DataSet().setOk();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return new DataSet().setMessage(e.getMessage());
        }
    }

}
