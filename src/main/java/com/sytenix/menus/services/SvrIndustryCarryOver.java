/*
 * Moves the industry data for the 货之友后台 industry type over to the CSP production method. The
 * industry record found by that type's code is updated first. Then every company account set whose
 * IndustryCode_ equals that code is updated the same way.
 */
package com.sytenix.menus.services;

import cn.cerc.db.core.DataException;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.SqlWhere;
import cn.cerc.mis.ado.EntityMany;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.core.IService;

import org.springframework.stereotype.Component;

import site.diteng.common.admin.entity.OurInfoEntity;
import site.diteng.common.admin.other.Original;
import site.diteng.common.menus.entity.IndustryInfoEntity;

/**
 * 行业类型数据搬转
 */
@Component
public class SvrIndustryCarryOver implements IService {

    /**
     * The industry entity stores the ordinal of Original.CSP, while the company entity's setter
     * takes the enum value itself. Both steps run on the same handle.
     */
    public DataSet carryOver(IHandle handle) throws DataException {
        // 修改行业类型为货之友后台的行业类型产生方式
        EntityOne.open(handle, IndustryInfoEntity.class,
                        IndustryInfoEntity.IndustryType.货之友后台.getCode())
                .update(item -> item.setOriginal_(Original.CSP.ordinal()));
        // 将行业为货之友后台的公司账套产生方式改为CSP
        EntityMany.open(handle, OurInfoEntity.class,
                        (SqlWhere where) -> {
                            where.eq("IndustryCode_",
                                    IndustryInfoEntity.IndustryType.货之友后台.getCode());
                        })
                .updateAll(item -> item.setOriginal_(Original.CSP));
        // Returns an empty successful result, with no count of the rows that changed.
        return new DataSet().setOk();
    }
}
