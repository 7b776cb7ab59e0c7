/*
 * Builds the web pages for managing question records. These are a filtered question list, a
 * question editor with its answer grid, forms for creating top-level and child questions, pages
 * for attaching or adding answers, and a two-level comment statistics report. Each page method
 * creates a UICustomPage, reads inputs through a per-user MemoryBuffer named after a page, calls
 * SvrQuestion, SvrAnswer or the comments API, and renders a form or grid. The append,
 * appendAnswer, updateAnswer and modify methods write a result message into the buffer named
 * "FrmQuestionManager.modify" and then redirect to modify. modify shows that message once and
 * clears it. Pages link to each other by passing question UIDs as the id, parentId or questionId
 * parameters.
 */
package com.sytenix.menus.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.LastModified;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.ado.UsedEnum;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.RedirectPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.core.UrlRecord;
import cn.cerc.ui.core.ViewDisplay;
import cn.cerc.ui.fields.AbstractField;
import cn.cerc.ui.fields.BooleanField;
import cn.cerc.ui.fields.DoubleField;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.OperaField;
import cn.cerc.ui.fields.OptionField;
import cn.cerc.ui.fields.RadioField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.fields.TextAreaField;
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
import site.diteng.common.my.forms.ui.style.SsrFormStyleExtends;
import site.diteng.common.sign.AdminServices;
import site.diteng.csp.api.ApiComments;
import site.diteng.csp.api.CspServer;

/**
 * Prototype scope makes the Spring container create a fresh form instance on every lookup, so the
 * per-request state held by the CustomForm base is not shared between requests.
 */
@Component
@Webform(module = "McMenus", name = "BDAI问题管理", group = MenuGroupEnum.日常操作)
@Description("BDAI问题管理")
@Scope("prototype")
@Permission("platform.document.manage")
@LastModified(name = "张三", date = "2023-02-01")
public class FrmQuestionManager extends CustomForm {

    /**
     * Supplies the map from command class to display label. modify uses it to label grid cells,
     * and appendAnswer and modifyAnswer use it as dropdown options.
     */
    @Autowired
    private AiDefaultCommand aiDefaultCommand;

    /**
     * Reads the search filters, calls SvrQuestion.search with them, and shows the matching
     * questions in a grid. Each row links to modify with its UID_, and the footer links to append.
     * When the search fails, the page is returned with only the filter form and the error message.
     */
    @Override
    public IPage execute() throws Exception {
        UICustomPage page = new UICustomPage(this);
        UIToolbar toolBar = page.getToolBar();
        // The toolbar offers two shortcuts, one to the answer manager page and one to the
        // statistics report handled by statisticsQuestion below.
        UISheetUrl section1 = new UISheetUrl(toolBar);
        section1.addUrl().setName(Lang.as("BDAI答案管理")).setSite("FrmAnswerManager");
        section1.addUrl().setName(Lang.as("统计用户点评报表")).setSite("FrmQuestionManager.statisticsQuestion");
        // The buffer is keyed by the user code plus this page name and holds the search state and
        // any pending "msg". Try-with-resources closes it on every return path.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmQuestionManager")) {

            VuiForm search = new VuiForm(page.getContent());
            search.buffer(buff).dataRow(new DataRow()).strict(false);
            // Phones get the "默认隐藏" display mode and the plain template. Other clients switch to
            // "选择显示" and the "_pc" template, and that display value is applied only to the 帐套代码
            // filter.
            int display = ViewDisplay.默认隐藏.ordinal();
            search.templateId(this.getClass().getSimpleName() + "_execute_search");
            if (!this.isPhone()) {
                display = ViewDisplay.选择显示.ordinal();
                search.templateId(this.getClass().getSimpleName() + "_execute_search_pc");
            }
            // 创建默认样式供字段引用
            var formStyle = search.defaultStyle();
            search.addBlock(new SsrFormStyleExtends().getCustomSearchButton(formStyle.getString(Lang.as("问题"), "question_")));
            search.addBlock(formStyle.getNumber(Lang.as("问题类型"), "question_type_").toList(QuestionEntity.QuestionTypeEnum.values()));
            // The defaults for question type ("0") and usage state are written into the search row
            // before loadConfig and readAll run. The later calls can then replace them with stored
            // or submitted values.
            search.dataRow().setValue("question_type_", "0");
            search.addBlock(formStyle.getNumber(Lang.as("使用状态"), "used_").toList(UsedEnum.values()));
            search.dataRow().setValue("used_", UsedEnum.使用中.ordinal());
            search.addBlock(formStyle.getString(Lang.as("帐套代码"), "corp_no_")).display(display);
            // loadConfig runs before readAll, so the request values read last are the ones the
            // service sees.
            search.loadConfig(this);
            search.readAll(this.getRequest(), "submit");

            // The whole filter row goes to the service as its input, including fields the user
            // left at their defaults.
            var svr = AdminServices.SvrQuestion.search.callLocal(this, search.dataRow());
            // isFail hands any failure text to page.setMessage and reports whether the call
            // failed. On failure the grid is never built.
            if (svr.isFail(page::setMessage)) {
                return page;
            }
            var dataOut = svr.dataOut();

            var grid = page.createGrid(page.getContent(), dataOut);
            var it = new ItField(grid);
            // col1 stays null unless the chosen type is 私有. The phone layout below tests the same
            // condition before adding it, so a null column is never placed in a line.
            AbstractField col1 = null;
            // The type is read after readAll, so it reflects the submitted filter rather than the
            // default set above.
            var questionType = search.dataRow().getEnum("question_type_", QuestionEntity.QuestionTypeEnum.class);
            if (questionType == QuestionEntity.QuestionTypeEnum.私有) {
                col1 = new StringField(grid, Lang.as("帐套"), "corp_name_", 4);
            }
            var col7 = new StringField(grid, Lang.as("父级问题ID"), "parent_id_", 3);
            var col6 = new StringField(grid, Lang.as("问题ID"), "UID_", 3);
            var col4 = new StringField(grid, Lang.as("答案ID"), "answer_id_", 3);
            var col3 = new StringField(grid, Lang.as("问题"), "question_", 20);
            var col5 = new OperaField(grid, Lang.as("操作"), 3);
            // Every row's operation link opens modify for that row, passing its UID_ as the id
            // parameter.
            col5.createUrl((record, url) -> {
                url.setSite("FrmQuestionManager.modify").putParam("id", record.getString("UID_"));
            });
            {
                var footer = page.getFooter();
                // The footer button opens the empty form served by append.
                footer.addButton(Lang.as("增加"), "FrmQuestionManager.append");
            }

            // Only phones get the column lines regrouped here, with the row number and operation
            // link on top and one labelled line per field below. Other clients keep the columns as
            // created above.
            if (this.isPhone()) {
                col5.setShortName("");
                grid.addLine().addItem(it, col5);
                if (questionType == QuestionEntity.QuestionTypeEnum.私有) {
                    grid.addLine().addItem(col1).setTable(true);
                }
                grid.addLine().addItem(col3).setTable(true);
                grid.addLine().addItem(col7).setTable(true);
                grid.addLine().addItem(col6).setTable(true);
                grid.addLine().addItem(col4).setTable(true);
            }

            // This is a one-shot message. A message left in the buffer by an earlier action is
            // shown and then blanked, so reloading the page does not repeat it.
            var msg = buff.getString("msg");
            if (!Utils.isEmpty(msg)) {
                buff.setValue("msg", "");
                page.setMessage(msg);
            }
            return page;
        }
    }

    /**
     * Loads one question by the id taken through the buffer and shows its fields in an editable
     * form, with its answer grid underneath. When the form posts back with operation "modify", it
     * saves through SvrQuestion.modify and redirects to itself with the same id.
     */
    public IPage modify() throws Exception {
        UICustomPage page = new UICustomPage(this);
        UIHeader header = page.getHeader();
        // The back link appears only when the caller passes a sourcePage parameter. The answer
        // grid below passes one to FrmAnswerManager.modify.
        String sourcePage = this.getRequest().getParameter("sourcePage");
        if (Utils.isNotEmpty(sourcePage)) {
            header.addLeftMenu(sourcePage, Lang.as("返回"));
        }
        header.setPageTitle(Lang.as("内容"));
        // The client script finds the div around the lowest_relevance_ input and sets the text of
        // its span elements to "%", marking the value as a percentage.
        page.addScriptCode(html -> html.println("$('#lowest_relevance_').closest('div').find('span').text('%');"));
        // This buffer name is shared with append, appendAnswer and updateAnswer. Messages those
        // methods store are picked up by the one-shot display at the end of this method.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmQuestionManager.modify")) {
            String uid = page.getValue(buff, "id");
            var svr1 = AdminServices.SvrQuestion.download.callLocal(this, DataRow.of("UID_", uid));
            if (svr1.isFail(page::setMessage)) {
                return page;
            }

            DataRow current = svr1.dataOut().head();
            // The presence of parent_id_ decides the layout. A child question gets a link to its
            // parent and no add-answer or add-child buttons. A top-level question gets a link to
            // its child list and both buttons.
            var hasParentQuestion = current.hasValue("parent_id_");

            UISheetUrl section1 = new UISheetUrl(page.getToolBar());
            if (hasParentQuestion) {
                section1.addUrl().setName(Lang.as("父问题详情")).setSite("FrmQuestionManager.modify").putParam("id", current.getString("parent_id_"));
            } else {
                section1.addUrl().setName(Lang.as("子问题列表")).setSite("FrmQuestionManager.childQuestion").putParam("parentId", current.getString("UID_"));
            }
            UIFormVertical form = page.createForm();
            form.addGroup(Lang.as("基本信息"));
            form.setRecord(current);
            // The question type is read-only here and can only be chosen when the question is
            // created.
            new OptionField(form, Lang.as("问题类型"), "question_type_").copyValues(QuestionEntity.QuestionTypeEnum.values()).setReadonly(true).setRequired(true).setShowStar(true);
            new TextAreaField(form, Lang.as("问题"), "question_").setRequired(true).setShowStar(true);
            new OptionField(form, Lang.as("使用状态"), "used_").copyValues(UsedEnum.values()).setRequired(true).setShowStar(true);
            new StringField(form, Lang.as("帐套代码"), "corp_no_").setReadonly(true);
            new StringField(form, Lang.as("帐套名称"), "corp_name_").setReadonly(true);
            new StringField(form, Lang.as("答案id"), "answer_id_").setReadonly(true);
            new DoubleField(form, Lang.as("最低相关性"), "lowest_relevance_");
            new BooleanField(form, Lang.as("一问多答"), "multi_answer_").setReadonly(true);
            var footer = page.getFooter();
            // The save button submits the form with the operation name "modify", which
            // form.readAll returns further down.
            footer.addButton(Lang.as("保存"), String.format("javascript:submitForm('%s','modify')", form.getId()));

            if (!hasParentQuestion) {
                // Both footer URLs carry the question's uid. The child-question URL also carries
                // the question type and corp code, which appendChildQuestion copies into the new
                // child as read-only values.
                var appendAnswerUrl = UrlRecord.builder("FrmQuestionManager.appendAnswer")
                        .put("questionId", uid)
                        .build()
                        .getUrl();
                footer.addButton(Lang.as("增加答案"), appendAnswerUrl);

                var appendChildQuestionUrl = UrlRecord.builder("FrmQuestionManager.appendChildQuestion")
                        .put("questionId", uid)
                        .put("questionType", current.getString("question_type_"))
                        .put("corpNo", current.getString("corp_no_"))
                        .build()
                        .getUrl();
                footer.addButton(Lang.as("增加子问题"), appendChildQuestionUrl);
            }

            var commandMap = aiDefaultCommand.getCommandMap();
            // The grid is fed from the same download result whose head row is the question shown
            // above, and its columns read the answer fields of each row.
            var grid = page.createGrid(page.getContent(), svr1.dataOut());
            var it = new ItField(grid);
            var col0 = new StringField(grid, Lang.as("答案ID"), "UID_", 3);
            col0.setAlign("center");
            var col2 = new RadioField(grid, Lang.as("答案类型"), "answer_type_", 4).add(AnswerEntity.AnswerTypeEnum.values());
            col2.setAlign("center");
            var col3 = new StringField(grid, Lang.as("指令"), "command_class_", 4);
            // Each cell prints the label mapped to the row's command class. When the class is not
            // in the map, getOrDefault falls back to printing the raw class name.
            col3.createText((ds, html) -> {
                var commandClass = ds.getString("command_class_");
                html.println(commandMap.getOrDefault(commandClass, commandClass));
            });
            var col1 = new StringField(grid, Lang.as("参数"), "answer_", 20);
            var col5 = new StringField(grid, Lang.as("权重"), "weight_", 2);
            col5.setAlign("center");
            var col6 = new RadioField(grid, Lang.as("状态"), "used_", 5).add(UsedEnum.values());
            col6.setAlign("center");
            var operaField = new OperaField(grid, Lang.as("操作"), 4);
            operaField.setShortName("");
            operaField.setValue(Lang.as("内容"));
            // Each row links to the answer editor with its UID_ and passes sourcePage set to this
            // page.
            operaField.createUrl((record, url) -> {
                url.setSite("FrmAnswerManager.modify")
                        .putParam("id", record.getString("UID_"))
                        .putParam("sourcePage", "FrmQuestionManager.modify");
            });

            if (this.getClient().isPhone()) {
                grid.addLine().addItem(it, col0, operaField);
                grid.addLine().addItem(col1, col2).setTable(true);
                grid.addLine().addItem(col3).setTable(true);
                grid.addLine().addItem(col5, col6).setTable(true);
            }

            // readAll runs only after every form field is declared and the record is bound, and it
            // returns the operation name from the submit button.
            var opera = form.readAll();
            if ("modify".equals(opera)) {
                var modfiySvr = AdminServices.SvrQuestion.modify.callLocal(this, form.current());
                // The lambda stores a failure message in the buffer. Only when the call succeeds
                // does the success text get stored instead.
                if (!modfiySvr.isFail(msg -> buff.setValue("msg", msg))) {
                    buff.setValue("msg", Lang.as("保存成功"));
                }
                // The redirect happens whether or not the save succeeded. The reloaded page
                // fetches the question again and shows the stored message.
                return new RedirectPage(this).setUrl("FrmQuestionManager.modify").put("id", uid);
            }

            String msg = buff.getString("msg");
            if (!Utils.isEmpty(msg)) {
                buff.setValue("msg", "");
                page.setMessage(msg);
            }
        }
        return page;
    }

    /**
     * Shows a blank form for a new top-level question and saves it through SvrQuestion.append. On
     * success it redirects to modify for the newly created UID_.
     */
    public IPage append() throws Exception {
        UICustomPage page = new UICustomPage(this);
        UIHeader header = page.getHeader();
        header.setPageTitle(Lang.as("增加"));
        page.addScriptCode(html -> html.println("$('#lowest_relevance_').closest('div').find('span').text('%');"));
        // The buffer name matches modify's, so the "增加成功" message stored below appears on the page
        // this method redirects to.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmQuestionManager.modify")) {
            UIFormVertical form = page.createForm();
            // The defaults are the current corp code and type 公开. They are set on the form's
            // current row before its fields are declared and before readAll runs.
            form.current().setValue("corp_no_", this.getCorpNo());
            form.current().setValue("question_type_", QuestionEntity.QuestionTypeEnum.公开);
            new OptionField(form, Lang.as("问题类型"), "question_type_").copyValues(QuestionEntity.QuestionTypeEnum.values()).setRequired(true).setShowStar(true);
            new TextAreaField(form, Lang.as("问题"), "question_").setRequired(true).setShowStar(true);
            new DoubleField(form, Lang.as("最低相关性"), "lowest_relevance_");
            new StringField(form, Lang.as("公司别"), "corp_no_").setRequired(true).setShowStar(true);

            var footer = page.getFooter();
            footer.addButton(Lang.as("保存"), String.format("javascript:submitForm('%s','append')", form.getId()));

            var opera = form.readAll();
            if ("append".equals(opera)) {
                // A failed append keeps the user on this form with the error message and the
                // values already entered.
                var svr = AdminServices.SvrQuestion.append.callLocal(this, form.current());
                if (svr.isFail(page::setMessage)) {
                    return page;
                }
                buff.setValue("msg", Lang.as("增加成功"));
                // The new question's key is read from the service output and passed as the id
                // parameter.
                return new RedirectPage(this).setUrl("FrmQuestionManager.modify").put("id", svr.dataOut().getString("UID_"));
            }
            return page;
        }
    }

    /**
     * Lists answers filtered by text, type and usage state. Each row's "选择" link calls
     * updateAnswer with the question id captured here and that answer's UID_.
     */
    public IPage selectAnswer() {
        UICustomPage page = new UICustomPage(this);
        UIHeader header = page.getHeader();
        header.addLeftMenu("FrmQuestionManager.modify", Lang.as("内容"));
        header.setPageTitle(Lang.as("添加"));
        UIToolbar toolbar = page.getToolBar(this);
        UISheetHelp section = new UISheetHelp(toolbar);
        section.addLine(Lang.as("操作提示"));
        UISheetUrl section1 = new UISheetUrl(toolbar);
        section1.addUrl().setName(Lang.as("相关操作")).setSite("#");

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmQuestionManager.selectAnswer")) {
            // The question id is read before the grid is built, because every row link below
            // embeds it.
            var questionId = page.getValue(buff, "questionId");

            VuiForm search = new VuiForm(page.getContent());
            search.buffer(buff).dataRow(new DataRow()).strict(false);
            search.templateId(this.getClass().getSimpleName() + "_selectAnswer_search");
            var formStyle = search.defaultStyle();
            search.addBlock(new SsrFormStyleExtends().getCustomSearchButton(formStyle.getString(Lang.as("答案"), "answer_")));
            // The option map is built from the enum, keyed by ordinal as a string and valued by
            // constant name. For example, a constant with ordinal 2 gives the key "2". Lang.get
            // then supplies the translated labels.
            Map<String, String> answerTypeEnumMap = new LinkedHashMap<>();
            for (AnswerEntity.AnswerTypeEnum item : AnswerEntity.AnswerTypeEnum.values()) {
                answerTypeEnumMap.put(String.valueOf(item.ordinal()), item.name());
            }
            var answerMap = Lang.get(AnswerEntity.AnswerTypeEnum.class, answerTypeEnumMap);
            var answerTypeMap = new LinkedHashMap<String, String>();
            // LinkedHashMap keeps insertion order, so the "请选择" entry with the empty key is listed
            // before the translated types.
            answerTypeMap.put("", Lang.as("请选择"));
            answerTypeMap.putAll(answerMap);
            search.addBlock(formStyle.getString(Lang.as("答案类型"), "answer_type_").toMap(answerTypeMap));
            search.addBlock(formStyle.getNumber(Lang.as("使用状态"), "used_").toList(UsedEnum.values()));
            // The usage state defaults to 使用中 before readAll, the same way as in execute.
            search.dataRow().setValue("used_", UsedEnum.使用中.ordinal());
            search.loadConfig(this);
            search.readAll(this.getRequest(), "submit");
            var svr = AdminServices.SvrAnswer.search.callLocal(this, search.dataRow());
            if (svr.isFail(page::setMessage)) {
                return page;
            }

            var grid = page.createGrid(page.getContent(), svr.dataOut());
            var it = new ItField(grid);
            var col2 = new RadioField(grid, Lang.as("答案类型"), "answer_type_", 4).add(AnswerEntity.AnswerTypeEnum.values());
            col2.setAlign("center");
            var col3 = new StringField(grid, Lang.as("指令"), "command_class_", 6);
            var col1 = new StringField(grid, Lang.as("参数"), "answer_", 8);
            var col5 = new StringField(grid, Lang.as("权重"), "weight_", 2);
            col5.setAlign("center");
            var operaField = new OperaField(grid, Lang.as("操作"), 4);
            operaField.setShortName("");
            operaField.setValue(Lang.as("选择"));
            operaField.createUrl((record, url) -> {
                url.setSite("FrmQuestionManager.updateAnswer")
                        .putParam("questionId", questionId)
                        .putParam("answerId", record.getString("UID_"));
            });

            if (this.getClient().isPhone()) {
                grid.addLine().addItem(it, col3, operaField);
                grid.addLine().addItem(col2, col5).setTable(true);
                grid.addLine().addItem(col1).setTable(true);
            }

            return page;
        }
    }

    // The chosen answer becomes the question's answer; the question page shows the outcome.
    public IPage updateAnswer() {
        // The buffer name is modify's, so the outcome message is shown on the page this method
        // redirects to.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmQuestionManager.modify")) {
            String questionId = getRequest().getParameter("questionId");
            // The full question record is downloaded and only its answer_id_ is changed.
            // SvrQuestion.modify therefore receives every other field as it was stored.
            var svr = AdminServices.SvrQuestion.download.callLocal(this, DataRow.of("UID_", questionId));
            // If the download fails, its message is stored and the modify call is skipped
            // entirely.
            if (!svr.isFail(msg -> buff.setValue("msg", msg))) {
                DataRow question = svr.dataOut().head();
                question.setValue("answer_id_", getRequest().getParameter("answerId"));
                var modifySvr = AdminServices.SvrQuestion.modify.callLocal(this, question);
                if (!modifySvr.isFail(msg -> buff.setValue("msg", msg))) {
                    buff.setValue("msg", Lang.as("保存成功"));
                }
            }
            // The redirect to the question's modify page happens in every case, whether both calls
            // succeeded or one of them failed.
            return new RedirectPage(this).setUrl("FrmQuestionManager.modify").put("id", questionId);
        }
    }

    /**
     * Shows a form for adding an answer to the question given by questionId, with weight 0 and
     * type 指令 as defaults. It saves through SvrAnswer.append and then redirects to modify.
     */
    public IPage appendAnswer() {
        UICustomPage page = new UICustomPage(this);
        UIHeader header = page.getHeader();
        header.addLeftMenu("FrmQuestionManager.modify", Lang.as("内容"));
        header.setPageTitle(Lang.as("增加"));
        UIToolbar toolbar = page.getToolBar(this);
        UISheetHelp section = new UISheetHelp(toolbar);
        section.addLine(Lang.as("操作提示"));
        UISheetUrl section1 = new UISheetUrl(toolbar);
        section1.addUrl().setName(Lang.as("相关操作")).setSite("#");

        // Sharing modify's buffer name lets the "增加成功!" message stored after saving appear on the
        // modify page.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmQuestionManager.modify")) {
            var questionId = page.getValue(buff, "questionId");
            Map<String, String> commandMap = aiDefaultCommand.getCommandMap();

            UIFormVertical form = page.createForm();
            form.setCssClass("modify");
            // The action and id both point at this method, so the submit posts back here and
            // submitForm can locate the form by its id.
            form.setAction("FrmQuestionManager.appendAnswer");
            form.setId("FrmQuestionManager.appendAnswer");
            // The question key goes into a hidden field, so it travels with the submitted form and
            // links the new answer to its question.
            form.current().setValue("question_id_", questionId);
            form.current().setValue("weight_", 0);
            form.current().setValue("answer_type_", AnswerEntity.AnswerTypeEnum.指令);

            new StringField(form, Lang.as("问题id"), "question_id_").setHidden(true);
            new OptionField(form, Lang.as("答案类型"), "answer_type_").copyValues(AnswerEntity.AnswerTypeEnum.values());

            // The command dropdown is filled from the same command map that modify uses to label
            // its grid.
            new OptionField(form, Lang.as("指令"), "command_class_").copyValues(commandMap);
            new StringField(form, Lang.as("权重"), "weight_").setRequired(true).setShowStar(true);

            var footer = page.getFooter();
            footer.addButton(Lang.as("保存"), String.format("javascript:submitForm('%s','append')", form.getId()));

            var opera = form.readAll();
            if ("append".equals(opera)) {
                var svr = AdminServices.SvrAnswer.append.callLocal(this, form.current());
                if (svr.isFail(page::setMessage)) {
                    return page;
                }
                // The message is stored only after a successful append. A failure stays on this
                // form with the error shown instead.
                buff.setValue("msg", Lang.as("增加成功!"));

                return new RedirectPage(this, "FrmQuestionManager.modify");
            }
            return page;
        }
    }

    /**
     * Loads one answer by answerId and binds it to a form. Type and command are read-only, while
     * parameter, weight and usage state can be edited. A "modify" submit saves through
     * SvrAnswer.modify and redirects back to this page.
     */
    public IPage modifyAnswer() {
        UICustomPage page = new UICustomPage(this);
        UIHeader header = page.getHeader();
        header.addLeftMenu("FrmQuestionManager.modify", Lang.as("内容"));
        header.setPageTitle(Lang.as("修改"));
        // This buffer is private to this page, and no message is written to it here.
        try (MemoryBuffer buffer = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmQuestionManager.modifyAnswer")) {
            String answerId = page.getValue(buffer, "answerId");
            var svr = AdminServices.SvrAnswer.download.callLocal(this, DataRow.of("UID_", answerId));
            if (svr.isFail(page::setMessage)) {
                return page;
            }
            DataRow current = svr.dataOut().head();

            UIFormVertical form = page.createForm();
            form.addGroup(Lang.as("基本信息"));
            // The 通用 type is written to the form's row before setRecord binds the downloaded
            // answer below.
            form.current().setValue("answer_type_", AnswerEntity.AnswerTypeEnum.通用);
            Map<String, String> commandMap = aiDefaultCommand.getCommandMap();

            // The hidden UID_ field carries the answer's key in the submitted form.
            new StringField(form, Lang.as("答案id"), "UID_").setHidden(true);
            new OptionField(form, Lang.as("答案类型"), "answer_type_").copyValues(AnswerEntity.AnswerTypeEnum.values()).setReadonly(true).setRequired(true).setShowStar(true);

            new OptionField(form, Lang.as("指令"), "command_class_").copyValues(commandMap).setReadonly(true);
            new TextAreaField(form, Lang.as("参数"), "answer_").setRequired(true).setShowStar(true);
            new StringField(form, Lang.as("权重"), "weight_").setRequired(true).setShowStar(true);
            new OptionField(form, Lang.as("使用状态"), "used_").copyValues(UsedEnum.values()).setRequired(true).setShowStar(true);

            // The record is bound after all fields are declared and before readAll, so the fields
            // show the stored answer values.
            form.setRecord(current);
            var footer = page.getFooter();
            footer.addButton(Lang.as("保存"), String.format("javascript:submitForm('%s','modify')", form.getId()));

            var opera = form.readAll();
            if ("modify".equals(opera)) {
                var modfiySvr = AdminServices.SvrAnswer.modify.callLocal(this, form.current());
                // A failed save returns this page with the error. A successful one redirects here
                // so the answer is shown freshly loaded.
                if (modfiySvr.isFail(page::setMessage)) {
                    return page;
                }
                return new RedirectPage(this, "FrmQuestionManager.modifyAnswer");
            }

            return page;
        }
    }

    /**
     * Uses the same filters and SvrQuestion.search call as execute, but always shows the corp
     * column. Each row links to statisticsComments and passes the question's id, text,
     * multi_answer_ flag and answer_id_.
     */
    public IPage statisticsQuestion() {
        UICustomPage page = new UICustomPage(this);
        UIHeader header = page.getHeader();
        header.setPageTitle(Lang.as("用户评价问题汇总"));
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmQuestionManager.statisticsQuestion")) {

            VuiForm search = new VuiForm(page.getContent());
            search.buffer(buff).dataRow(new DataRow()).strict(false);
            int display = ViewDisplay.默认隐藏.ordinal();
            search.templateId(this.getClass().getSimpleName() + "_statisticsQuestion_search");
            if (!this.isPhone()) {
                display = ViewDisplay.选择显示.ordinal();
                search.templateId(this.getClass().getSimpleName() + "_statisticsQuestion_search_pc");
            }
            // 创建默认样式供字段引用
            var formStyle = search.defaultStyle();
            search.addBlock(new SsrFormStyleExtends().getCustomSearchButton(formStyle.getString(Lang.as("问题"), "question_")));
            search.addBlock(formStyle.getNumber(Lang.as("问题类型"), "question_type_").toList(QuestionEntity.QuestionTypeEnum.values()));
            search.dataRow().setValue("question_type_", "0");
            search.addBlock(formStyle.getNumber(Lang.as("使用状态"), "used_").toList(UsedEnum.values()));
            search.dataRow().setValue("used_", UsedEnum.使用中.ordinal());
            search.addBlock(formStyle.getString(Lang.as("帐套代码"), "corp_no_")).display(display);
            search.loadConfig(this);
            search.readAll(this.getRequest(), "submit");

            var svr = AdminServices.SvrQuestion.search.callLocal(this, search.dataRow());
            if (svr.isFail(page::setMessage)) {
                return page;
            }
            var dataOut = svr.dataOut();

            var grid = page.createGrid(page.getContent(), dataOut);
            var it = new ItField(grid);
            AbstractField col1 = new StringField(grid, Lang.as("帐套"), "corp_name_", 4);
            var col6 = new StringField(grid, Lang.as("问题ID"), "UID_", 6);
            var col3 = new StringField(grid, Lang.as("问题"), "question_", 20);
            var col5 = new OperaField(grid, Lang.as("操作"), 3);
            // The question text is sent along in the link, because statisticsComments prints it
            // without looking the question up again.
            col5.createUrl((record, url) -> {
                url.setSite("FrmQuestionManager.statisticsComments")
                        .putParam("id", record.getString("UID_"))
                        .putParam("question", record.getString("question_"))
                        .putParam("multiAnswer", record.getString("multi_answer_"))
                        .putParam("answerId", record.getString("answer_id_"));
            });

            if (this.isPhone()) {
                col5.setShortName("");
                grid.addLine().addItem(it, col5);
                grid.addLine().addItem(col1).setTable(true);
                grid.addLine().addItem(col6).setTable(true);
                grid.addLine().addItem(col3).setTable(true);
            }

            var msg = buff.getString("msg");
            if (!Utils.isEmpty(msg)) {
                buff.setValue("msg", "");
                page.setMessage(msg);
            }
            return page;
        }
    }

    /**
     * Sends the question id, answer id and multi-answer flag to the remote comments API, then
     * lists the returned rows with their answer, weight, upvote and downvote columns. A failed
     * call returns the page with only the message.
     */
    public IPage statisticsComments() {
        UICustomPage page = new UICustomPage(this);
        UIHeader header = page.getHeader();
        header.setPageTitle(Lang.as("用户评价报表"));
        header.addLeftMenu("FrmQuestionManager.statisticsQuestion", Lang.as("用户评价问题汇总"));
        try (MemoryBuffer buffer = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmQuestionManager.statisticsComments")) {
            // All four values come through this page's buffer from the link built in
            // statisticsQuestion.
            var questionId = page.getValue(buffer, "id");
            var question = page.getValue(buffer, "question");
            var multiAnswer = page.getValue(buffer, "multiAnswer");
            var answerId = page.getValue(buffer, "answerId");
            // DataRow.of takes alternating field names and values, and toDataSet wraps them into
            // the one-row input the API call expects.
            DataSet dataOut = CspServer.target(ApiComments.class)
                    .statisticsComments(this, DataRow.of(
                            "question_id_", questionId,
                            "answer_id_", answerId,
                            "multi_answer_", multiAnswer
                    ).toDataSet());

            if (dataOut.isFail()) {
                return page.setMessage(dataOut.message());
            }

            var grid = page.createGrid(page.getContent(), dataOut);
            var it = new ItField(grid);
            var col1 = new StringField(grid, Lang.as("问题"), "question_id_", 10);
            // The question text comes from the request and is printed with html.print, so it is
            // escaped first. The lambda ignores the row, so every row shows the same question text
            // rather than its own question_id_.
            col1.createText((ds, html) -> html.print(escapeHtml(question)));
            var col2 = new StringField(grid, Lang.as("答案ID"), "UID_", 8);
            var col6 = new StringField(grid, Lang.as("答案"), "answer_", 10);
            var col3 = new StringField(grid, Lang.as("权重"), "weight_", 2).setAlign("center");
            var col4 = new StringField(grid, Lang.as("点赞数"), "upvote", 2).setAlign("center");
            var col5 = new StringField(grid, Lang.as("点踩数"), "downvote", 2).setAlign("center");
            if (isPhone()) {
                grid.addLine().addItem(it, col2);
                grid.addLine().addItem(col1).setTable(true);
                grid.addLine().addItem(col6).setTable(true);
                grid.addLine().addItem(col3, col4, col5).setTable(true);
            }

            return page;
        }
    }

    // 增加子问题
    public IPage appendChildQuestion() {
        // Shows a form for a child question whose type, parent id and corp code come from the URL
        // built in modify. Those fields are read-only, so the child inherits them. On success it
        // redirects to modify for the new child.
        UICustomPage page = new UICustomPage(this);
        page.getHeader().setPageTitle(Lang.as("增加子问题"));
        page.addScriptCode(html -> html.println("$('#lowest_relevance_').closest('div').find('span').text('%');"));
        // This buffer has its own name, different from the one modify reads its message from.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmQuestionManager.appendChildQuestion")) {
            var questionId = page.getValue(buff, "questionId");
            var corpNo = page.getValue(buff, "corpNo");
            var questionType = page.getValue(buff, "questionType");

            UIFormVertical form = page.createForm();
            form.current().setValue("question_type_", questionType);
            form.current().setValue("parent_id_", questionId);
            form.current().setValue("corp_no_", corpNo);
            new OptionField(form, Lang.as("问题类型"), "question_type_").copyValues(QuestionEntity.QuestionTypeEnum.values()).setRequired(true).setShowStar(true).setReadonly(true);
            new TextAreaField(form, Lang.as("问题"), "question_").setRequired(true).setShowStar(true);
            new DoubleField(form, Lang.as("最低相关性"), "lowest_relevance_");
            new StringField(form, Lang.as("公司别"), "corp_no_").setRequired(true).setShowStar(true).setReadonly(true);

            var footer = page.getFooter();
            footer.addButton(Lang.as("保存"), String.format("javascript:submitForm('%s','append')", form.getId()));

            var opera = form.readAll();
            if ("append".equals(opera)) {
                // This is the same append service that top-level questions use. What makes the
                // record a child is the parent_id_ value already set on the form row.
                var svr = AdminServices.SvrQuestion.append.callLocal(this, form.current());
                if (svr.isFail(page::setMessage)) {
                    return page;
                }
                buff.setValue("msg", Lang.as("增加成功"));
                return new RedirectPage(this).setUrl("FrmQuestionManager.modify").put("id", svr.dataOut().getString("UID_"));
            }
            return page;
        }
    }

    /**
     * Lists the child questions of parentId, fetched through SvrQuestion.searchChildQuestion. Each
     * row links to modify, and the header links back to the parent's modify page.
     */
    public IPage childQuestion() {
        UICustomPage page = new UICustomPage(this);

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmQuestionManager.childQuestion")) {
            var parentId = page.getValue(buff, "parentId");

            UIHeader header = page.getHeader();
            // The back link is built by appending parentId to the URL text directly, without
            // passing it through UrlRecord.
            header.addLeftMenu("FrmQuestionManager.modify?id=" + parentId, Lang.as("问题详情"));
            header.setPageTitle(Lang.as("子问题列表"));

            var svr = AdminServices.SvrQuestion.searchChildQuestion.callLocal(this, DataRow.of(
                    "parent_id_", parentId
            ));
            if (svr.isFail(page::setMessage)) {
                return page;
            }

            var dataOut = svr.dataOut();
            var grid = page.createGrid(page.getContent(), dataOut);
            var it = new ItField(grid);
            var col1 = new StringField(grid, Lang.as("问题ID"), "UID_", 6);
            var col2 = new StringField(grid, Lang.as("问题"), "question_", 20);
            var col3 = new OperaField(grid, Lang.as("操作"), 3);
            // Each child row opens modify for that child. There, the present parent_id_ turns the
            // toolbar link into a link back to the parent.
            col3.createUrl((record, url) -> {
                url.setSite("FrmQuestionManager.modify").putParam("id", record.getString("UID_"));
            });

            if (this.isPhone()) {
                col3.setShortName("");
                grid.addLine().addItem(it, col3);
                grid.addLine().addItem(col1).setTable(true);
                grid.addLine().addItem(col2).setTable(true);
            }

            // This message display works like the one in execute: any pending text is shown once
            // and then cleared.
            var msg = buff.getString("msg");
            if (!Utils.isEmpty(msg)) {
                buff.setValue("msg", "");
                page.setMessage(msg);
            }
            return page;
        }
    }

    /**
     * Escapes the five HTML-special characters. For example, "a<b & 'c'" becomes "a&lt;b &amp;
     * &#39;c&#39;". A null input returns null, not an empty string. '&' is replaced too, so text
     * that is already escaped gets escaped again ("&lt;" becomes "&amp;lt;"). Call it only on raw
     * text.
     */
    private static String escapeHtml(String text) {
        if (text == null) {
            return null;
        }
        // The builder starts sized to the input length and grows as five- or six-character
        // entities replace single characters.
        StringBuilder sb = new StringBuilder(text.length());
        for (char ch : text.toCharArray()) {
            switch (ch) {
            case '&' -> sb.append("&amp;");
            case '<' -> sb.append("&lt;");
            case '>' -> sb.append("&gt;");
            case '"' -> sb.append("&quot;");
            case '\'' -> sb.append("&#39;");
            default -> sb.append(ch);
            }
        }
        return sb.toString();
    }

    @Override
    public String _call(String funcCode) throws Exception {
        // Method dispatch is left to the base class's default handling.
        return super.callDefault(funcCode);
    }
}
