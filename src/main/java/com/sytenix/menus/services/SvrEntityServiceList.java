/*
 * Lists services by taking the rows returned from the remote service search and adding
 * CustomEntityService beans from the Spring context that the search did not return. process first
 * asks ApiServiceSearch for in-use services, passing the search text as both the code and the
 * description. If the result is still below the record limit, or the limit is -1, it walks the
 * registered beans. For each one it takes the simple class name as the code and the @Description
 * value as the description, filters by the search text, and appends rows until the limit is
 * reached.
 */
package com.sytenix.menus.services;

import cn.cerc.db.core.DataException;
import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.SpringBean;
import cn.cerc.db.core.Strict;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.ado.CustomEntity;
import cn.cerc.mis.ado.EmptyEntity;
import cn.cerc.mis.ado.UsedEnum;
import cn.cerc.mis.core.CustomEntityService;

import jakarta.persistence.Column;

import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Description;
import org.springframework.stereotype.Component;

import site.diteng.csp.api.ApiServiceSearch;
import site.diteng.csp.api.CspServer;

@Component
public class SvrEntityServiceList
        extends CustomEntityService<
        SvrEntityServiceList.HeadInEntity,
        EmptyEntity,
        EmptyEntity,
        SvrEntityServiceList.BodyOutEntity> {

    @Strict(false)
    public static class HeadInEntity extends CustomEntity {
        @Column(name = "查询条件")
        String SearchText_;
        /**
         * 0 means the default of 500, and -1 means no limit (see process).
         */
        @Column(name = "载入笔数")
        int MaxRecord_;
    }

    public static class BodyOutEntity extends CustomEntity {
        @Column(name = "服务代码")
        String service_;
        @Column(name = "服务描述")
        String desc_;
    }

    @Override
    protected DataSet process(IHandle handle, HeadInEntity headIn, List<EmptyEntity> bodyIn) throws DataException {
        // Maps 0 to the default limit, so 0 becomes 500, while -1 passes through and turns off
        // both limit checks below.
        int maxRecord = headIn.MaxRecord_ == 0 ? 500 : headIn.MaxRecord_;
        ApiServiceSearch apiServiceSearch = CspServer.target(ApiServiceSearch.class);
        // The same search text is sent for both the service code and the description, together
        // with the ordinal of the in-use state.
        DataSet dataOut = apiServiceSearch.execute(handle, DataRow.of("service_", headIn.SearchText_,
                "desc_", headIn.SearchText_,
                "used_", UsedEnum.使用中.ordinal()));

        // 对程序已经存在而表中不存在的服务进行扫描
        if (maxRecord == -1 || dataOut.size() < maxRecord) {
            // The map is keyed by bean id, but the code written out is the bean's simple class
            // name.
            Map<String, CustomEntityService> map = SpringBean.context().getBeansOfType(CustomEntityService.class);
            for (String beanId : map.keySet()) {
                CustomEntityService<?, ?, ?, ?> service = map.get(beanId);
                // Leaves this listing service itself out of the result.
                if (this.getClass() == service.getClass()) {
                    continue;
                }
                String serviceId = service.getClass().getSimpleName();
                // Skips classes the remote search already returned. Appended rows are also in
                // dataOut, so a second bean with the same simple name is listed only once.
                if (dataOut.locate("service_", serviceId)) {
                    continue;
                }

                Description description = service.getClass().getAnnotation(Description.class);
                // Without a @Description annotation the description is empty, so the search text
                // can only match the class name.
                String desc = "";
                if (description != null) {
                    desc = description.value();
                }
                // 按查询条件模糊匹配服务代码与描述
                if (!Utils.isEmpty(headIn.SearchText_) &&
                        !serviceId.contains(headIn.SearchText_) &&
                        !desc.contains(headIn.SearchText_)) {
                    continue;
                }
                dataOut.append()
                        .setValue("service_", serviceId)
                        .setValue("desc_", desc);
                // Checked after each append. With maxRecord 500 and 498 remote rows, at most 2
                // beans are added.
                if (maxRecord != -1 && dataOut.size() >= maxRecord) {
                    break;
                }
            }
        }
        return dataOut.setOk();
    }
}
