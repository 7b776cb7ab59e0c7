/*
 * Serves the company account's system options. GetCorpOptions reads the account's industry presets
 * and replaces each preset value with the account's stored value, then can turn those values into
 * display labels. getOptionValue returns one stored option and, when none exists, first inserts it
 * with the industry or default value. saveOption updates or inserts an option, logs the change to
 * history and then clears that option's buffered copy. getAllowMallShareCorp and
 * listCorpsBalanceAlert are read-only queries over the options table and the company info table,
 * both named by systemTable.
 */
package com.sytenix.menus.services;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.IOption;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.LastModified;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mysql.BuildQuery;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.ado.EntityQuery;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.Application;
import cn.cerc.mis.core.DataValidate;
import cn.cerc.mis.core.DataValidates;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.Permission;

import com.sytenix.menus.utils.OptionTool;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.config.LangGroupConfig;
import site.diteng.common.admin.config.SystemTable;
import site.diteng.common.admin.entity.HistoryLevel;
import site.diteng.common.admin.entity.OurInfoEntity;
import site.diteng.common.admin.entity.SystemOptionIndustryEntity;
import site.diteng.common.admin.entity.VineOptionsEntity;
import site.diteng.common.admin.services.CompanyGroupInfo;
import site.diteng.common.admin.services.cache.BufferType;
import site.diteng.common.admin.services.cache.OurInfoList;
import site.diteng.common.admin.services.options.corp.AccountVersionSettings;
import site.diteng.common.admin.services.options.corp.AllowMallShare;
import site.diteng.common.admin.services.options.corp.CostCalMethod;
import site.diteng.common.admin.services.options.corp.DefaultAcquisitionStatus;
import site.diteng.common.admin.services.options.corp.DefaultAffiliatedType;
import site.diteng.common.admin.services.options.corp.DriverSalaryValue;
import site.diteng.common.admin.services.options.corp.EnableObjBook;
import site.diteng.common.admin.services.options.corp.PayeeNonRefundableCredits;
import site.diteng.common.admin.services.options.corp.RecognitionExpenditure;
import site.diteng.common.admin.services.options.corp.RecognitionIncome;
import site.diteng.csp.api.ApiVineOptions;

/**
 * Prototype scope gives each Spring lookup its own instance.
 */
@Component
@Scope("prototype")
@LastModified(name = "王小明", date = "2023-12-19")
public class TAppVineOptions implements ApiVineOptions {

    /**
     * Used only by getOptionValue to resolve an account's industry code.
     */
    @Autowired
    private OurInfoList ourInfoList;
    /**
     * Supplies the table names for stored account options and account info.
     */
    @Autowired
    private SystemTable systemTable;
    /**
     * Supplies the translation group used to localise option titles.
     */
    @Autowired
    private LangGroupConfig langGroupConfig;

    @Description("载入当前帐套参数和行业预设系统参数")
    @DataValidate(value = "CorpNo_", name = "帐套代码")
    public DataSet GetCorpOptions(IHandle handle, DataRow headIn) {
        // 筛选出登录帐套已设定的参数数据
        MysqlQuery query = new MysqlQuery(handle);
        // Loads every stored option for the logged-in account from the handle, not the CorpNo_ in
        // headIn; the loop below uses it as a lookup table.
        query.add("select * from %s where CorpNo_='%s'", systemTable.getBookOptions(), handle.getCorpNo());
        query.openReadonly();
        // 该帐套的行业参数信息
        OurInfoEntity ourinfo = EntityOne.open(handle, OurInfoEntity.class, handle.getCorpNo()).get();
        String industryCode = ourinfo.getIndustryCode_();
        // s_option_industry结合s_option获取该帐套设定的行业参数
        MysqlQuery ds = new MysqlQuery(handle);
        // name_ is selected twice: Title_ is later replaced with translated text, while Name_
        // keeps the raw name.
        ds.add("select name_ as Title_,Visible_,Value_,option_code_ as Code_,group_,index_,name_ as Name_ from %s si",
                "s_option_industry");
        ds.add("inner join %s s on si.option_code_=s.code_", "s_option");
        // Only options that are visible for this industry are listed.
        ds.addWhere().eq("si.industry_code_", industryCode).eq("si.Visible_", true).build();
        ds.openReadonly();
        // An industry with no visible options returns a message and no success state.
        if (ds.eof()) {
            return new DataSet().setMessage(String.format(Lang.as("该行业 %s 没有系统参数，请联系管理员处理"), industryCode));
        }
        DataRow head = ds.head();
        // The head "key" lists each group_ with its row count, sorted by group name; groups A(3
        // rows) and B(2 rows) give "A;3,B;2". Counts are taken before the loop, so a row deleted
        // there is still counted.
        Map<String, List<DataRow>> map = ds.records().stream()
                .collect(Collectors.groupingBy(item -> item.getString("group_")));
        head.setValue("key", map.keySet().stream().sorted((o1, o2) -> o1.compareTo(o2))
                .map(item -> item + ";" + map.get(item).size()).collect(Collectors.joining(",")));

        // Labels are translated once here rather than once per row.
        String lang1 = Lang.as("开启");
        String lang2 = Lang.as("关闭");
        String lang3 = Lang.as("简易会计科目2008");
        String lang4 = Lang.as("标准会计科目2022");
        String lang5 = Lang.as("国家标准会计科目2023");
        String lang6 = Lang.as("未设置");
        String lang7 = Lang.as("移动加权平均");
        String lang8 = Lang.as("全月加权平均");
        String lang9 = Lang.as("启用对象代码核算");
        String lang10 = Lang.as("启用会计科目核算");
        String lang11 = Lang.as("销售即确认收入");
        String lang12 = Lang.as("对账即确认收入");
        String lang13 = Lang.as("开票即确认收入");
        String lang14 = Lang.as("进货即确认支出");
        String lang15 = Lang.as("对账即确认支出");
        String lang16 = Lang.as("开票即确认支出");

        // Rewinds the cursor so the fetch loop visits rows from the start.
        ds.first();
        while (ds.fetch()) {
            // 用当前帐套已设定的参数值覆盖行业预设值
            if (query.locate("Code_", ds.getString("Code_"))) {
                ds.setValue("Value_", query.getString("Value_"));
            }
            // It_ records the row's position in the result.
            ds.setValue("It_", ds.recNo());
            ds.setValue("Children_", false);

            // Looks up the title by option code in the options_title group and falls back to the
            // option name.
            ds.setValue("Title_", Lang.get(langGroupConfig.options_title, ds.getString("Code_"), ds.getString("Title_")));

            // Display conversion runs only when the caller passes Code_; otherwise raw stored
            // values are returned.
            if (headIn.hasValue("Code_")) {
                // 把枚举类型参数的Value_值转换为枚举名称
                String value = ds.getString("Value_");
                if (DriverSalaryValue.class.getSimpleName().equals(ds.getString("Code_"))) {
                    // Stores the enum constant's name in place of the stored value.
                    ds.setValue("Value_", ds.getEnum("Value_", DriverSalaryValue.SalaryValue.class).name());
                }
                if (DefaultAcquisitionStatus.class.getSimpleName().equals(ds.getString("Code_"))) {
                    ds.setValue("Value_", ds.getEnum("Value_", DefaultAcquisitionStatus.AcquisitionStatus.class).name());
                }
                if (DefaultAffiliatedType.class.getSimpleName().equals(ds.getString("Code_"))) {
                    ds.setValue("Value_", ds.getEnum("Value_", DefaultAffiliatedType.AffiliatedType.class).name());
                }

                // 将开关值on/off转换为“开启/关闭”
                if ("on".equals(value)) {
                    ds.setValue("Value_", lang1);
                }
                if ("off".equals(value)) {
                    ds.setValue("Value_", lang2);
                }

                // 会计科目版本
                // 1=简易会计科目2008，2=标准会计科目2022，3=国家标准会计科目2023
                if (AccountVersionSettings.class.getSimpleName().equals(ds.getString("Code_"))) {
                    // For example, a stored 2 shows the 2022 label; any other value, including
                    // empty, shows the not-set label.
                    if ("1".equals(value)) {
                        ds.setValue("Value_", lang3);
                    } else if ("2".equals(value)) {
                        ds.setValue("Value_", lang4);
                    } else if ("3".equals(value)) {
                        ds.setValue("Value_", lang5);
                    } else {
                        ds.setValue("Value_", lang6);
                    }
                }

                // 成本计价方法
                // 1=移动加权平均，2=全月加权平均
                if (CostCalMethod.class.getSimpleName().equals(ds.getString("Code_"))) {
                    // A stored 1 or 2 maps to a label; anything else shows the not-set label.
                    if ("1".equals(value)) {
                        ds.setValue("Value_", lang7);
                    } else if ("2".equals(value)) {
                        ds.setValue("Value_", lang8);
                    } else {
                        ds.setValue("Value_", lang6);
                    }
                }

                // 启用对象代码核算或启用会计科目核算
                // 1：启用对象代码核算，2：启用会计科目核算
                if (EnableObjBook.class.getSimpleName().equals(ds.getString("Code_"))) {
                    // Same pattern: 1 or 2 maps to a label, and anything else shows not set.
                    if ("1".equals(value)) {
                        ds.setValue("Value_", lang9);
                    } else if ("2".equals(value)) {
                        ds.setValue("Value_", lang10);
                    } else {
                        ds.setValue("Value_", lang6);
                    }
                }

                // 确认收入时点
                // 1=销售即确认收入 2=对账即确认收入 3=开票即确认收入
                if (RecognitionIncome.class.getSimpleName().equals(ds.getString("Code_"))) {
                    // Example: a stored 3 shows the invoice-time label.
                    if ("1".equals(value)) {
                        ds.setValue("Value_", lang11);
                    } else if ("2".equals(value)) {
                        ds.setValue("Value_", lang12);
                    } else if ("3".equals(value)) {
                        ds.setValue("Value_", lang13);
                    } else {
                        ds.setValue("Value_", lang6);
                    }
                }

                // 确认支出时点
                // 1=进货即确认支出 2=对账即确认支出 3=开票即确认支出
                if (RecognitionExpenditure.class.getSimpleName().equals(ds.getString("Code_"))) {
                    // Example: a stored 1 shows the purchase-time label.
                    if ("1".equals(value)) {
                        ds.setValue("Value_", lang14);
                    } else if ("2".equals(value)) {
                        ds.setValue("Value_", lang15);
                    } else if ("3".equals(value)) {
                        ds.setValue("Value_", lang16);
                    } else {
                        ds.setValue("Value_", lang6);
                    }
                }

                // 下级帐套不显示此参数
                if (PayeeNonRefundableCredits.class.getSimpleName().equals(ds.getString("Code_"))) {
                    // The row is removed only when the logged-in account is a child account. The
                    // group check is created each time a matching row is met.
                    if (new CompanyGroupInfo(handle).isChildCorp()) {
                        ds.delete();
                    }
                }
            }
        }
        // Sorting by group then index keeps the rows in the same group order as the head key.
        ds.setSort(new String[]{"group_", "index_"});
        // State 1 marks success for the caller.
        return ds.setState(1);
    }

    @Description("获取帐套指定的系统参数")
    @DataValidates({@DataValidate(value = "CorpNo_", name = "帐套代码"),
            @DataValidate(value = "Code_", name = "系统参数")})
    @Permission("guest")
    public DataSet getOptionValue(IHandle handle, DataRow headIn) {
        String code = headIn.getString("Code_");
        String corpNo = headIn.getString("CorpNo_");
        // Without a known option class, the default stays null and the name stays the raw code.
        AtomicReference<String> defaultVal = new AtomicReference<>();
        AtomicReference<String> name = new AtomicReference<>(code);
        // When the code resolves to an option class, its default and title take the place of these
        // fallbacks.
        IOption option = OptionTool.getOptionClazz(code);
        if (option != null) {
            defaultVal.set(option.getDefault());
            name.set(option.getTitle());
        }
        // 先查询帐套参数表
        EntityOne<VineOptionsEntity> entity = EntityOne.open(handle, VineOptionsEntity.class, corpNo, code);
        if (entity.isPresent()) {
            // An existing row is returned at once, with Name_ set to the option title, or to the
            // code when no class is found.
            return entity.dataSet().disableStorage().setValue("Name_", name.get()).setOk();
        }
        // 查询帐套对应的行业参数
        String industryCode = ourInfoList.getIndustryCode(corpNo);
        // 帐套bookOptions中没有对应的参数则写入，在s_option_industry表中找同行业参数，没有则使用默认值
        String industryValue = EntityQuery
                .findOne(handle, SystemOptionIndustryEntity.class, code, industryCode)
                .map(SystemOptionIndustryEntity::getValue_).orElse(defaultVal.get());
        // Writes the resolved value, so the next call takes the stored-row path above.
        entity.orElseInsert(item -> {
            item.setCorpNo_(corpNo);
            item.setCode_(code);
            item.setName_(name.get());
            item.setValue_(industryValue);
        });
        return entity.dataSet().setOk();
    }

    @Description(" 保存输入或修改的系统参数")
    @Override
    @DataValidates({@DataValidate(value = "CorpNo_", name = "帐套代码"),
            @DataValidate(value = "Code_", name = "系统参数")})
    public DataSet saveOption(IHandle handle, DataRow headIn) {
        String corpNo = headIn.getString("CorpNo_");
        String code = headIn.getString("Code_");
        // Name_ is used only when inserting; an update keeps the stored name.
        String name = headIn.getString("Name_");
        String value = headIn.getString("Value_");
        String attachedValue = headIn.getString("AttachedValue_");

        // Updates the existing row, or inserts one if none exists. Both paths append a permanent
        // history line; changing X from off to on logs "user 变更参数 X , off -> on".
        EntityOne.open(handle, VineOptionsEntity.class, corpNo, code).update(item -> {
            // 记录更新系统参数的原始值
            String tempStr = String.format("%s " + Lang.as("变更参数") + " %s , %s -> %s", handle.getSession().getUserName(),
                    code, item.getValue_(), value);
            HistoryLevel.Forever.append(handle, tempStr);
            // 更新
            item.setValue_(value);
            // AttachedValue_ is overwritten, even with an empty or null input.
            item.setAttachedValue_(attachedValue);
        }).orElseInsert(item -> {
            item.setCorpNo_(corpNo);
            item.setCode_(code);
            item.setName_(name);
            item.setValue_(value);
            item.setAttachedValue_(attachedValue);
            // 记录插入系统参数的值
            String tempStr = String.format("%s " + Lang.as("增加参数") + " %s -> %s", handle.getSession().getUserName(), code,
                    value);
            HistoryLevel.Forever.append(handle, tempStr);
        });
        // Clears the buffered value for this account and code after the write, so later reads see
        // the new value.
        MemoryBuffer.delete(BufferType.getVineOptions, corpNo, code);
        return new DataSet().setOk();
    }

    // 查找启用了允许商城共享帐套数据的帐套清单
    public DataSet getAllowMallShareCorp(IHandle handle, DataRow headIn) {
        // byField adds equality filters on the joined query.
        BuildQuery f = new BuildQuery(handle);
        f.add("select vo.CorpNo_,oi.Tel_,oi.ShortName_,oi.Contact_");
        f.add("from %s vo", systemTable.getBookOptions());
        f.add("inner join %s oi on vo.CorpNo_=oi.CorpNo_", systemTable.getBookInfo());
        // Matches the row whose code is the AllowMallShare option key and whose value is exactly
        // on.
        f.byField("vo.Code_", Application.getBean(AllowMallShare.class).getKey());
        f.byField("vo.Value_", "on");
        return f.openReadonly().setState(1);
    }

    @Description("通过帐套批量查询名下货主帐套余额预警值")
    public DataSet listCorpsBalanceAlert(IHandle handle, DataSet dataIn) {
        // An input with no rows returns a message before any query runs.
        if (dataIn.eof()) {
            return new DataSet().setMessage(Lang.as("请传入需要查询的帐套代码"));
        }
        // One option code from the head applies to every account in the list.
        String code = dataIn.head().getString("Code_");
        if (Utils.isEmpty(code)) {
            return new DataSet().setMessage(Lang.as("请传入需要查询的参数代码"));
        }
        // Takes CorpNo_ from each input record; duplicates pass through to the IN filter
        // unchanged.
        List<Object> collect = dataIn.records().stream().map(row -> row.getString("CorpNo_")).collect(Collectors.toList());
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select CorpNo_,Value_ from %s", systemTable.getBookOptions());
        query.addWhere().in("CorpNo_", collect).eq("Code_", code).build();
        query.openReadonly();
        // Returns one row per account that has this option stored; accounts without it are absent.
        return query.setState(1).disableStorage();
    }

    /**
     * Run by hand to pass this class to ServiceSign.buildSourceCode.
     */
    public static void main(String[] args) {
        ServiceSign.buildSourceCode(TAppVineOptions.class);
    }
}
