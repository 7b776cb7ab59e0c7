/*
 * Provides the web pages for managing BDAI answers and the questions linked to them. execute
 * builds a search form whose values persist in a per-user memory buffer, calls SvrAnswer.search,
 * and shows the results as stacked blocks on phones or as a grid on desktops, with each row
 * linking to modify. append saves a new answer and redirects to modify with the new UID; modify
 * loads one answer by id, shows it as an editable form above a grid of its questions, and saves
 * changes; appendQuestion adds a question to that answer. append, modify and appendQuestion share
 * one buffer keyed by the class name plus ".modify", which carries "id" and "answerId" across
 * redirects that pass no parameters.
 */
package com.sytenix.menus.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.LastModified;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.ado.UsedEnum;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.RedirectPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.core.UrlRecord;
import cn.cerc.ui.core.ViewDisplay;
import cn.cerc.ui.fields.AbstractField;
import cn.cerc.ui.fields.DoubleField;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.OperaField;
import cn.cerc.ui.fields.OptionField;
import cn.cerc.ui.fields.RadioField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.fields.TextAreaField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.ssr.block.SsrBlockStyleDefault;
import cn.cerc.ui.ssr.block.VuiBlock1101;
import cn.cerc.ui.ssr.block.VuiBlock2101;
import cn.cerc.ui.ssr.block.VuiBlock310101;
import cn.cerc.ui.ssr.block.VuiChunk;
import cn.cerc.ui.ssr.form.SsrFormStyleDefault;
import cn.cerc.ui.ssr.form.VuiForm;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.entity.AnswerEntity;
import site.diteng.common.admin.entity.QuestionEntity;
import site.diteng.common.admin.forms.AiDefaultCommand;
import site.diteng.common.admin.services.cache.BufferType;
import site.diteng.common.my.forms.ui.CustomForm;
import site.diteng.common.my.forms.ui.UICustomPage;
import site.diteng.common.my.forms.ui.parts.UIFormVertical;
import site.diteng.common.my.forms.ui.parts.UIHeader;
import site.diteng.common.my.forms.ui.parts.UISheetHelp;
import site.diteng.common.my.forms.ui.parts.UISheetUrl;
import site.diteng.common.my.forms.ui.parts.UIToolbar;
import site.diteng.common.my.forms.ui.style.SsrChunkStyleCommon;
import site.diteng.common.my.forms.ui.style.SsrFormStyleExtends;
import site.diteng.common.sign.AdminServices;

/**
 * Prototype scope gives each lookup its own instance, so the injected command helper and any
 * per-request state are not shared between requests.
 */
@Component
@Webform(module = "McMenus", name = "BDAI答案管理", group = MenuGroupEnum.日常操作)
@Description("BDAI答案管理")
@Permission("platform.document.manage")
@Scope("prototype")
@LastModified(name = "王五", date = "2023-02-01")
public class FrmAnswerManager extends CustomForm {

    /**
     * Supplies the map from command class key to display name, used for the command dropdowns and
     * to label command_class_ in result lists.
     */
    @Autowired
    private AiDefaultCommand aiDefaultCommand;

    @Override
    public IPage execute() throws Exception {
        UICustomPage page = new UICustomPage(this);

        UIToolbar toolBar = page.getToolBar();
        {
            UISheetUrl sheet = new UISheetUrl(toolBar);
            sheet.addUrl().setName(Lang.as("BDAI问题管理")).setSite("FrmQuestionManager");
        }

        // Keyed by user code and class simple name, so search values and the one-time "msg"
        // persist per user between visits; the finally block closes it on every path, including
        // early returns.
        MemoryBuffer buffer = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                FrmAnswerManager.class.getSimpleName());
        try {
            VuiForm search = new VuiForm(page.getContent());
            // The empty DataRow holds the search criteria; defaults written into it below come
            // before readAll, so values read there can replace them.
            search.buffer(buffer).dataRow(new DataRow()).strict(false);

            // On phones the optional filters start hidden and the plain template id is used;
            // elsewhere they are selectable and the id gains "_pc", e.g.
            // "FrmAnswerManager_execute_search_pc".
            int display = ViewDisplay.默认隐藏.ordinal();
            search.templateId(this.getClass().getSimpleName() + "_execute_search");
            if (!this.isPhone()) {
                display = ViewDisplay.选择显示.ordinal();
                search.templateId(this.getClass().getSimpleName() + "_execute_search_pc");
            }

            SsrFormStyleDefault formStyle = search.defaultStyle();

            search.addBlock(new SsrFormStyleExtends().getCustomSearchButton(formStyle.getString(Lang.as("参数"), "answer_")))
            ;

            search.addBlock(formStyle.getNumber(Lang.as("答案类型"), "answer_type_")
                    .toList(AnswerEntity.AnswerTypeEnum.values())
            );
            // The answer type filter starts at 指令, so a first visit lists command answers only.
            search.dataRow().setValue("answer_type_", AnswerEntity.AnswerTypeEnum.指令);

            // Kept in a local variable because the phone and grid renderers below reuse it to turn
            // stored class keys into display names.
            Map<String, String> map = this.aiDefaultCommand.getCommandMap();
            search.addBlock(formStyle.getString(Lang.as("指令"), "command_class_")
                            .toMap("", Lang.as("请选择"))
                            .toMap(map))
                    .display(display);

            search.dataRow().setValue("used_", UsedEnum.使用中);
            // A LinkedHashMap keeps the "" placeholder first and then the enum ordinals in
            // declaration order, e.g. key "0" maps to the first constant's name.
            LinkedHashMap<String, String> usedEnumMap = new LinkedHashMap<>();
            usedEnumMap.put("", Lang.as("请选择"));
            for (UsedEnum item : UsedEnum.values()) {
                usedEnumMap.put(item.ordinal() + "", item.name());
            }
            search.addBlock(formStyle.getString(Lang.as("使用状态"), "used_").toMap(usedEnumMap));

            search.addBlock(formStyle.getString(Lang.as("账套代码"), "corp_no_"))
                    .display(display);

            // 读取参数
            search.loadConfig(this);

            // Reads submitted criteria from the request; "submit" names the request field that
            // marks a search submission.
            search.readAll(getRequest(), "submit");

            // 开始查询
            ServiceSign svr = AdminServices.SvrAnswer.search.callLocal(this, search.dataRow());
            // On a failed search the service message is shown and the page returns without
            // results; finally still closes the buffer.
            if (svr.isFail(page::setMessage)) {
                return page;
            }

            DataSet dataOut = svr.dataOut();
            // Phones get one stacked chunk per record; other clients get a column grid over the
            // same dataOut.
            if (this.getClient().isPhone()) {
                VuiChunk chunk = new VuiChunk(page.getContent());
                chunk.dataSet(dataOut).strict(false);
                SsrBlockStyleDefault blockStyle = chunk.defaultStyle();

                VuiBlock310101 block3 = new VuiBlock310101(chunk);
                block3.slot0(blockStyle.getIt());
                block3.slot1(blockStyle.getRowString(Lang.as("账套"), "corp_name_").hideTitle(true));
                // The link is built at render time from dataOut's current record, not captured
                // now, so it follows the row being drawn.
                block3.slot2(blockStyle.getOpera(() -> {
                    UrlRecord url = new UrlRecord();
                    url.setSite("FrmAnswerManager.modify")
                            .putParam("id", dataOut.getString("UID_"));
                    return url.getUrl();
                }));

                VuiBlock2101 block11 = new VuiBlock2101(chunk);
                block11.slot0(blockStyle.getRowNumber(Lang.as("答案类型"), "answer_type_")
                        .toList(AnswerEntity.AnswerTypeEnum.values())
                );
                // Shows the command's display name, falling back to the raw key when the map lacks
                // it, e.g. an unmapped key "Foo" prints "Foo".
                block11.slot1(new SsrChunkStyleCommon().getCustomRowString(Lang.as("指令"), "command_class_", () -> {
                    String commandClass = dataOut.getString("command_class_");
                    return map.getOrDefault(commandClass, commandClass);
                }));
                // 问题ID
                new VuiBlock1101(chunk).slot0(blockStyle.getRowString(Lang.as("问题ID"), "question_id_"));
                // 答案ID
                new VuiBlock1101(chunk).slot0(blockStyle.getRowString(Lang.as("答案ID"), "UID_"));
                // 参数
                new VuiBlock1101(chunk).slot0(blockStyle.getRowString(Lang.as("参数"), "answer_"));

            } else {
                DataGrid grid = page.createGrid(page.getContent(), dataOut);
                new ItField(grid);
                new StringField(grid, Lang.as("账套"), "corp_name_", 3);
                StringField col0 = new StringField(grid, Lang.as("答案ID"), "UID_", 3);
                col0.setAlign("center");

                StringField col1 = new StringField(grid, Lang.as("问题ID"), "question_id_", 3);
                col1.setAlign("center");

                RadioField col2 = new RadioField(grid, Lang.as("答案类型"), "answer_type_", 4)
                        .add(AnswerEntity.AnswerTypeEnum.values());
                col2.setAlign("center");

                StringField col3 = new StringField(grid, Lang.as("指令"), "command_class_", 4);
                // Same lookup as the phone view: mapped display name, or the stored class key when
                // no entry matches.
                col3.createText((ds, html) -> {
                    String commandClass = ds.getString("command_class_");
                    html.println(map.getOrDefault(commandClass, commandClass));
                });

                new StringField(grid, Lang.as("参数"), "answer_", 20);

                StringField col5 = new StringField(grid, Lang.as("权重"), "weight_", 2);
                col5.setAlign("center");

                OperaField operaField = new OperaField(grid, Lang.as("操作"), 3);
                operaField.setShortName("");
                operaField.setValue(Lang.as("内容"));
                // Each row's 内容 link opens modify with that row's UID_ as the id parameter.
                operaField.createUrl((ds, url) -> url.setSite("FrmAnswerManager.modify")
                        .putParam("id", ds.getString("UID_"))
                );
            }

            // 增加按钮
            page.getFooter().addButton(Lang.as("增加"), "FrmAnswerManager.append");

            // The message is cleared before display, so it appears on one page load only.
            String msg = buffer.getString("msg");
            if (!Utils.isEmpty(msg)) {
                buffer.setValue("msg", "");
                page.setMessage(msg);
            }
        } finally {
            buffer.close();
        }

        return page;
    }

    /**
     * Shows an empty answer form; only a submission tagged "append" calls the service and
     * redirects, any other request just returns the form.
     */
    public IPage append() {
        UICustomPage page = new UICustomPage(this);

        UIHeader header = page.getHeader();
        header.addLeftMenu("FrmAnswerManager.modify", Lang.as("内容"));
        header.setPageTitle(Lang.as("增加"));

        UIToolbar toolbar = page.getToolBar(this);
        {
            UISheetHelp sheet = new UISheetHelp(toolbar);
            sheet.addLine(Lang.as("操作提示"));
        }
        {
            UISheetUrl sheet = new UISheetUrl(toolbar);
            sheet.addUrl().setName(Lang.as("相关操作")).setSite("#");
        }

        // Uses the ".modify" buffer key shared with modify and appendQuestion, not the key used by
        // execute.
        MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                FrmAnswerManager.class.getSimpleName() + ".modify");
        try {
            Map<String, String> commandMap = aiDefaultCommand.getCommandMap();

            UIFormVertical form = page.createForm();
            form.setCssClass("modify");
            form.setAction("FrmAnswerManager.append");
            form.setId("FrmAnswerManager.append");
            // Weight defaults to 0 and type to 指令 before readAll, so a new form shows these
            // values.
            form.current().setValue("weight_", 0);
            form.current().setValue("answer_type_", AnswerEntity.AnswerTypeEnum.指令);

            new OptionField(form, Lang.as("答案类型"), "answer_type_")
                    .copyValues(AnswerEntity.AnswerTypeEnum.values());
            new OptionField(form, Lang.as("指令"), "command_class_").copyValues(commandMap);
            new StringField(form, Lang.as("权重"), "weight_").setRequired(true).setShowStar(true);
            // The script submits the form with "append" as the operation, which readAll returns
            // below.
            page.getFooter().addButton(Lang.as("保存"), String.format("javascript:submitForm('%s','%s')", form.getId(), "append"));


            // readAll returns the submitted operation tag; a plain GET yields something other than
            // "append" and falls through to showing the form.
            if ("append".equals(form.readAll())) {
                ServiceSign svr = AdminServices.SvrAnswer.append.callLocal(this, form.current());
                if (svr.isFail(page::setMessage)) {
                    return page;
                }
                buff.setValue("msg", Lang.as("增加成功!"));
                // The new record's UID_ comes from the head of the service output and becomes the
                // id parameter for modify.
                String uid = svr.dataOut().head().getString("UID_");
                return new RedirectPage(this, "FrmAnswerManager.modify").put("id", uid);
            } else {
                return page;
            }
        } finally {
            buff.close();
        }
    }

    /**
     * Loads the answer by id, renders its fields and linked questions, and saves when the form
     * comes back tagged "modify".
     */
    public IPage modify () {
        UICustomPage page = new UICustomPage(this);

        UIHeader header = page.getHeader();
        // The back link appears only when the caller passes sourcePage; links from
        // FrmQuestionManager pages are one such source.
        String sourcePage = getRequest().getParameter("sourcePage");
        if (Utils.isNotEmpty(sourcePage)) {
            header.addLeftMenu(sourcePage, Lang.as("返回"));
        }
        header.setPageTitle(Lang.as("内容"));


        MemoryBuffer buffer = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(),
                FrmAnswerManager.class.getSimpleName() + ".modify");

        try {
            // The redirects at the end of this method and of appendQuestion carry no id, so they
            // depend on the value getValue resolves from this buffer.
            String id = page.getValue(buffer, "id");
            ServiceSign svr = AdminServices.SvrAnswer.download.callLocal(this, DataRow.of("UID_", id));
            if (svr.isFail(page::setMessage)) {
                return page;
            }

            // The head row holds the answer's fields for the form; the same dataOut feeds the grid
            // below, whose columns are question fields.
            DataRow current = svr.dataOut().head();
            UIFormVertical form = page.createForm();
            form.addGroup(Lang.as("基本信息"));
            form.current().setValue("answer_type_", AnswerEntity.AnswerTypeEnum.通用);
            // The record from the service is loaded after the 通用 default, so the default only
            // shows where the record leaves answer_type_ unset.
            form.setRecord(current);
            new StringField(form, Lang.as("答案id"), "UID_").setHidden(true);
            new OptionField(form, Lang.as("答案类型"), "answer_type_").copyValues(AnswerEntity.AnswerTypeEnum.values()).setReadonly(true).setRequired(true).setShowStar(true);
            new OptionField(form, Lang.as("指令"), "command_class_").copyValues(aiDefaultCommand.getCommandMap()).setReadonly(true);
            new TextAreaField(form, Lang.as("参数"), "answer_").setRequired(true).setShowStar(true);
            new StringField(form, Lang.as("权重"), "weight_").setRequired(true).setShowStar(true);
            new OptionField(form, Lang.as("使用状态"), "used_").copyValues(UsedEnum.values()).setRequired(true).setShowStar(true);
            new StringField(form, Lang.as("问题ID"), "question_id_").setReadonly(true);


            // In this grid UID_ is each question's id, not the answer's; the 操作 link passes it to
            // FrmQuestionManager.modify.
            DataGrid grid = page.createGrid(page.getContent(), svr.dataOut());

            ItField it = new ItField(grid);
            AbstractField col4 = new StringField(grid, Lang.as("问题ID"), "UID_", 3);
            col4.setAlign("center");
            AbstractField col2 = new RadioField(grid, Lang.as("问题类型"), "question_type_", 4).add(QuestionEntity.QuestionTypeEnum.values());
            col2.setAlign("center");
            AbstractField col3 = new StringField(grid, Lang.as("问题"), "question_", 20);
            AbstractField col1 = new StringField(grid, Lang.as("帐套"), "corp_no_", 4);
            col1.setAlign("center");
            RadioField col6 = new RadioField(grid, Lang.as("状态"), "used_", 4).add(UsedEnum.values());
            col6.setAlign("center");
            // sourcePage tells the question page where its back link should return.
            AbstractField col5 = new OperaField(grid, Lang.as("操作"), 3).createUrl((rs, url) -> url.setSite("FrmQuestionManager.modify")
                    .putParam("id", rs.getString("UID_")).putParam("sourcePage", "FrmAnswerManager.modify"));

            // On phones the columns are regrouped into lines: the row number with the action link,
            // then corp, type with question, and id.
            if (this.isPhone()) {
                col5.setShortName("");
                grid.addLine().addItem(it, col5);
                grid.addLine().addItem(col1).setTable(true);
                grid.addLine().addItem(col2, col3).setTable(true);
                grid.addLine().addItem(col4).setTable(true);
            }

            // Carries the answer id so appendQuestion can attach the new question to this answer.
            String url = UrlRecord.builder("FrmAnswerManager.appendQuestion").put("answerId", id).build().getUrl();
            page.getFooter().addButton(Lang.as("保存"), String.format("javascript:submitForm('%s','%s')", form.getId(), "modify"));
            page.getFooter().addButton(Lang.as("增加问题"), url);

            String opera = form.readAll();

            // Only a "modify" submission saves; after success the redirect reloads this page
            // without parameters, relying on the buffered id.
            if ("modify".equals(opera)) {
                ServiceSign modfiySvr = AdminServices.SvrAnswer.modify.callLocal(this, form.current());
                if (modfiySvr.isFail(page::setMessage)) {
                    return page;
                }
                return new RedirectPage(this, "FrmAnswerManager.modify");
            } else {
                return page;
            }
        } finally {
            buffer.close();
        }
    }

    /**
     * Builds a question form bound to the current answer; on an "append" submission it saves
     * through SvrQuestion and redirects back to modify.
     */
    public IPage appendQuestion() {
        UICustomPage page = new UICustomPage(this);

        UIHeader header = page.getHeader();
        header.addLeftMenu(FrmAnswerManager.class.getSimpleName() + ".modify", Lang.as("内容"));
        header.setPageTitle(Lang.as("增加"));

        // Changes the text of the span beside lowest_relevance_ to "%", so the relevance value
        // reads as a percentage.
        page.addScriptCode(ctx -> {
            ctx.println("$('#lowest_relevance_').closest('div').find('span').text('%');");
        });

        MemoryBuffer buffer = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(),
                FrmAnswerManager.class.getSimpleName() + ".modify");

        try {

            // Resolved through the shared buffer, so modify's "增加问题" button link supplies it and
            // it stays available to later requests.
            String answerId = page.getValue(buffer, "answerId");

            UIFormVertical form = page.createForm();
            // Defaults the corp to the session's corp and the type to 公开; answer_id_ is kept
            // hidden so the question is always saved against the answer it was opened from.
            form.current().setValue("corp_no_", this.getCorpNo());
            form.current().setValue("question_type_", QuestionEntity.QuestionTypeEnum.公开);
            form.current().setValue("answer_id_", answerId);
            new StringField(form, Lang.as("答案ID"), "answer_id_").setHidden(true);
            new OptionField(form, Lang.as("问题类型"), "question_type_").copyValues(QuestionEntity.QuestionTypeEnum.values()).setRequired(true).setShowStar(true);
            new TextAreaField(form, Lang.as("问题"), "question_").setRequired(true).setShowStar(true);
            new DoubleField(form, Lang.as("最低相关性"), "lowest_relevance_")
            ;
            new StringField(form, Lang.as("公司别"), "corp_no_").setRequired(true).setShowStar(true);
            page.getFooter().addButton(Lang.as("保存"), String.format("javascript:submitForm('%s','%s')", form.getId(), "append"));
            String opera = form.readAll();
            if ("append".equals(opera)) {
                ServiceSign svr = AdminServices.SvrQuestion.append.callLocal(this, form.current());
                if (svr.isFail(page::setMessage)) {
                    return page;
                }
                // The success message goes into the ".modify" buffer before the redirect back to
                // the answer page.
                buffer.setValue("msg", Lang.as("增加成功"));
                return new RedirectPage(this).setUrl("FrmAnswerManager.modify");
            } else {
                return page;
            }
        } finally {
            buffer.close();
        }


    }


    /**
     * Hands every function id to the parent's callDefault, which chooses the handler method to
     * run.
     */
    @Override
    public String _call(String funcId) throws Exception {
        return super.callDefault(funcId);
    }
}
