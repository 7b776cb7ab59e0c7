/*
 * Serves the documents attached to menu or module codes in table s_doc_menu, each keyed by corp
 * number, code and an it_ sequence. search and searchByCorpNo build filtered queries from optional
 * request fields, then fill each row's name_ from MenuInfoEntity. query and docTotal return or
 * count the caller's own rows plus other accounts' public 生效 rows. Write methods first check the
 * caller's account or super-user flag and then update the row through EntityOne. Most of them then
 * clear the DocumentCacheUtil total for that account and code, so the next docTotal call recounts
 * from the database instead of the cache.
 */
package com.sytenix.menus.services;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.SqlQuery;
import cn.cerc.db.core.SqlWhere;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mysql.BuildQuery;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.db.mysql.Transaction;
import cn.cerc.mis.ado.EntityMany;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.ado.EntityQuery;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.DataValidate;
import cn.cerc.mis.core.DataValidates;

import java.util.Collection;
import java.util.List;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.entity.UserInfoEntity;
import site.diteng.common.admin.other.exception.WorkingException;
import site.diteng.common.menus.entity.DocMenuEntity;
import site.diteng.common.menus.entity.MenuInfoEntity;
import site.diteng.csp.api.ApiDocMenu;

@Description("文档菜单服务")
@Component
@Scope("prototype")
public class SvrDocMenu implements ApiDocMenu {
    private static Logger log = LoggerFactory.getLogger(SvrDocMenu.class);

    @Description("查询")
    @Override
    public DataSet search(IHandle handle, DataRow headIn) {
        // Starts from every s_doc_menu row with no account filter; each optional request field
        // below narrows it, and absent fields add nothing.
        BuildQuery t = new BuildQuery(handle);
        t.add("select * from %s", "s_doc_menu");
        // SearchText_ is matched through byLink across corp_no_, title_ and content_.
        if (headIn.hasValue("SearchText_"))
            t.byLink(new String[]{"corp_no_", "title_", "content_"}, headIn.getString("SearchText_"));
        if (headIn.hasValue("code_")) {
            t.byField("code_", headIn.getString("code_"));
        }
        if (headIn.hasValue("name_")) {
            String name = headIn.getString("name_");
            // Resolves a menu-name filter into codes: menus whose Name_ matches are looked up
            // first, and their codes become the allowed code_ set.
            List<String> list = EntityMany.open(handle, MenuInfoEntity.class,
                            s -> s.like("Name_", name, SqlWhere.LinkOptionEnum.All))
                    .stream()
                    .map(MenuInfoEntity::getCode_)
                    .toList();
            // Only converts the code list into the array that byRange takes.
            String[] arr = Stream.of(list).flatMap(Collection::stream).toArray(String[]::new);
            // No matching menu means no document can match, so an empty result with state 1 is
            // returned without running the main query.
            if (arr.length == 0) {
                return new DataSet().setState(1);
            } else t.byRange("code_", arr);
        }
        // A status_ of all skips the filter; -1 passes both the 生效 and 草稿 ordinals to byRange, and
        // any other number must equal status_ exactly.
        if (headIn.hasValue("status_") && !"all".equals(headIn.getString("status_"))) {
            int status = headIn.getInt("status_");
            if (status == -1) {
                t.byRange("status_", DocMenuEntity.DocMenuStatus.生效.ordinal(), DocMenuEntity.DocMenuStatus.草稿.ordinal());
            } else t.byField("status_", status);
        }
        if (headIn.hasValue("allow_public_")) {
            t.byField("allow_public_", headIn.getBoolean("allow_public_"));
        }
        if (headIn.hasValue("public_")) {
            t.byField("public_", headIn.getBoolean("public_"));
        }
        // The row cap defaults to 100 when MaxRecord_ is absent.
        t.setMaximum(headIn.hasValue("MaxRecord_") ? headIn.getInt("MaxRecord_") : 100);

        MysqlQuery dataOut = t.openReadonly();
        dataOut.setSort("code_", "status_", "sort_");

        // 获取菜单名称
        while (dataOut.fetch()) {
            // Each fetched row gets a name_ from its MenuInfoEntity, one lookup per row; when no
            // menu is registered under the code, the code itself is shown, so code X with no menu
            // gives name_ X.
            String code = dataOut.getString("code_");
            String name = code;
            var menuinfo = EntityQuery.findOne(handle, MenuInfoEntity.class, code).orElse(null);
            if (menuinfo != null) {
                name = menuinfo.getName_();
            }
            dataOut.setValue("name_", name);
        }
        // The fill loop leaves the cursor past the last row, so it is moved back to the first row
        // before returning.
        dataOut.first();
        return dataOut.setState(1).disableStorage();
    }

    @Description("公司帐套下的所有文档")
    @Override
    public DataSet searchByCorpNo(IHandle handle, DataRow headIn) {
        BuildQuery t = new BuildQuery(handle);
        t.add("select * from %s", "s_doc_menu");
        // Unlike search, results are tied to the caller's corp number, the text search covers
        // title_, content_ and code_ instead of corp_no_, and there is no separate code_ filter.
        t.byField("corp_no_", handle.getCorpNo());
        if (headIn.hasValue("SearchText_")) {
            t.byLink(new String[]{"title_", "content_", "code_"}, headIn.getString("SearchText_"));
        }
        if (headIn.hasValue("name_")) {
            String name = headIn.getString("name_");
            List<String> list = EntityMany.open(handle, MenuInfoEntity.class,
                            s -> s.like("Name_", name, SqlWhere.LinkOptionEnum.All))
                    .stream()
                    .map(MenuInfoEntity::getCode_)
                    .toList();
            String[] arr = Stream.of(list).flatMap(Collection::stream).toArray(String[]::new);
            if (arr.length == 0) {
                return new DataSet().setState(1);
            } else t.byRange("code_", arr);
        }
        if (headIn.hasValue("status_") && !"all".equals(headIn.getString("status_"))) {
            int status = headIn.getInt("status_");
            if (status == -1) {
                t.byRange("status_", DocMenuEntity.DocMenuStatus.生效.ordinal(), DocMenuEntity.DocMenuStatus.草稿.ordinal());
            } else t.byField("status_", status);
        }
        if (headIn.hasValue("allow_public_")) {
            t.byField("allow_public_", headIn.getBoolean("allow_public_"));
        }
        if (headIn.hasValue("public_")) {
            t.byField("public_", headIn.getBoolean("public_"));
        }
        t.setMaximum(headIn.hasValue("MaxRecord_") ? headIn.getInt("MaxRecord_") : 100);

        MysqlQuery dataOut = t.openReadonly();
        dataOut.setSort("code_", "status_", "sort_");

        // 获取菜单名称
        while (dataOut.fetch()) {
            String code = dataOut.getString("code_");
            String name = code;
            var menuinfo = EntityQuery.findOne(handle, MenuInfoEntity.class, code).orElse(null);
            if (menuinfo != null) {
                name = menuinfo.getName_();
            }
            dataOut.setValue("name_", name);
        }
        return dataOut.setState(1);
    }

    @Description("获取详情")
    @DataValidates({
            @DataValidate(value = "code_", name = "菜单或模组代码"),
            @DataValidate(value = "it_", name = "序"),
    })
    @Override
    public DataSet download(IHandle handle, DataRow headIn) {
        // corp_no_ lets a caller read another account's document; without it the caller's own
        // account is used.
        String corpNo = handle.getCorpNo();
        if (headIn.hasValue("corp_no_")) {
            corpNo = headIn.getString("corp_no_");
        }
        String code = headIn.getString("code_");
        String it = headIn.getString("it_");

        // The record is located by the composite key of corp number, code and it_.
        var one = EntityOne.open(handle, DocMenuEntity.class, corpNo, code, it);
        if (one.isEmpty())
            return new DataSet().setMessage(String.format(Lang.as("%s,%s 待编辑"), code, it));
        DataSet dataOut = one.dataSet();
        // Cross-account reads are limited unless the caller belongs to the fixed account compared
        // here: a row that is not public_ or not 生效 yields the same message as a missing record,
        // so the caller cannot tell the two cases apart.
        if (!corpNo.equals(handle.getCorpNo()) && !"000000".equals(handle.getCorpNo())) {
            // 其他帐套的文档仅在公开且生效时可查看
            DataRow row = dataOut.current();
            if (!row.getBoolean("public_")
                    || row.getInt("status_") != DocMenuEntity.DocMenuStatus.生效.ordinal())
                return new DataSet().setMessage(String.format(Lang.as("%s,%s 待编辑"), code, it));
        }
        // Only a successful read sets state 1; the message-only results above leave it unset.
        return dataOut.setState(1);
    }

    @Description("000帐套使用的修改")
    @DataValidates({
            @DataValidate(value = "code_", name = "菜单或模组代码"),
            @DataValidate(value = "it_", name = "序"),
            @DataValidate(value = "title_", name = "文档标题")
    })
    @Override
    public DataSet modify(IHandle handle, DataRow headIn) {
        // Only callers in the fixed account compared here may use this, and through corp_no_ they
        // may edit another account's row.
        if (!"000000".equals(handle.getCorpNo())) {
            return new DataSet().setMessage(Lang.as("该服务为服务商帐套使用"));
        }

        String corpNo = handle.getCorpNo();
        if (headIn.hasValue("corp_no_")) {
            corpNo = headIn.getString("corp_no_");
        }

        String code = headIn.getString("code_");
        int it = headIn.getInt("it_");
        //查询待编辑文档
        var one = EntityOne.open(handle, DocMenuEntity.class, corpNo, code, String.valueOf(it));
        if (one.isEmpty())
            return new DataSet().setMessage(String.format(Lang.as("%s,%s 待编辑"), code, it));

        // All six fields are overwritten from the request, so a field left out of headIn is
        // written with whatever its getter returns rather than kept.
        one.update(item -> {
            item.setTitle_(headIn.getString("title_"));
            item.setContent_(headIn.getString("content_"));
            item.setSort_(headIn.getInt("sort_"));
            item.setStatus_(headIn.getInt("status_"));
            item.setAllow_public_(headIn.getBoolean("allow_public_"));
            item.setPublic_(headIn.getBoolean("public_"));
        });

        // Clears the cached total for the edited row's account, not the caller's, by overriding
        // the corp number before flush.
        new DocumentCacheUtil(handle, code)
                .setCorpNo(corpNo)
                .flush();
        return new DataSet().setOk();
    }

    @Description("批量保存数据")
    @Override
    public DataSet batchSave(IHandle handle, DataSet dataIn) {
        // Callers outside the fixed account must have a user record with the super-user flag;
        // callers inside it skip the lookup.
        if (!"000000".equals(handle.getCorpNo())) {
            var one = EntityQuery.findOne(handle
                    , UserInfoEntity.Index_UserCode.class
                    , handle.getUserCode());
            if (one.isEmpty())
                return new DataSet().setMessage(Lang.as("用户不存在"));
            var userinfo = one.get();
            if (!userinfo.getSuperUser_()) {
                return new DataSet().setMessage(Lang.as("权限不足，该功能为超级用户使用"));
            }
        }

        // All row updates share one transaction and are committed together only after the loop
        // finishes.
        try (Transaction tx = new Transaction(handle)) {
            while (dataIn.fetch()) {
                String corpNo = dataIn.getString("corp_no_");
                // the list shows every account's documents; another account's rows stay as they are
                if (!"000000".equals(handle.getCorpNo()) && !handle.getCorpNo().equals(corpNo))
                    continue;
                String code = dataIn.getString("code_");
                String it = dataIn.getString("it_");
                //查询待编辑文档
                var one = EntityOne.open(handle, DocMenuEntity.class, corpNo, code, it);
                // A missing record stops the batch with a message before tx.commit() is reached,
                // so earlier updates in this call are not committed here.
                if (one.isEmpty())
                    return new DataSet().setMessage(String.format(Lang.as("%s,%s 待编辑"), code, it));

                // Batch saving touches only title_ and sort_; content, status and the public flags
                // keep their stored values.
                one.update(item -> {
                    item.setTitle_(dataIn.getString("title_"));
                    item.setSort_(dataIn.getInt("sort_"));
                });
            }
            tx.commit();
        }

        return new DataSet().setOk();
    }

    @Description("公开给超级用户进行修改服务")
    @DataValidates({
            @DataValidate(value = "code_", name = "菜单或模组代码"),
            @DataValidate(value = "it_", name = "序"),
            @DataValidate(value = "title_", name = "文档标题")
    })
    @Override
    public DataSet publicModify(IHandle handle, DataRow headIn) {
        // Every failure, from the user lookup to the missing record, is raised as WorkingException
        // and turned into a logged message result by the catch below.
        try {
            var userinfo = EntityQuery.findOne(handle
                    , UserInfoEntity.Index_UserCode.class
                    , handle.getUserCode()
            ).orElseThrow(() -> new WorkingException(Lang.as("用户不存在")));

            if (!userinfo.getSuperUser_()) {
                throw new WorkingException(Lang.as("权限不足，该功能为超级用户使用"));
            }

            String code = headIn.getString("code_");
            // Unlike modify, the row is always looked up in the caller's own account.
            int it = headIn.getInt("it_");
            //查询待编辑文档
            EntityOne.open(handle, DocMenuEntity.class, handle.getCorpNo(), code, String.valueOf(it))
                    .isEmptyThrow(() -> new WorkingException(String.format(Lang.as("%s,%s 待编辑"), code, it)))
                    .update(item -> {
                        item.setTitle_(headIn.getString("title_"));
                        item.setContent_(headIn.getString("content_"));
                        item.setSort_(headIn.getInt("sort_"));
                        // status_ changes only when sent, and public_ is never touched here, while
                        // allow_public_ is always overwritten.
                        if (headIn.hasValue("status_")) {
                            item.setStatus_(headIn.getInt("status_"));
                        }
                        item.setAllow_public_(headIn.getBoolean("allow_public_"));
                    });
            // Clears the total cached for the caller's account and this code so that docTotal
            // recounts.
            new DocumentCacheUtil(handle, code).flush();
            return new DataSet().setOk();
        } catch (WorkingException e) {
            log.error(e.getMessage(), e);
            return new DataSet().setMessage(e.getMessage());
        }
    }

    @Description("修改文档状态")
    @DataValidates({
            @DataValidate(value = "code_", name = "菜单或模组代码"),
            @DataValidate(value = "it_", name = "序"),
            @DataValidate(value = "status_", name = "文档状态")
    })
    @Override
    public boolean modifyStatus(IHandle handle, DataRow headIn) throws WorkingException {
        // Unlike publicModify, failures propagate to the caller as WorkingException instead of
        // becoming a message result.
        var userinfo = EntityQuery.findOne(handle
                , UserInfoEntity.Index_UserCode.class
                , handle.getUserCode()
        ).orElseThrow(() -> new WorkingException(Lang.as("用户不存在")));

        if (!userinfo.getSuperUser_()) {
            throw new WorkingException(Lang.as("权限不足，该功能为超级用户使用"));
        }

        String code = headIn.getString("code_");
        // Only status_ is changed, on the caller's own row; a missing row throws before any
        // update.
        int it = headIn.getInt("it_");
        //查询待编辑文档
        EntityOne.open(handle, DocMenuEntity.class, handle.getCorpNo(), code, String.valueOf(it))
                .isEmptyThrow(() -> new WorkingException(String.format(Lang.as("%s,%s 待编辑"), code, it)))
                .update(item -> item.setStatus_(headIn.getInt("status_")));
        // Reached only after the update and the cache flush; every failure has already thrown.
        new DocumentCacheUtil(handle, code).flush();
        return true;
    }

    @DataValidates({
            @DataValidate(value = "code_", name = "菜单或模组代码"),
            @DataValidate(value = "title_", name = "文档标题"),
    })
    @Description("增加")
    @Override
    public DataSet append(IHandle handle, DataRow headIn) {
        // Same permission rule as batchSave: the fixed account passes, and other callers need a
        // super-user record.
        if (!"000000".equals(handle.getCorpNo())) {
            var one = EntityQuery.findOne(handle
                    , UserInfoEntity.Index_UserCode.class
                    , handle.getUserCode());
            if (one.isEmpty())
                return new DataSet().setMessage(Lang.as("用户不存在"));
            var userinfo = one.get();
            if (!userinfo.getSuperUser_()) {
                return new DataSet().setMessage(Lang.as("权限不足，该功能为超级用户使用"));
            }
        }
        String code = headIn.getString("code_");
        // A document may only be added under a code registered in MenuInfoEntity.
        boolean menuEmpty = EntityOne.open(handle, MenuInfoEntity.class, code).isEmpty();
        if (menuEmpty) {
            return new DataSet().setMessage(Lang.as("对应菜单或模组未注册"));
        }
        // The new sequence is one past the highest it_ already used for this account and code.
        int it = getIt(handle, code);
        //查询待编辑文档
        var one = EntityOne.open(handle, DocMenuEntity.class, handle.getCorpNo(), code, String.valueOf(it));
        // An existing row at that key is rejected rather than overwritten.
        if (one.isPresent()) {
            return new DataSet().setMessage(String.format(Lang.as("%s,%s 已存在"), code, it));
        }
        // public_ always starts false whatever the request says; the other fields come from
        // headIn.
        var entity = one.orElseInsert((DocMenuEntity item) -> {
            item.setCode_(code);
            item.setIt_(it);
            item.setTitle_(headIn.getString("title_"));
            item.setSort_(headIn.getInt("sort_"));
            item.setContent_(headIn.getString("content_"));
            item.setStatus_(headIn.getInt("status_"));
            item.setAllow_public_(headIn.getBoolean("allow_public_"));
            item.setPublic_(false);
        });
        // The new row changes the count, so the cached total for this account and code is cleared.
        new DocumentCacheUtil(handle, code).flush();
        DataSet dataOut = new DataSet();
        // The inserted entity is copied into a fresh one-row DataSet as the result.
        dataOut.append().current().loadFromEntity(entity);
        dataOut.disableStorage().first();
        return dataOut.setState(1);
    }

    @DataValidate(value = "code_", name = "菜单或模组代码")
    @Description("新增一个空文档，未进入数据库")
    @Override
    public DataSet appendEmpty(IHandle handle, DataRow headIn) {
        // Unlike append, every caller, the fixed account included, must be a super user.
        var one = EntityQuery.findOne(handle
                , UserInfoEntity.Index_UserCode.class
                , handle.getUserCode());
        if (one.isEmpty())
            return new DataSet().setMessage(Lang.as("用户不存在"));
        var userinfo = one.get();
        if (!userinfo.getSuperUser_()) {
            return new DataSet().setMessage(Lang.as("权限不足，该功能为超级用户使用"));
        }
        String code = headIn.getString("code_");
        boolean menuEmpty = EntityOne.open(handle, MenuInfoEntity.class, code).isEmpty();
        if (menuEmpty) {
            return new DataSet().setMessage(Lang.as("对应菜单或模组未注册"));
        }
        int it = getIt(handle, code);
        // Built only in memory and returned as a template; nothing is inserted.
        DocMenuEntity entity = new DocMenuEntity();
        entity.setCode_(code);
        entity.setIt_(it);
        // Title and sort both reuse the next sequence, so it 3 gives a title ending in 3 and sort_
        // 3; status is 生效, allow_public_ true and public_ false.
        entity.setTitle_(Lang.as("新建文档-") + it);
        entity.setContent_("");
        entity.setSort_(it);
        entity.setStatus_(DocMenuEntity.DocMenuStatus.生效.ordinal());
        entity.setAllow_public_(true);
        entity.setPublic_(false);
        DataSet dataOut = new DataSet();
        dataOut.append().current().loadFromEntity(entity);
        return dataOut.setState(1);
    }

    /**
     * Reads every it_ of the caller's account for the code and returns the largest plus one:
     * existing values 1, 2 and 5 give 6, and no rows give 0 + 1 = 1.
     */
    private int getIt(IHandle handle, String code) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select it_ from %s", "s_doc_menu");
        query.addWhere()
                .eq("corp_no_", handle.getCorpNo())
                .eq("code_", code)
                .build();
        query.openReadonly();

        //最大行号加1
        int it = query.records().stream().mapToInt(dataRow -> dataRow.getInt("it_"))
                .max()
                .orElse(0) + 1;
        return it;
    }

    @Description("获取详情")
    @DataValidate(value = "code_", name = "菜单或模组代码")
    @Override
    public DataSet query(IHandle handle, DataRow headIn) {
        String code = headIn.getString("code_");
        //超级用户查询所有文档
        boolean isSuperUser = headIn.getBoolean("SuperUser_");
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select * from %s", "s_doc_menu");
        // Selects rows for the code that are not 作废 and either belong to the caller's account or
        // are public_ and 生效 in any account.
        query.addWhere()
                .eq("code_", code)
                //不为作废
                .neq("status_", DocMenuEntity.DocMenuStatus.作废.ordinal())
                .build();
        // The parenthesis opened here and closed in the next add keeps the OR inside the AND chain
        // built by addWhere.
        query.add("and (corp_no_='%s'", handle.getCorpNo())
                //允许开放且状态为生效
                .add("or (public_=true and status_=%s))", DocMenuEntity.DocMenuStatus.生效.ordinal());
        if (!isSuperUser) {
            query.add("and status_ = %s", DocMenuEntity.DocMenuStatus.生效.ordinal());
        }
        // Public rows come first, then rows follow in sort_ order.
        query.add("order by public_ desc,sort_");
        query.openReadonly();
        //查询改为用户名称
        while (query.fetch()) {
            // Each update_user_ code is replaced by the user's name in update_user_name_, falling
            // back to the code when no user matches.
            String userCode = query.getString("update_user_");
            var entity = EntityQuery.findOne(handle,
                    UserInfoEntity.Index_UserCode.class,
                    userCode).orElse(null);
            query.setValue("update_user_name_",
                    entity != null ? entity.getName_() : userCode);
        }
        return query.setState(1);
    }

    @Description("获取文档总数量")
    @DataValidate("code_")
    @Override
    public DataSet docTotal(IHandle handle, DataRow headIn) {
        //处理缓存
        String code = headIn.getString("code_");
        // Any non-empty cached string counts as a hit, so a stored count of 0 is also served from
        // the cache and skips the database.
        DocumentCacheUtil cacheUtil = new DocumentCacheUtil(handle, code);
        String total = cacheUtil.total();
        if (!Utils.isEmpty(total)) {
            return new DataSet()
                    .append()
                    .setValue("total_", total)
                    .setState(1);
        }
        //from数据库查询
        MysqlQuery query = new MysqlQuery(handle);
        //列名取别名 total_
        query.add("select count(*) as total_ from %s", "s_doc_menu");
        // The filter mirrors query for a non-super user: same code, not 作废, own account or public
        // and 生效, plus the 生效-only clause.
        query.addWhere()
                .eq("code_", code)
                //不为作废
                .neq("status_", DocMenuEntity.DocMenuStatus.作废.ordinal())
                .build();
        query.add("and (corp_no_='%s'", handle.getCorpNo())
                //允许开放且状态为生效
                .add("or (public_=true and status_=%s))", DocMenuEntity.DocMenuStatus.生效.ordinal());
        query.add("and status_ = %s", DocMenuEntity.DocMenuStatus.生效.ordinal());

        SqlQuery dataOut = query.openReadonly();
        // Caches the count as a string under this account and code; it stays until a write method
        // flushes it or the whole hash is dropped.
        cacheUtil.total(dataOut.getString("total_"));
        return dataOut.setState(1);
    }

    /**
     * Passes this class to ServiceSign.buildSourceCode and does nothing else.
     */
    public static void main(String[] args) {
        ServiceSign.buildSourceCode(SvrDocMenu.class);
    }
}
