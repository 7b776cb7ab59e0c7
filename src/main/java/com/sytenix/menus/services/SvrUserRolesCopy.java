/*
 * Copies role settings from one or more source roles into a target role. process splits the
 * comma-separated source codes and calls UserRoleTool.copyRoleSet once for each code, in the order
 * listed, always with the same target role.
 */
package com.sytenix.menus.services;

import cn.cerc.db.core.DataException;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Strict;
import cn.cerc.mis.ado.CustomEntity;
import cn.cerc.mis.ado.EmptyEntity;
import cn.cerc.mis.core.CustomEntityService;

import com.sytenix.menus.utils.UserRoleTool;

import jakarta.persistence.Column;

import java.util.List;

import org.springframework.context.annotation.Description;
import org.springframework.stereotype.Component;

import site.diteng.csp.api.ApiUserRolesCopy;

/**
 * 角色关联复制
 */
@Component
@Description("复制角色关联表")
public class SvrUserRolesCopy
        extends
        CustomEntityService<SvrUserRolesCopy.HeadInEntity, EmptyEntity, EmptyEntity, EmptyEntity>
        implements ApiUserRolesCopy {

    @Strict(false)
    public static class HeadInEntity extends CustomEntity {

        /**
         * Both fields are marked not nullable. RoleCodes_ holds one or more codes separated by
         * commas.
         */
        @Column(name = "粘贴到此角色", nullable = false)
        String NewRoleCode_;
        @Column(name = "需要复制的角色代码", nullable = false)
        String RoleCodes_;
    }

    /**
     * split does not trim, so "A, B" passes "A" and " B" on as they are. An empty RoleCodes_ gives
     * a single empty code.
     */
    @Override
    protected DataSet process(IHandle handle, HeadInEntity headIn, List<EmptyEntity> bodyIn)
        throws DataException {
        // 需要复制角色代码1,角色代码2,....
        String[] roleCodes = headIn.RoleCodes_.split(",");
        // 拷贝角色
        for (String roleCode : roleCodes)
            UserRoleTool.copyRoleSet(handle, roleCode, headIn.NewRoleCode_);
        // Returns an empty successful result after all the copies finish.
        return new DataSet().setOk();
    }

}
