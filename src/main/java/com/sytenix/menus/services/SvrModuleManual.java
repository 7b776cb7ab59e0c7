/*
 * Manages module operation manual entries in t_modulemanual. search joins them to s_menus to get
 * the module name and filters by search text, module ID and data type. modify finds one entry by
 * module ID and data type, overwrites its title, value and remark, and stamps the time and user of
 * the change. Both methods return a DataSet with state 1 on success, and modify returns an error
 * message instead of throwing.
 */
package com.sytenix.menus.services;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Lang;
import cn.cerc.db.mysql.BuildQuery;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.core.DataValidate;
import cn.cerc.mis.core.DataValidates;
import cn.cerc.mis.core.IService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.other.exception.WorkingException;
import site.diteng.common.menus.entity.ModulEmanualEntity;

/**
 * 模块操作说明管理
 */
@Description("模块操作说明管理")
@Scope("prototype")
@Component
public class SvrModuleManual implements IService {
	private static Logger log = LoggerFactory.getLogger(SvrModuleManual.class);

	/**
	 * 模块操作手册查询
	 * 
	 * @param headIn：SearchText_：快速查询（模糊查询标题、模块ID或模块名称）;ModuleID_：模块ID;DataType_：类型代码
	 */
	public DataSet search(IHandle handle, DataRow headIn) {
		BuildQuery builder = new BuildQuery(handle);
		// Because this is an inner join, manual rows whose ModuleID_ matches no Code_ in s_menus
		// never appear.
		builder.add("select sm.Name_ as ModuleName_,mm.ModuleID_,mm.DataType_,mm.Title_,mm.Remark_,mm.Value_");
		builder.add("from %s mm", "t_modulemanual");
		builder.add("inner join %s sm on mm.ModuleID_=sm.Code_", "s_menus");
		if (headIn.hasValue("SearchText_")) {
			// SearchText_ covers the title, the module ID and the module name from the joined menu
			// table.
			builder.byLink(new String[] { "mm.Title_", "mm.ModuleID_", "sm.Name_" }, headIn.getString("SearchText_"));
		}
		if (headIn.hasValue("ModuleID_")) {
			builder.byField("mm.ModuleID_", headIn.getString("ModuleID_"));
		}
		if (headIn.hasValue("DataType_")) {
			builder.byField("mm.DataType_", headIn.getString("DataType_"));
		}

		// Opened read-only, since the rows are only returned and never written back.
		DataSet ds = builder.openReadonly();
		return ds.setState(1).disableStorage();
	}

	/**
	 * 修改模块操作说明
	 *
	 * @param headIn ： ModuleID_：模块ID； DataType_：类型代码； Title_：标题； Value_：值
	 *               Remark_：备注； 其中模块ID和类型代码不能修改
	 */
	@DataValidates({
			@DataValidate("ModuleID_"),
			@DataValidate("DataType_"),
			@DataValidate("Title_"),
			@DataValidate("Value_"),
	})
	public DataSet modify(IHandle handle, DataRow headIn) {
		// ModuleID_ and DataType_ are used only to find the row and are never set, which is why
		// they cannot be changed.
		String moduleID = headIn.getString("ModuleID_");
		String dataType = headIn.getString("DataType_");
		String title = headIn.getString("Title_");
		String value = headIn.getString("Value_");
		String remark = headIn.getString("Remark_");
		try {
			// 判断模块是否存在
			EntityOne.open(handle, ModulEmanualEntity.class, new String[] { moduleID, dataType })
					.isEmptyThrow(() -> new WorkingException(Lang.as("模组信息不存在")))
					// 如果存在直接修改
					.update(item -> {
						item.setTitle_(title);
						item.setValue_(value);
						item.setRemark_(remark);
						// Each change records the current time and the user code from the handle.
						item.setUpdateDate_(new Datetime());
						item.setUpdateUser_(handle.getUserCode());
					});
			return new DataSet().setState(1).disableStorage();
		} catch (Exception e) {
			// Both the not-found error and any database error come back to the caller as a
			// message.
			log.error(e.getMessage(), e);
			return new DataSet().setMessage(e.getMessage());
		}
	}

}
