/*
 * Handles customer access applications stored as CusApplyEntity rows, keyed by applying corp and
 * customer code. apply accepts only a known corp whose Original_ is FPL and whose industry code is
 * WLHY001. It fetches the customer record from that corp with a remote CRM call, requires its
 * contact and address fields, then updates or inserts the application row. search and download
 * read rows and fill apply_corp_name_ from OurInfoEntity. modifyApplyStatus applies a rejection
 * inside a Transaction, while getSupCode asks the customer's corp to create a supplier record
 * remotely. The injected ourInfoList is the corp lookup used by both apply and modifyApplyStatus.
 */
package com.sytenix.books.services;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.SqlWhere;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mysql.Transaction;
import cn.cerc.mis.ado.EntityMany;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.ado.EntityQuery;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.DataValidate;
import cn.cerc.mis.core.DataValidateException;
import cn.cerc.mis.core.DataValidates;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.entity.CusApplyEntity;
import site.diteng.common.admin.entity.CusApplyEntity.CusApplyStatus;
import site.diteng.common.admin.entity.OurInfoEntity;
import site.diteng.common.admin.other.Original;
import site.diteng.common.admin.other.RemoteToken;
import site.diteng.common.admin.other.exception.WorkingException;
import site.diteng.common.admin.services.cache.OurInfoList;
import site.diteng.common.crm.entity.CusInfoEntity;
import site.diteng.common.sign.CrmServices;
import site.diteng.common.sign.ScmServices;
import site.diteng.csp.api.ApiCusApply;
import site.diteng.csp.api.ApiOurInfo;
import site.diteng.csp.api.CspServer;

/**
 * 客户申请（客户记录）
 */
@Component
@Scope("prototype")
public class SvrCusApply implements ApiCusApply {
    private static final Logger log = LoggerFactory.getLogger(SvrCusApply.class);
    /**
     * Corp lookup by corp number, returning an empty Optional for unknown corps.
     */
    @Autowired
    private OurInfoList ourInfoList;

    @Description("申请接入")
    @DataValidates({
            @DataValidate(value = "apply_corp_", name = "申请方帐套"),
            @DataValidate(value = "apply_cus_code_", name = "申请方客户代码")
    })
    public DataSet apply(IHandle handle, DataRow headIn) {
        DataSet dataSet = new DataSet();
        // 读取参数
        String corpNo = headIn.getString("apply_corp_");
        String cusCode = headIn.getString("apply_cus_code_");
        // 判断申请公司是否存在
        Optional<OurInfoEntity> ourinfo = ourInfoList.get(corpNo);
        // An unknown applying corp ends the call with a message naming the corp number.
        if (ourinfo.isEmpty()) {
            return new DataSet().setMessage(String.format(Lang.as("帐套信息不存在，%s"), corpNo));
        }
        // 判断公司来源是否为 FPL
        if (Original.FPL != ourinfo.get().getOriginal_() || !"WLHY001".equals(ourinfo.get().getIndustryCode_())) {
            // Reached when Original_ is not FPL or the industry code differs from WLHY001; both
            // must match to continue.
            return new DataSet().setMessage(Lang.as("此功能为网络货运公司才可使用"));
        }

        // 向申请方请求客户基本信息
        ServiceSign svr = CrmServices.TAppCusInfo.DownloadSingleByCorpNo.callRemote(new RemoteToken(handle, corpNo),
                DataRow.of("CorpNo_", corpNo, "Code_", cusCode));
        // The RemoteToken is built for corpNo, so the customer is read from the applicant's own
        // corp. A remote failure passes its message straight back.
        if (svr.isFail())
            return new DataSet().setMessage(svr.dataOut().message());
        CusInfoEntity cusInfo = svr.dataOut().current().asEntity(CusInfoEntity.class);
        // 客户信息必须字段非空判断
        try {
            // stopRun throws at the first empty field, checked in this order. A record missing
            // both mobile and address therefore reports only the mobile. The exception is logged
            // and turned into a message instead of propagating.
            DataValidateException.stopRun(Lang.as("客户手机号不允许为空"), Utils.isEmpty(cusInfo.getMobile_()));
            DataValidateException.stopRun(Lang.as("客户简称不允许为空"), Utils.isEmpty(cusInfo.getShortName_()));
            DataValidateException.stopRun(Lang.as("客户全称不允许为空"), Utils.isEmpty(cusInfo.getName_()));
            DataValidateException.stopRun(Lang.as("客户联系人不允许为空"), Utils.isEmpty(cusInfo.getContact_()));
            DataValidateException.stopRun(Lang.as("客户省份不允许为空"), Utils.isEmpty(cusInfo.getArea1_()));
            DataValidateException.stopRun(Lang.as("客户城市不允许为空"), Utils.isEmpty(cusInfo.getArea2_()));
            DataValidateException.stopRun(Lang.as("客户地址不允许为空"), Utils.isEmpty(cusInfo.getAddress_()));
        } catch (DataValidateException e) {
            log.error(e.getMessage(), e);
            return new DataSet().setMessage(e.getMessage());
        }
        // Looks up the row by apply_corp_ plus apply_cus_code_. update runs when a row exists, and
        // orElseInsert runs when none does.
        CusApplyEntity entity = EntityOne.open(handle, CusApplyEntity.class, where -> {
                    where.eq("apply_corp_", corpNo);
                    where.eq("apply_cus_code_", cusCode);
                })
                // 已有申请记录时按传入的值更新
                .update(item -> {
                    // Only fields present in headIn overwrite the stored row. On insert, only the
                    // two key fields are set, and these optional headIn fields are not applied.
                    if (headIn.hasValue("cus_id_file")) item.setCus_id_file_(headIn.getString("cus_id_file"));
                    if (headIn.hasValue("cus_contract_file"))
                        item.setCus_contract_file_(headIn.getString("cus_contract_file"));
                    if (headIn.hasValue("apply_status_")) item.setApply_status_(headIn.getInt("apply_status_"));
                    if (headIn.hasValue("corp_no_")) item.setCorp_no_(headIn.getString("corp_no_"));
                }).orElseInsert(item -> {
                    item.setApply_corp_(corpNo);
                    item.setApply_cus_code_(cusCode);
                });
        // The returned row mirrors the entity as updated or inserted.
        dataSet.createDataRow().loadFromEntity(entity);
        return dataSet.setState(1);
    }

    @Description("查询")
    public DataSet search(IHandle handle, DataRow headIn) {
        // Draft rows are always excluded by comparing against the draft status ordinal. An absent
        // apply_status_ or a value of -1 keeps every non-draft status, while 2, for example, keeps
        // only status 2.
        DataSet dataSet = EntityMany.open(handle, CusApplyEntity.class, (SqlWhere where) -> {
            // 过滤草稿状态
            where.neq("apply_status_", CusApplyStatus.草稿.ordinal());
            // 根据申请状态过滤
            if (headIn.hasValue("apply_status_") && (headIn.getInt("apply_status_") != -1))
                where.eq("apply_status_", headIn.getString("apply_status_"));
        }).dataSet();
        // 此处代码为了接下来可以修改，因此设置为 false
        dataSet.setReadonly(false);
        // For each row, apply_corp_name_ is filled from OurInfoEntity's short name, looked up by
        // that row's apply_corp_. The setReadonly(false) call above is what allows this write.
        while (dataSet.fetch()) {
            dataSet.setValue("apply_corp_name_", EntityQuery.findBatch(handle, OurInfoEntity.class)
                    .getOrDefault(OurInfoEntity::getShortName_, dataSet.getString("apply_corp_")));
        }
        return dataSet.setState(1);
    }

    @Description("查询单个客户")
    public DataSet download(IHandle handle, DataRow headIn) {
        // Unlike search, drafts are not filtered here. Both key fields must match.
        DataSet dataSet = EntityMany.open(handle, CusApplyEntity.class, (SqlWhere where) -> {
            where.eq("apply_corp_", headIn.getString("apply_corp_"));
            where.eq("apply_cus_code_", headIn.getString("apply_cus_code_"));
        }).dataSet();
        dataSet.setReadonly(false);
        // Only the current record gets apply_corp_name_ filled.
        dataSet.setValue("apply_corp_name_", EntityQuery.findBatch(handle, OurInfoEntity.class)
                .getOrDefault(OurInfoEntity::getShortName_, dataSet.getString("apply_corp_")));
        return dataSet.setState(1);
    }

    @Description("修改申请状态（审核通过或审核失败）")
    @DataValidates({
            @DataValidate(value = "apply_corp_", name = "申请方帐套"),
            @DataValidate(value = "apply_cus_code_", name = "申请方客户代码"),
            @DataValidate(value = "apply_status_", name = "申请状态"),
    })
    public DataSet modifyApplyStatus(IHandle handle, DataRow headIn) {
        String corpNo = headIn.getString("apply_corp_");
        String cusCode = headIn.getString("apply_cus_code_");
        // The filter excludes drafts, so a draft application is reported as missing.
        EntityOne<CusApplyEntity> entityOne =
                EntityOne.open(handle, CusApplyEntity.class, where -> {
                    where.eq("apply_corp_", corpNo);
                    where.eq("apply_cus_code_", cusCode);
                    // 过滤草稿状态
                    where.neq("apply_status_", CusApplyStatus.草稿.ordinal());
                });
        if (entityOne.isEmpty()) {
            return new DataSet().setMessage(Lang.as("客户申请记录不存在或已被删除"));
        }
        // 判断申请公司是否存在
        Optional<OurInfoEntity> our = ourInfoList.get(corpNo);
        if (our.isEmpty()) {
            return new DataSet().setMessage(Lang.as("申请方帐套不存在"));
        }
        // apply_status_ is converted to a CusApplyStatus constant. A status other than 拒绝申请 or
        // 审核通过 reaches commit without changing any row.
        Enum<?> applyStatus = headIn.getEnum("apply_status_", CusApplyStatus.class);
        // 创建事务
        try (Transaction tx = new Transaction(handle)) {
            if (applyStatus == CusApplyStatus.拒绝申请) {
                // Rejection is the only branch that writes, by setting the stored status to the
                // 拒绝申请 ordinal.
                entityOne.update(item -> item.setApply_status_(CusApplyStatus.拒绝申请.ordinal()));
            } else if (applyStatus == CusApplyStatus.审核通过) {
                // 向申请方请求客户基本信息
                ServiceSign svr = CrmServices.TAppCusInfo.DownloadSingleByCorpNo.callRemote(new RemoteToken(handle, corpNo),
                        DataRow.of("CorpNo_", corpNo, "Code_", cusCode));
                // In the approval branch, the customer is re-read from the applicant's corp, as in
                // apply.
                if (svr.isFail())
                    return new DataSet().setMessage(svr.dataOut().message());
                CusInfoEntity cusEntity = svr.dataOut().current().asEntity(CusInfoEntity.class);
                // 判断是否已存在此客户的帐套，判断依据：客户名称、客户手机号
                DataSet svr1 = CspServer.target(ApiOurInfo.class)
                        .queryByMobileAndName(handle, new DataRow().setValue("ManagerPhone_", cusEntity.getMobile_())
                                .setValue("Name_", cusEntity.getName_())
                                .toDataSet());
                // A corp is looked up by the customer's mobile and name through ApiOurInfo, and a
                // failed lookup passes its message back.
                if (svr1.isFail())
                    return new DataSet().setMessage(svr1.message());
                // A match means a corp already exists for this customer, and the name is reported.
                if (!svr1.eof()) {
                    return new DataSet().setMessage(String.format(Lang.as("已存在 %s 帐套信息"), cusEntity.getName_()));
                }
                // 独立的货主帐套已停用，不再继续开通
                log.warn("货主帐套已经停用，不应该再出现这样的调用, corpNo: {}, userCode: {}", handle.getCorpNo(), handle.getUserCode());
                // Every approval path returns a message before commit, so approval changes no row
                // here.
                return new DataSet().setMessage(Lang.as("2025年起，不再支持独立的货主帐套"));
            }
            // 提交事物
            tx.commit();
        }
        return new DataSet().setOk();
    }

    /**
     * Calls the supplier service on cusCorpNo with SupCorpNo_ and CusCode_. A remote failure is
     * rethrown as WorkingException carrying the remote message, and on success Code_ from the
     * remote result is returned.
     */
    public String getSupCode(IHandle handle, String cusCorpNo, String supCorpNo, String cusCode) throws DataValidateException, WorkingException {
        // 跨帐套申请，将客户的供应商信息，导入到申请帐套的供应商
        ServiceSign svr = ScmServices.TAppSupInfo.AppendByCusApply.callRemote(new RemoteToken(handle, cusCorpNo),
                DataRow.of("SupCorpNo_", supCorpNo, "CusCode_", cusCode));
        if (svr.isFail())
            throw new WorkingException(svr.dataOut().message());
        return svr.dataOut().getString("Code_");
    }

    public static void main(String[] args) {
        // Passes this class to ServiceSign.buildSourceCode when run on its own.
        ServiceSign.buildSourceCode(SvrCusApply.class);
    }
}
