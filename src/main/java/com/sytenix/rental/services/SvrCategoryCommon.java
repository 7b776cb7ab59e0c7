/*
 * Keeps the company's category lists (s_category), where each entry belongs to a list by
 * parent_code_ and has a position it_. search loads the company's entries with the optional field
 * filters, then applies the search text in memory and sorts by it_. append reads the whole list
 * once, both to reject a name already in it and to derive the new code and position. modify and
 * sort look an entry up by corp and code_ first and fail with a message when it is missing; sort
 * writes both entries inside one transaction.
 */
package com.sytenix.rental.services;

import static com.sytenix.rental.services.RentalSql.fail;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mysql.Transaction;
import cn.cerc.mis.ado.EntityMany;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.core.DataValidate;
import cn.cerc.mis.core.DataValidates;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.entity.CategoryEntity;
import site.diteng.csp.api.ApiCategoryCommon;

/**
 * The company's category lists (s_category), such as the energy types of vehicles: the entries
 * of a list carry the list's code as parent code, a code of their own made from it, and an order
 * (it_).
 */
@Component
@Scope("prototype")
public class SvrCategoryCommon implements ApiCategoryCommon {

    /**
     * The entries in order, filtered by list (parent_code_), code, name, disabled flag and search
     * text (code or name); old_name_ repeats the name, for a change to be told from it.
     */
    @Override
    @Description("查询分类")
    public DataSet search(IHandle handle, DataSet dataIn) {
        DataRow headIn = dataIn.head();
        // Every condition here narrows the database query; the free search text is applied
        // afterwards in memory.
        DataSet dataSet = EntityMany.open(handle, CategoryEntity.class, where -> {
            where.eq("corp_no_", handle.getCorpNo());
            if (headIn.hasValue("parent_code_"))
                where.eq("parent_code_", headIn.getString("parent_code_"));
            if (headIn.hasValue("code_"))
                where.eq("code_", headIn.getString("code_"));
            if (headIn.hasValue("name_"))
                where.like("name_", headIn.getString("name_").trim());
            if (headIn.hasValue("disable_"))
                where.eq("disable_", headIn.getBoolean("disable_"));
        }).dataSet();
        // Empty text after trimming keeps every loaded entry; otherwise an entry stays when its
        // code or name contains the text, case-sensitively.
        String text = headIn.getString("SearchText_").trim();
        DataSet dataOut = new DataSet();
        // Sorting by it_ only; entries with equal it_ keep the order they were loaded in, as a
        // sorted ordered stream is stable.
        dataSet.records().stream()
                .filter(row -> text.isEmpty() || row.getString("code_").contains(text)
                        || row.getString("name_").contains(text))
                .sorted((a, b) -> Integer.compare(a.getInt("it_"), b.getInt("it_")))
                .forEach(row -> dataOut.append().current().copyValues(row).setValue("old_name_", row.getString("name_")));
        // Leaves the cursor on the first entry, which the appends above moved to the last.
        dataOut.first();
        return dataOut.setState(1);
    }

    /** Adds an entry at the end of the list parent_code_, its code the list's code and a number. */
    @Override
    @Description("增加分类")
    @DataValidates({ @DataValidate(value = "parent_code_", name = "类别代码"), @DataValidate(value = "name_", name = "名称") })
    public DataSet append(IHandle handle, DataSet dataIn) {
        DataRow headIn = dataIn.head();
        String parentCode = headIn.getString("parent_code_");
        String name = headIn.getString("name_").trim();
        EntityMany<CategoryEntity> list = EntityMany.open(handle, CategoryEntity.class,
                where -> where.eq("corp_no_", handle.getCorpNo()).eq("parent_code_", parentCode));
        // Names are compared exactly, and only inside the same list; the stored names are not
        // trimmed for the check.
        if (list.stream().anyMatch(item -> name.equals(item.getName_())))
            return fail(Lang.as("%s 已存在"), name);
        // The number is what follows the list's code in each entry's code, 0 when it is not an
        // integer; e.g. list "ET" with ET001 and ET003 gives 3 + 1 = 4, so the new code is ET004.
        // Math.min keeps substring from failing on codes shorter than the list's code; an empty
        // list gives 1.
        int seq = list.stream()
                .mapToInt(item -> Utils.strToIntDef(item.getCode_().substring(Math.min(parentCode.length(),
                        item.getCode_().length())), 0))
                .max().orElse(0) + 1;
        // Appends at the end: the highest it_ plus one, a null it_ counting as 0, so an empty list
        // starts at 1.
        int it = list.stream().mapToInt(item -> item.getIt_() == null ? 0 : item.getIt_()).max().orElse(0) + 1;
        CategoryEntity entity = list.insert(item -> {
            item.setCorp_no_(handle.getCorpNo());
            item.setParent_code_(parentCode);
            // %03d pads to three digits, so numbers from 1000 on give four digits after the list's
            // code.
            item.setCode_(parentCode + String.format("%03d", seq));
            item.setName_(name);
            item.setIt_(it);
            item.setDisable_(headIn.getBoolean("disable_"));
            item.setRemark_(headIn.getString("remark_"));
        });
        DataSet dataOut = new DataSet();
        dataOut.append().current().loadFromEntity(entity);
        return dataOut.setState(1);
    }

    /** Changes the name, remark and disabled flag of the entry code_. */
    @Override
    @Description("修改分类")
    @DataValidates({ @DataValidate(value = "code_", name = "代码"), @DataValidate(value = "name_", name = "名称") })
    public DataSet modify(IHandle handle, DataSet dataIn) {
        DataRow headIn = dataIn.head();
        String code = headIn.getString("code_");
        String name = headIn.getString("name_").trim();
        EntityOne<CategoryEntity> one = EntityOne.open(handle, CategoryEntity.class,
                where -> where.eq("corp_no_", handle.getCorpNo()).eq("code_", code));
        if (one.isEmpty())
            return fail(Lang.as("%s 不存在"), code);
        CategoryEntity entity = one.get();
        // The unique-name check runs only when the name changes, and only within the entry's own
        // list, so renaming to its current name always passes.
        if (!name.equals(entity.getName_()) && EntityOne.open(handle, CategoryEntity.class,
                where -> where.eq("corp_no_", handle.getCorpNo()).eq("parent_code_", entity.getParent_code_())
                        .eq("name_", name)).isPresent())
            return fail(Lang.as("%s 已存在"), name);
        entity.setName_(name);
        entity.setRemark_(headIn.getString("remark_"));
        entity.setDisable_(headIn.getBoolean("disable_"));
        one.post(entity);
        DataSet dataOut = new DataSet();
        dataOut.append().current().loadFromEntity(entity);
        return dataOut.setState(1);
    }

    /** Swaps the order of the entries code and exchangeCode. */
    @Override
    @Description("调整分类排序")
    @DataValidates({ @DataValidate(value = "code", name = "代码"), @DataValidate(value = "exchangeCode", name = "交换代码") })
    public DataSet sort(IHandle handle, DataSet dataIn) {
        DataRow headIn = dataIn.head();
        // Both entries are updated in one transaction, so the two new positions are written
        // together or not at all.
        try (Transaction tx = new Transaction(handle)) {
            EntityOne<CategoryEntity> one = EntityOne.open(handle, CategoryEntity.class,
                    where -> where.eq("corp_no_", handle.getCorpNo()).eq("code_", headIn.getString("code")));
            EntityOne<CategoryEntity> other = EntityOne.open(handle, CategoryEntity.class,
                    where -> where.eq("corp_no_", handle.getCorpNo()).eq("code_", headIn.getString("exchangeCode")));
            // These returns come before any post or commit, so a missing entry leaves both
            // positions unchanged.
            if (one.isEmpty())
                return fail(Lang.as("%s 不存在"), headIn.getString("code"));
            if (other.isEmpty())
                return fail(Lang.as("%s 不存在"), headIn.getString("exchangeCode"));
            CategoryEntity a = one.get();
            CategoryEntity b = other.get();
            // a's position is saved before it is overwritten; e.g. it_ 2 and 5 become 5 and 2. A
            // null it_ is swapped as it is.
            Integer it = a.getIt_();
            a.setIt_(b.getIt_());
            b.setIt_(it);
            one.post(a);
            other.post(b);
            tx.commit();
        }
        return new DataSet().setState(1);
    }
}
