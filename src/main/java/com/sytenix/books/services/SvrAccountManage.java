/*
 * Manages master accounts (s_account) and the sub-accounts linked to them through s_userinfo.ID_,
 * along with each user's ordering of books and WeChat binding. Every method takes a handle and an
 * input row, reads or writes through BuildQuery/MysqlQuery or EntityOne/EntityMany, and reports
 * success with state 1 or setOk, or failure with a message. Multi-table writes in modify,
 * resetPassword and moveCorp run inside a Transaction that commits last, and UserListCache is then
 * cleared for the account. listLivingUsers and moveCorp share the UserCorpItEntity ordering rows:
 * the first appends positions for newly seen books, and the second shifts positions.
 */
package com.sytenix.books.services;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.MD5;
import cn.cerc.db.core.SqlText;
import cn.cerc.db.core.SqlWhere;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mysql.BuildQuery;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.db.mysql.Transaction;
import cn.cerc.mis.ado.EntityMany;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.Application;
import cn.cerc.mis.core.DataValidate;
import cn.cerc.mis.core.DataValidates;
import cn.cerc.mis.core.IService;
import cn.cerc.mis.security.Permission;

import com.sytenix.books.other.UserDeviceTool;
import com.sytenix.books.other.UserListCache;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.annotation.PathVariable;

import site.diteng.common.admin.entity.HistoryLevel;
import site.diteng.common.admin.entity.OurInfoEntity;
import site.diteng.common.admin.entity.UserAccountEntity;
import site.diteng.common.admin.entity.UserCorpItEntity;
import site.diteng.common.admin.entity.UserInfoEntity;
import site.diteng.common.admin.entity.WeChatUserOpenIdEntity;
import site.diteng.common.admin.other.OurInfoAgent;
import site.diteng.common.admin.other.exception.WorkingException;
import site.diteng.common.my.forms.ui.config.ImageConfig;
import site.diteng.csp.api.ApiAccountManage;

@Component
@Scope("prototype")
public class SvrAccountManage implements IService, ApiAccountManage {
    /**
     * Used only in the WorkingException catch blocks, where the error is logged and then returned
     * as a DataSet message instead of being rethrown.
     */
    private static Logger log = LoggerFactory.getLogger(SvrAccountManage.class);
    /**
     * Supplies the gray logo that listLivingUsers compares against to set the isDefault flag.
     */
    @Autowired
    private ImageConfig imageConfig;
    
    /**
     * 搜索主帐号档案
     */
    public DataSet search(IHandle handle, DataRow headIn) {
        BuildQuery builder = new BuildQuery(handle);
        builder.add("select ac.AccountID_,ac.CountryCode_,ac.LoginMobile_,ac.SecretMobile_,");
        builder.add("ac.Email_,ac.ERPCode_,ac.LastLoginUser_,u.Name_,");
        // Num_ counts the joined s_userinfo rows per account, so an account with three
        // sub-accounts gives 3. Because the join is inner, accounts with no sub-account row are
        // not returned at all.
        builder.add("ac.Lock_,ac.Enabled_,ac.VerifyTimes_,sum(case when u.ID_ is null then 0 else 1 end) as Num_");
        builder.add("from %s ac", "s_account");
        builder.add("inner join %s u on ac.AccountID_=u.ID_", "s_userinfo");
        // This filter is added whether or not the caller supplied Enabled_, unlike the optional
        // filters below.
        builder.byField("ac.Enabled_", headIn.getBoolean("Enabled_"));
        if (headIn.hasValue("LoginMobile_"))
            builder.byField("ac.LoginMobile_", headIn.getString("LoginMobile_"));
        if (headIn.hasValue("ERPCode_"))
            builder.byField("ac.ERPCode_", headIn.getString("ERPCode_"));
        // The single search text is matched across account, mobile, email, ERP code and
        // sub-account name, code and mobile columns.
        if (headIn.hasValue("SearchText_"))
            builder.byLink(new String[]{"ac.AccountID_", "ac.LoginMobile_", "ac.SecretMobile_", "ac.Email_", "ac.ERPCode_", "u.Name_", "u.Code_", "u.Mobile_"}, headIn.getString("SearchText_"));
        if (headIn.hasValue("MaxRecord_"))
            builder.setMaximum(headIn.getInt("MaxRecord_"));
        // The group by is passed as order text so it lands after the where clause built above,
        // giving one row per account.
        builder.setOrderText("group by ac.AccountID_");
        MysqlQuery query = builder.openReadonly();
        return query.setState(1).disableStorage();
    }
    
    /**
     * 下载指定主帐号档案
     */
    @DataValidate("AccountID_")
    public DataSet download(IHandle handle, DataRow headIn) {
        String userId = headIn.getString("AccountID_");
        EntityOne<UserAccountEntity> open = EntityOne.open(handle, UserAccountEntity.class, userId);
        // A missing account is reported as a message rather than thrown.
        if (open.isEmpty()) {
            return new DataSet().setMessage(String.format(Lang.as("主帐号 %s 不存在"), userId));
        }
        DataRow current = open.current();
        DataSet dataSet = new DataSet();
        // Copies the entity's current row into a fresh DataSet, so the returned set holds exactly
        // one record.
        dataSet.append().copyRecord(current);
        return dataSet.setState(1).disableStorage();
    }
    
    /**
     * 修改主帐号
     */
    @DataValidate("AccountID_")
    public DataSet modify(IHandle handle, DataRow headIn) throws WorkingException {
        String userId = headIn.getString("AccountID_");
        String email = headIn.getString("Email_");
        String erpCode = headIn.getString("ERPCode_");
        // A value of 0 later disables every sub-account under this master account.
        int enable = headIn.getInt("Enabled_");
        // 读取主帐号档案
        EntityOne<UserAccountEntity> open = EntityOne.open(handle, UserAccountEntity.class, userId);
        UserAccountEntity entity = open
                .isEmptyThrow(() -> new WorkingException(String.format(Lang.as("主帐号 %s 不存在"), userId))).get();
        // 旧电子邮箱
        String oldEmail = entity.getEmail_();
        // 旧ERP账户
        String oldErpCode = entity.getERPCode_();
        
        // The uniqueness check runs only when a non-empty email differs from the stored one. Other
        // accounts are searched with AccountID_ excluded, so re-saving the same email never
        // conflicts with itself.
        if (!Utils.isEmpty(email) && !email.equals(oldEmail)) {
            MysqlQuery query = new MysqlQuery(handle);
            query.add("select * from %s", "s_account");
            // Both values pass through Utils.safeString because they are formatted directly into
            // the SQL text.
            query.add("where AccountID_!='%s' and Email_='%s'", Utils.safeString(userId), Utils.safeString(email));
            query.openReadonly();
            if (!query.eof()) {
                throw new WorkingException(String.format(Lang.as("电子邮箱 %s 已绑定主帐号，不能重复绑定"), email));
            }
        }
        
        // Same rule as the email check, applied to the ERP code.
        if (!Utils.isEmpty(erpCode) && !erpCode.equals(oldErpCode)) {
            MysqlQuery query = new MysqlQuery(handle);
            query.add("select * from %s", "s_account");
            query.add("where AccountID_!='%s' and ERPCode_='%s'", Utils.safeString(userId), Utils.safeString(erpCode));
            query.openReadonly();
            if (!query.eof()) {
                throw new WorkingException(String.format(Lang.as("ERP帐号 %s 已绑定主帐号，不能重复绑定"), erpCode));
            }
        }
        
        // Both duplicate checks finish before the transaction opens. Any WorkingException thrown
        // inside leaves the block before tx.commit is reached.
        try (Transaction tx = new Transaction(handle)) {
            entity.setEmail_(email);
            entity.setERPCode_(erpCode);
            entity.setEnabled_(enable);
            entity.post();

            // 主账号更新ERP帐号时，同时更新该主帐户旗下的所有子帐号
            boolean isUpdateERP = !Utils.isEmpty(oldErpCode) && !oldErpCode.equals(erpCode);
            // Sub-accounts are found by ID_ equal to the master account id. The same list is
            // reused for both the ERP update and the disabling below.
            EntityMany<UserInfoEntity.IX_CorpNo_UserID> userList = EntityMany.open(handle, UserInfoEntity.IX_CorpNo_UserID.class, where -> {
                where.eq("ID_", userId);
            });
            
            if(isUpdateERP) {
                // With more than one sub-account, changing the ERP code is refused and the error
                // reports the count. With zero or one, the code is copied onto the sub-account.
                if (userList.size() > 1) {
                    throw new WorkingException(String.format(Lang.as("该主帐号旗下有 %s 个子帐号，不能修改ERP帐号，请联系系统客服处理"), userList.size()));
                }
                userList.updateAll(userItem -> userItem.setERPAccount_(erpCode));
            }

            // 主账号停用时，旗下子帐号同时停用
            if (enable == 0) {
                UserDeviceTool device = new UserDeviceTool(handle);
                // For each sub-account, sets it to disabled, clears its device records and writes
                // a three-month history entry naming the operator, the account and the sub-account
                // code.
                userList.updateAll(item -> {
                    item.setEnabled_(UserInfoEntity.EnableEnum.停用);
                    device.clear(item.getCode_());
                    String message = String
                            .format(Lang.as("%s 停用了主帐号 %s 及其子帐号 %s"), handle.getUserCode(), userId,
                                    item.getCode_());
                    HistoryLevel.Month3.append(handle, message);
                });

            }
            tx.commit();
        }
        // Runs only after a successful commit, so cached user lists are rebuilt from the saved
        // data.
        UserListCache.clear(userId);

        return new DataSet().setState(1).disableStorage();
    }
    
    /**
     * 重置主帐号及其子帐号的密码
     */
    @DataValidate("AccountID_")
    public DataSet resetPassword(IHandle handle, DataRow headIn) {
        String userId = headIn.getString("AccountID_");
        // The master update, the history entry and the sub-account updates share one transaction.
        try (Transaction tx = new Transaction(handle)) {
            EntityOne.open(handle, UserAccountEntity.class, userId)
                    .isEmptyThrow(() -> new WorkingException(String.format(Lang.as("主帐号 %s 不存在"), userId)))
                    .update(item -> {
                        // The hash is taken over the account id joined with the fixed default
                        // text, so accounts with the same default password store different hashes.
                        // The lock is also lifted and the failed-attempt counter zeroed.
                        item.setPassword_(MD5.get(userId + "123456"));
                        item.setLock_(false);
                        item.setVerifyTimes_(0);
                    });
            
            String temp = String
                    .format(Lang.as("%s 将用户主帐号 %s 的密码重置为：%s"), handle.getSession().getUserName(), userId, "123456");
            // Recorded at the one-year history level, with the operator's session user name.
            HistoryLevel.Year1.append(handle, temp);
            
            // 对子帐号进行批量更新
            UserDeviceTool device = new UserDeviceTool(handle);
            SqlText sql = SqlWhere.create(UserInfoEntity.class).eq("ID_", userId).build();
            EntityMany.open(handle, UserInfoEntity.class, sql).updateAll(item -> {
                String userCode = item.getCode_();
                // Sub-accounts without a code are skipped, because their password hash is keyed on
                // the code.
                if (Utils.isEmpty(userCode))
                    return;
                item.setEncrypt_(true);
                item.setPassword_(MD5.get(userCode + "123456"));
                item.setLock_(false);
                item.setVerifyTimes_(0);
                // Device records are cleared per sub-account code, as when disabling in modify.
                device.clear(userCode);
            });
            
            tx.commit();
            UserListCache.clear(userId);

            return new DataSet().setState(1).disableStorage();
        } catch (WorkingException e) {
            log.error(e.getMessage(), e);
            return new DataSet().setMessage(e.getMessage());
        }
    }
    
    /**
     * 获取指定主账号的子帐号列表
     */
    @DataValidate("AccountID_")
    public DataSet getUserList(IHandle handle, DataRow headIn) {
        String userId = headIn.getString("AccountID_");
        BuildQuery builder = new BuildQuery(handle);
        builder.add("select ac.*,oi.Name_ as CorpName from %s ac", "s_userinfo");
        // The inner join adds the company name as CorpName and drops users whose CorpNo_ has no
        // ourinfo row.
        builder.add("inner join %s oi on ac.CorpNo_=oi.CorpNo_", "ourinfo");
        builder.byField("ac.ID_", userId);
        if (headIn.hasValue("SearchText_")) {
            builder.byLink(new String[]{"ac.Code_", "ac.Name_", "ac.Mobile_", "oi.Name_", "oi.ShortName_"}, headIn.getString("SearchText_"));
        }
        builder.setOrderText("order by ac.Code_");
        MysqlQuery query = builder.openReadonly();
        return query.setState(1).disableStorage();
    }
    
    /**
     * 修改主帐号的加密手机号码
     */
    @DataValidates({@DataValidate("AccountID_"),
            @DataValidate("SecretMobile_")})
    public DataSet modifySecretMobile(IHandle handle, DataRow headIn) {
        String userId = headIn.getString("AccountID_");
        String secretMobile = headIn.getString("SecretMobile_");
        EntityOne<UserAccountEntity> open = EntityOne.open(handle, UserAccountEntity.class, userId);
        if (open.isEmpty()) {
            return new DataSet().setMessage(String.format(Lang.as("主帐号 %s 不存在"), userId));
        }
        // A single-row update with no transaction. An empty SecretMobile_ is stopped earlier by
        // the DataValidate annotation.
        open.update(item -> {
            item.setSecretMobile_(secretMobile);
        });
        return new DataSet().setState(1).disableStorage();
    }
    
    /**
     * 解锁主帐号及其子帐号
     */
    @DataValidate("AccountID_")
    public DataSet unlock(IHandle handle, DataRow headIn) {
        String userId = headIn.getString("AccountID_");
        // Unlike resetPassword, no transaction is opened, so the master account update is saved
        // before the sub-accounts are updated.
        try {
            // 对主账号进行解锁处理
            EntityOne.open(handle, UserAccountEntity.class, userId)
                    .isEmptyThrow(() -> new WorkingException(String.format(Lang.as("主帐号 %s 不存在"), userId)))
                    .update(item -> {
                        item.setLock_(false);
                        item.setVerifyTimes_(0);
                    });
            
            // 对子帐号也进行批量更新
            SqlText sql = SqlWhere.create(UserInfoEntity.class).eq("ID_", userId).build();
            // All sub-accounts of the master id are unlocked and their counters zeroed, whatever
            // their code.
            EntityMany.open(handle, UserInfoEntity.class, sql).updateAll(item -> {
                item.setLock_(false);
                item.setVerifyTimes_(0);
            });
            return new DataSet().setState(1).disableStorage();
        } catch (WorkingException e) {
            log.error(e.getMessage(), e);
            return new DataSet().setMessage(e.getMessage());
        }
    }

    /**
     * 获取指定主帐号下可用的子帐号列表
     */
    @Permission("guest")
    public DataSet listLivingUsers(IHandle handle, @PathVariable(value = "userId") String accountId) {
        // The id is passed through safeString before the empty check, because it is formatted into
        // the SQL below.
        final String userid = Utils.safeString(accountId);
        if (Utils.isEmpty(userid))
            return new DataSet().setMessage(Lang.as("userId 不允许为空"));
        MysqlQuery users = new MysqlQuery(handle);
        users.add("select o.ShortName_,o.PaymentType_,o.Original_,u.CorpNo_,u.Code_,u.Name_");
        users.add("from %s u inner join %s o", "s_userinfo", "ourinfo");
        // Only companies whose Status_ is at most the ordinal of CorpStatus.暂停录入 are joined. Users
        // in other companies and disabled users are excluded.
        users.add("on o.CorpNo_=u.CorpNo_ and o.Status_<=%s", OurInfoEntity.CorpStatus.暂停录入.ordinal());
        users.add("where u.ID_='%s' and u.Enabled_=1", userid);
        users.add("order by o.PaymentType_,o.IndustryCode_,u.CorpNo_");
        users.openReadonly();
        // An empty result returns a message, so callers such as moveCorp receive a set with no
        // records.
        if (users.eof()) {
            return new DataSet().setMessage(String.format(Lang.as("%s 主帐号下没有可用的子帐号信息"), userid));
        }
    
        OurInfoAgent agent = Application.getBean(OurInfoAgent.class);
        // Loads this user's saved book positions, keyed by the account id.
        EntityMany<UserCorpItEntity> userCorpItMany = EntityMany.open(handle, UserCorpItEntity.class, userid);
        // New positions continue after the highest saved one. Saved positions 1, 2 and 5 give 6 to
        // the first new book, then 7.
        AtomicInteger maxIt = new AtomicInteger(
                userCorpItMany.stream().mapToInt(UserCorpItEntity::getIt_).max().orElse(0)
        );
    
        // Maps company number to saved position. Collectors.toMap throws if one company number
        // appears twice.
        Map<String, Integer> itMap = userCorpItMany.stream().collect(
                Collectors.toMap(UserCorpItEntity::getCorp_no_, UserCorpItEntity::getIt_)
        );
        while (users.fetch()) {
            String corpNo = users.getString("CorpNo_");

            String bookLogo = agent.getLogo(handle, corpNo, 1);
            
            users.setValue("BookLogo", bookLogo);
            // isDefault is true when the company's logo is the configured gray logo.
            users.setValue("isDefault", bookLogo.equals(imageConfig.Logo_Gray()));
            // Positions are assigned only when saved ordering rows exist. A user with none keeps
            // the SQL order, and no rows are inserted here.
            if (userCorpItMany.isPresent()) {
                if (itMap.containsKey(corpNo)) {
                    users.setValue("It_", itMap.get(corpNo));
                } else {
                    // A book with no saved position is appended at max+1, and a matching ordering
                    // row is inserted so later calls return the same position.
                    users.setValue("It_", maxIt.incrementAndGet());
                    userCorpItMany.insert(item -> {
                        item.setUser_id_(userid);
                        item.setCorp_no_(corpNo);
                        item.setIt_(maxIt.get());
                    });
                }
            }
        }
        if (userCorpItMany.isPresent()) {
            // Sorting happens only when It_ was filled in for every row, that is, when ordering
            // rows existed.
            users.setSort("It_");
        }
        // Rewinds the cursor after the fetch loop so the caller reads from the first record.
        users.first();
        return users.setOk();
    }

    @Description("移动帐套位置")
    @DataValidates({
            @DataValidate(value = "user_id_", name = "用户ID", message = "%s不允许为空"),
            @DataValidate(value = "target_", name = "目标帐套", message = "%s不允许为空"),
            @DataValidate(value = "src_", name = "当前帐套", message = "%s不允许为空")
    })
    public boolean moveCorp(IHandle handle, DataRow headIn) {
        String tarCorp = headIn.getString("target_");
        String srcCorp = headIn.getString("src_");
        // Moving a book onto itself needs no change and reports success.
        if (srcCorp.equals(tarCorp)) {
            return true;
        }
        String userId = headIn.getString("user_id_");
        try (Transaction tx = new Transaction(handle)) {
            // 确保排序记录存在
            EntityMany<UserCorpItEntity> many = EntityMany.open(handle, UserCorpItEntity.class, userId);
            // When the user has no ordering rows yet, they are seeded from listLivingUsers in its
            // SQL order, using each record's number as the position.
            if (many.isEmpty()) {
                DataSet dataSet = listLivingUsers(handle, userId);
                while (dataSet.fetch()) {
                    many.insert(item -> {
                        item.setUser_id_(userId);
                        item.setCorp_no_(dataSet.getString("CorpNo_"));
                        item.setIt_(dataSet.recNo());
                    });
                }
            }
            Map<String, Integer> itMap = many.stream().collect(Collectors.toMap(UserCorpItEntity::getCorp_no_, UserCorpItEntity::getIt_));
            // Both books must have ordering rows; the positions are unboxed from the map.
            int tarIt = itMap.get(tarCorp);
            int srcIt = itMap.get(srcCorp);
            // 移位
            int offset = srcIt > tarIt ? 1 : -1;
            EntityMany.open(handle, UserCorpItEntity.class, where -> {
                where.eq("user_id_", userId);
                where.between("it_", Math.min(tarIt, srcIt), Math.max(tarIt, srcIt));
            }).updateAll(item -> {
                if(srcCorp.equals(item.getCorp_no_())) {
                    item.setIt_(tarIt);
                } else {
                    item.setIt_(item.getIt_() + offset);
                }
            });
            tx.commit();
        }
        // Cleared after commit so cached lists reflect the new order.
        UserListCache.clear(userId);
        return true;
    }

    @Description("重置帐套排序")
    @DataValidate(value = "user_id_", name = "用户ID", message = "%s不允许为空")
    public DataSet resetCorpIt(IHandle handle, DataRow headIn) {
        String userId = headIn.getString("user_id_");
        // Deleting every ordering row makes listLivingUsers fall back to SQL order until moveCorp
        // seeds the rows again.
        EntityMany.open(handle, UserCorpItEntity.class, userId).deleteAll();
        UserListCache.clear(userId);
        return new DataSet().setOk();
    }
    
    /*
     * 获取用户信息
     */
    @DataValidates({
            @DataValidate("UserId_"),
            @DataValidate("UserCode_")
    })
    public DataSet getUserInfo(IHandle handle, DataRow headIn) {
        String userId = headIn.getString("UserId_");
        String userCode = headIn.getString("UserCode_");
        MysqlQuery user = new MysqlQuery(handle);
        user.add("select * from %s", "s_userinfo");
        // A row is returned only when the user code belongs to the given master id; otherwise the
        // state is 0 with a message.
        user.add("where ID_='%s' and Code_='%s'", Utils.safeString(userId), Utils.safeString(userCode));
        user.open();
        if (user.eof()) {
            return user.setState(0).setMessage(Lang.as("找不到用户消息")).disableStorage();
        } else {
            return user.setState(1).disableStorage();
        }
    }

    //绑定微信
    @Description("绑定微信账号")
    @DataValidate(value = "UnionID_", name = "微信Id")
    public DataSet bindingWeChat(IHandle handle, DataRow headIn){
        UserInfoEntity.Index_UserCode entityOne;
        try {
            // Resolves the logged-in user's sub-account by session user code, to find its master
            // account id in ID_.
            entityOne = EntityOne
                    .open(handle, UserInfoEntity.Index_UserCode.class, handle.getUserCode())
                    .isEmptyThrow(() -> new WorkingException(Lang.as("用户记录不存在")))
                    .get();
        } catch (WorkingException e) {
            log.error(e.getMessage(), e);
            return new DataSet().setMessage(e.getMessage());
        }

        var unionId = headIn.getString("UnionID_");
        // Looks for any master account already holding this UnionID; get() yields null when there
        // is none.
        var user = EntityOne.open(handle, UserAccountEntity.class, where -> {
            where.eq("WeChatUnionID_", unionId);
        }).get();
        // 说明已绑定其他用户
        if (user != null && !user.getAccountID_().equals(entityOne.getID_())) {
            return new DataSet().setMessage(Lang.as("微信已绑定其他用户"));
        }
        UserAccountEntity userAccountEntity;
        try {
            // Writes the UnionID onto the current user's master account and keeps the updated
            // entity for its login mobile.
            userAccountEntity = EntityOne.open(handle, UserAccountEntity.class, entityOne.getID_())
                    .isEmptyThrow(() -> new WorkingException(Lang.as("用户记录不存在")))
                    .update(item -> item.setWeChatUnionID_(unionId))
                    .get();
        } catch (WorkingException e) {
            log.error(e.getMessage(), e);
            return new DataSet().setMessage(e.getMessage());
        }

        // The mobile is empty when the entity is null, and is then left unset below.
        var mobile = Optional.ofNullable(userAccountEntity).map(UserAccountEntity::getLoginMobile_);
        // Upserts the official-account-type record keyed by UnionID and type ordinal. An existing
        // record only gets its mobile refreshed, while a new one starts with AllowPush_ false.
        EntityOne
                .open(handle, WeChatUserOpenIdEntity.UK_UnionId_Type.class, unionId, String.valueOf(WeChatUserOpenIdEntity.OpenIdTypeEnum.公众号.ordinal()))
                .update(item -> mobile.ifPresent(item::setMobile_))
                .orElseInsert(item -> {
                    item.setUnionId_(unionId);
                    item.setType_(WeChatUserOpenIdEntity.OpenIdTypeEnum.公众号);
                    mobile.ifPresent(item::setMobile_);
                    item.setAllowPush_(false);
                });
        return new DataSet().setOk();
    }
    
    //解绑定微信
    @Description("解绑微信账号")
    public DataSet unbindingWeChat(IHandle handle, DataRow headIn){
        try {
            UserInfoEntity.Index_UserCode userInfoEntityOne = EntityOne
                    .open(handle, UserInfoEntity.Index_UserCode.class, handle.getUserCode())
                    .isEmptyThrow(() -> new WorkingException(Lang.as("用户记录不存在")))
                    .get();

            // Clears the UnionID only on the master account; the WeChatUserOpenIdEntity record
            // written during binding is left as is.
            EntityOne.open(handle, UserAccountEntity.class, userInfoEntityOne.getID_())
                    .isEmptyThrow(() -> new WorkingException(Lang.as("用户记录不存在")))
                    .update(item -> item.setWeChatUnionID_(null));
            return new DataSet().setOk();
        } catch (WorkingException e) {
            log.error(e.getMessage(), e);
            return new DataSet().setMessage(e.getMessage());
        }
    }
    
    public static void main(String[] args) {
        ServiceSign.buildSourceCode(SvrAccountManage.class);
    }
}
