/*
 * Runs a back-office workflow for questions that were answered later, after they were first asked.
 * The list page loads every record through the later-response API and links each row to its detail
 * page. The detail page shows the record and its candidate answers, and posts one checked answer
 * to laterResponse, which sends it to the asker's account set. Other pages add a question, add an
 * answer or edit an answer, then redirect back. Pages pass status text to each other by writing
 * "msg" into the per-user MemoryBuffer of the page they redirect to. That page then shows the text
 * once and clears it.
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
import cn.cerc.ui.fields.AbstractField;
import cn.cerc.ui.fields.DateTimeField;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.OperaField;
import cn.cerc.ui.fields.OptionField;
import cn.cerc.ui.fields.RadioField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.fields.TextAreaField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.vcl.UIForm;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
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
import site.diteng.common.sign.AdminServices;
import site.diteng.csp.api.ApiLaterResponse;
import site.diteng.csp.api.CspServer;

/**
 * Prototype scope gives each request its own form instance, so request-bound calls such as
 * getRequest and getUserCode refer to the current request. Access requires the
 * platform.document.manage permission.
 */
@Component
@Webform(module = "McMenus", name = "事后回复管理", group = MenuGroupEnum.日常操作)
@Description("事后回复管理")
@Permission("platform.document.manage")
@Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
@LastModified(name = "王小明", date = "2023-01-25")
public class FrmLaterResponseManage extends CustomForm {

    /**
     * Supplies a map from command class names to display labels. modify uses it to render the
     * command column, and appendAnswer and modifyAnswer use it as option lists.
     */
    @Autowired
    private AiDefaultCommand aiDefaultCommand;

    /**
     * Builds the list page, with one grid row per later-response record returned by search.
     */
    @Override
    public IPage execute() throws Exception {

        UICustomPage page = new UICustomPage(this);
        UIToolbar toolBar = page.getToolBar();
        UISheetUrl section = new UISheetUrl(toolBar);
        section.addUrl().setName(Lang.as("事后回复管理")).setSite("FrmLaterResponseManage");

        // 缓存
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(),
                "FrmLaterResponseManage")) {

            // search receives an empty DataSet, so no filter is applied. On failure the page is
            // returned with only the service message and no grid.
            DataSet dataOut = CspServer.target(ApiLaterResponse.class).search(this, new DataSet());
            if (dataOut.isFail()) {
                return page.setMessage(dataOut.message());
            }

            DataGrid grid = page.createGrid(page.getContent(), dataOut);

            ItField it = new ItField(grid);

            AbstractField questinId = new StringField(grid, Lang.as("问题ID"), "question_id_", 3);

            AbstractField userQuestion = new StringField(grid, Lang.as("用户问题"), "user_question_", 20);

            AbstractField corpName_ = new StringField(grid, Lang.as("提问账套"), "corp_name_", 3);

            AbstractField corpNo_ = new StringField(grid, Lang.as("账套代码"), "corp_no_", 3);

            AbstractField askerName = new StringField(grid, Lang.as("提问人"), "asker_name_", 3);

            AbstractField createTime = new DateTimeField(grid, Lang.as("提问时间"), "create_time_", 3);

            AbstractField answerId = new StringField(grid, Lang.as("上次回复答案ID"), "answer_id_", 3);

            AbstractField responseTime = new StringField(grid, Lang.as("上次回复时间"), "response_time_", 3);

            // Each row links to the detail page, passing the row's code_ as the "code" parameter
            // that modify reads.
            AbstractField opera = new OperaField(grid, Lang.as("操作"), 3).createUrl(((record, url) -> {
                url.setSite("FrmLaterResponseManage.modify").putParam("code", record.getString("code_"));
            }));

            // Only phone clients get the columns grouped into stacked lines here, with the row
            // number and question ID on the first line.
            if (isPhone()) {
                grid.addLine().addItem(it, questinId);
                grid.addLine().addItem(userQuestion).setTable(true);
                grid.addLine().addItem(corpName_, corpNo_).setTable(true);
                grid.addLine().addItem(askerName, createTime).setTable(true);
                grid.addLine().addItem(answerId, responseTime).setTable(true);
                grid.addLine().addItem(opera).setTable(true);
            }

            // Shows a message left by modify's error redirects, then blanks it so it appears only
            // once.
            String msg = buff.getString("msg");
            if (!Utils.isEmpty(msg)) {
                buff.setValue("msg", "");
                page.setMessage(msg);
            }
        }
        return page;
    }

    /**
     * Detail page, which redirects back to the list with a message when the code is missing, the
     * lookup fails or no record is found.
     */
    public IPage modify() throws Exception {

        UICustomPage page = new UICustomPage(this);
        UIHeader header = page.getHeader();
        // The back link appears only when the caller passes sourcePage.
        String sourcePage = this.getRequest().getParameter("sourcePage");
        if (Utils.isNotEmpty(sourcePage)) {
            header.addLeftMenu(sourcePage, Lang.as("返回"));
        }
        // 标题
        header.setPageTitle(Lang.as("内容"));

        // 缓存
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(),
                "FrmLaterResponseManage.modify")) {

            // buff1 is the list page's buffer, so every early-return error below is written there
            // and shown by execute after the redirect. buff is this page's own buffer, used for
            // the code and for messages on this page.
            try (MemoryBuffer buff1 = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(),
                    "FrmLaterResponseManage")) {

                String code = page.getValue(buff, "code");
                if (Utils.isEmpty(code)) {
                    buff1.setValue("msg", Lang.as("事后回复代码不能为空"));
                    return new RedirectPage(this, "FrmLaterResponseManage");
                }

                // The download request is a single-row DataSet keyed by code_.
                DataSet dataOut = CspServer.target(ApiLaterResponse.class)
                        .download(this, DataRow.of("code_", code).toDataSet());
                if (dataOut.isFail()) {
                    buff1.setValue("msg", String.format(Lang.as("查询事后回复详情失败, %s"), dataOut.message()));
                    return new RedirectPage(this, "FrmLaterResponseManage");
                }
                // The head row holds the later-response record. A successful call whose head has
                // an empty code_ is still treated as not found.
                DataRow source = dataOut.head();
                if (Utils.isEmpty(source.getString("code_"))) {
                    buff1.setValue("msg", String.format(Lang.as("未查询到代码为%s的事后回复记录"), code));
                    return new RedirectPage(this, "FrmLaterResponseManage");
                }
                // Kept so the add-answer button can pass the question this record points to.
                String questionId = source.getString("question_id_");

                // 表单
                UIFormVertical form = page.createForm();

                form.addGroup(Lang.as("基本信息"));
                // The read-only fields below display values from the head row set here.
                form.setRecord(source);

                new TextAreaField(form, Lang.as("用户问题"), "user_question_").setRequired(true).setReadonly(true);

                new TextAreaField(form, Lang.as("指向问题"), "question_").setRequired(true).setReadonly(true);

                new StringField(form, Lang.as("问题ID"), "question_id_").setReadonly(true);

                new StringField(form, Lang.as("提问人"), "asker_name_").setReadonly(true);

                new StringField(form, Lang.as("提问账套"), "corp_name_").setReadonly(true);

                new StringField(form, Lang.as("帐套代码"), "corp_no_").setReadonly(true);

                new StringField(form, Lang.as("提问时间"), "create_time_").setReadonly(true);

                new StringField(form, Lang.as("上次回复答案ID"), "answer_id_").setReadonly(true);

                new StringField(form, Lang.as("上次回复时间"), "response_time_").setReadonly(true);

                Map<String, String> map = aiDefaultCommand.getCommandMap();

                UIForm uiform = new UIForm(page.getContent());
                uiform.setId("uiform");
                // The reply form sends code and the asker's corp_no_ as query parameters.
                // laterResponse reads both from the request rather than from a buffer.
                uiform.setAction(String.format("FrmLaterResponseManage.laterResponse?code=%s&toCorpNo=%s", code,
                        source.getString("corp_no_")));

                // The grid uses the same download result as the form. The form shows the head,
                // while the grid's rows are the candidate answers, each identified by UID_.
                DataGrid grid = page.createGrid(uiform, dataOut);

                // Every row gets a checkbox with the same name, checkBoxName, and its own UID_ as
                // the value. The browser therefore submits all checked UIDs under one name, and
                // laterResponse reads them with getParameterValues.
                StringField fdSelect = new StringField(grid, Lang.as("选择"), "checkbox", 3);
                fdSelect.setAlign("center").setShortName("").createText((ds, html) -> {
                    html.print("<input type='checkbox' id='checkBoxName' name='checkBoxName' value='%s'/>",
                            ds.getString("UID_"));
                });

                ItField it = new ItField(grid);

                StringField col0 = new StringField(grid, Lang.as("答案ID"), "UID_", 3);
                col0.setAlign("center");

                RadioField col2 = new RadioField(grid, Lang.as("答案类型"), "answer_type_", 4)
                        .add(AnswerEntity.AnswerTypeEnum.values());
                col2.setAlign("center");

                StringField col3 = new StringField(grid, Lang.as("指令"), "command_class_", 4);
                // Falls back to the raw class name when the map has no label. For example, a class
                // missing from the map is printed unchanged.
                col3.createText((record, html) -> {
                    String commandClass = record.getString("command_class_");
                    html.println(map.getOrDefault(commandClass, commandClass));
                });

                StringField col1 = new StringField(grid, Lang.as("参数"), "answer_", 20);

                StringField col5 = new StringField(grid, Lang.as("权重"), "weight_", 2);
                col5.setAlign("center");

                RadioField col6 = new RadioField(grid, Lang.as("状态"), "used_", 5).add(UsedEnum.values());
                col6.setAlign("center");

                OperaField operaField = new OperaField(grid, Lang.as("操作"), 4);
                operaField.setShortName("");
                operaField.setValue(Lang.as("内容"));
                operaField.createUrl((record, url) -> {
                    url.setSite("FrmAnswerManager.modify").putParam("id", record.getString("UID_")).putParam(
                            "sourcePage", "FrmLaterResponseManage.modify");
                });

                // 回复 submits the answer grid's form, so the checked boxes go to laterResponse.
                page.getFooter().addButton(Lang.as("回复"), String.format("javascript:submitForm('%s')", uiform.getId()));

                // The question ID goes to appendAnswer as the questionId parameter.
                String appendAnswerUrl = UrlRecord
                        .builder("FrmLaterResponseManage.appendAnswer")
                        .put("questionId", questionId)
                        .build()
                        .getUrl();

                page.getFooter().addButton(Lang.as("增加答案"), appendAnswerUrl);

                if (this.getClient().isPhone()) {
                    grid.addLine().addItem(fdSelect, it, col0, operaField);
                    grid.addLine().addItem(col1, col2).setTable(true);
                    grid.addLine().addItem(col3).setTable(true);
                    grid.addLine().addItem(col5, col6).setTable(true);
                }

                // readAll returns the submitted operation name. A "modify" submit saves the form's
                // record through SvrQuestion.modify, stores either the failure text or a success
                // text in this page's buffer, and redirects. Any other request only shows and
                // clears a pending message, such as one written by laterResponse or appendAnswer.
                String opera = form.readAll();
                if ("modify".equals(opera)) {
                    ServiceSign modfiySvr = AdminServices.SvrQuestion.modify.callLocal(this, form.current());
                    // isFail passes the failure message to the callback, which stores it in the
                    // buffer. The success text is written only when the call did not fail.
                    if (!modfiySvr.isFail(msg -> buff.setValue("msg", msg))) {
                        buff.setValue("msg", Lang.as("保存成功"));
                    }
                    return new RedirectPage(this).setUrl("FrmLaterResponseManage.modify").put("id", "uid");
                } else {
                    String msg = buff.getString("msg");
                    if (!Utils.isEmpty(msg)) {
                        buff.setValue("msg", "");
                        page.setMessage(msg);
                    }
                }
            }
        }
        return page;
    }

    /**
     * Creates a question. corp_no_ defaults to the current account set and question_type_ defaults
     * to 公开, set before the fields so they show as initial values.
     */
    public IPage append() throws Exception {
        UICustomPage page = new UICustomPage(this);
        page.getHeader().setPageTitle(Lang.as("增加"));
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(),
                "FrmQuestionManager.modify")) {
            UIFormVertical form = page.createForm();
            form.current().setValue("corp_no_", this.getCorpNo());
            form.current().setValue("question_type_", QuestionEntity.QuestionTypeEnum.公开);

            new OptionField(form, Lang.as("问题类型"), "question_type_")
                    .copyValues(QuestionEntity.QuestionTypeEnum.values())
                    .setRequired(true).setShowStar(true);

            new TextAreaField(form, Lang.as("问题"), "question_").setRequired(true).setShowStar(true);

            new StringField(form, Lang.as("公司别"), "corp_no_").setRequired(true).setShowStar(true);

            page.getFooter().addButton(Lang.as("保存"), String.format("javascript:submitForm('%s','append')", form.getId()));

            String opera = form.readAll();
            if ("append".equals(opera)) {

                ServiceSign svr = AdminServices.SvrQuestion.append.callLocal(this, form.current());
                // On failure the same form page is returned with the service message and no
                // redirect.
                if (svr.isFail(page::setMessage)) {
                    return page;
                } else {
                    buff.setValue("msg", Lang.as("增加成功"));
                    // 找到新建的ID，跳转到问题的修改页面
                    String id = svr.dataOut().getString("UID_");
                    // The new question's UID_ comes from the service result and is passed as "id"
                    // to FrmQuestionManager.modify.
                    return new RedirectPage(this).setUrl("FrmQuestionManager.modify").put("id", id);
                }
            }
        }
        return page;
    }

    /**
     * Adds an answer to the question given by questionId and returns to the detail page.
     */
    public IPage appendAnswer() {
        UICustomPage page = new UICustomPage(this);
        UIHeader header = page.getHeader();
        header.addLeftMenu("FrmLaterResponseManage.modify", Lang.as("内容"));
        header.setPageTitle(Lang.as("增加"));

        UIToolbar toolbar = page.getToolBar(this);
        UISheetHelp section = new UISheetHelp(toolbar);
        section.addLine(Lang.as("操作提示"));
        UISheetUrl url = new UISheetUrl(toolbar);
        url.addUrl().setName(Lang.as("相关操作")).setSite("#");
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(),
                "FrmLaterResponseManage.modify")) {

            String questionId = page.getValue(buff, "questionId");
            Map<String, String> commandMap = aiDefaultCommand.getCommandMap();
            // AiLaterCommand is removed from the command map here, so it is not offered as a
            // choice in this form's command options.
            commandMap.remove("AiLaterCommand");
            UIFormVertical form = page.createForm();
            form.setCssClass("modify");
            form.setAction("FrmLaterResponseManage.appendAnswer");
            form.setId("FrmLaterResponseManage.appendAnswer");

            // Defaults are weight 0 and answer type 指令. The hidden question_id_ field carries the
            // question into SvrAnswer.append.
            form.current().setValue("question_id_", questionId);
            form.current().setValue("weight_", 0);
            form.current().setValue("answer_type_", AnswerEntity.AnswerTypeEnum.指令);

            new StringField(form, Lang.as("问题id"), "question_id_").setHidden(true);
            new OptionField(form, Lang.as("答案类型"), "answer_type_").copyValues(AnswerEntity.AnswerTypeEnum.values());

            new OptionField(form, Lang.as("指令"), "command_class_").copyValues(commandMap);

            new StringField(form, Lang.as("权重"), "weight_").setRequired(true).setShowStar(true);

            page.getFooter().addButton(Lang.as("保存"), String.format("javascript:submitForm('%s','append')", form.getId()));

            // Only an "append" submit saves. A plain visit returns the empty form, and a failed
            // save returns it with the service message.
            if ("append".equals(form.readAll())) {
                ServiceSign svr = AdminServices.SvrAnswer.append.callLocal(this, form.current());
                if (svr.isFail(page::setMessage)) {
                    return page;
                }
                buff.setValue("msg", Lang.as("增加成功!"));
            } else {
                return page;
            }
        }
        return new RedirectPage(this, "FrmLaterResponseManage.modify");
    }

    /**
     * Edits one answer loaded by answerId. The answer type and command are read-only, so only the
     * answer text, weight and used state can be changed.
     */
    public IPage modifyAnswer() {
        UICustomPage page = new UICustomPage(this);

        UIHeader header = page.getHeader();
        header.addLeftMenu("FrmLaterResponseManage.modify", Lang.as("内容"));
        header.setPageTitle(Lang.as("修改"));

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(),
                "FrmLaterResponseManage.modifyAnswer")) {

            // answerId is passed to SvrAnswer.download keyed by UID_.
            String answerId = page.getValue(buff, "answerId");

            ServiceSign svr = AdminServices.SvrAnswer.download.callLocal(this, DataRow.of("UID_", answerId));
            if (svr.isFail(page::setMessage)) {
                return page;
            }
            // head() of the download result is taken as the answer being edited and is set as
            // the form record below, after the field defaults.
            DataRow source = svr.dataOut().head();

            UIFormVertical form = page.createForm();
            form.addGroup(Lang.as("基本信息"));
            // 答案类型
            form.current().setValue("answer_type_", AnswerEntity.AnswerTypeEnum.通用);
            Map<String, String> commandMap = aiDefaultCommand.getCommandMap();
            new StringField(form, Lang.as("答案id"), "UID_").setHidden(true);
            new OptionField(form, Lang.as("答案类型"), "answer_type_").copyValues(AnswerEntity.AnswerTypeEnum.values())
                    .setReadonly(true).setRequired(true).setShowStar(true);

            new OptionField(form, Lang.as("指令"), "command_class_").copyValues(commandMap).setReadonly(true);

            new TextAreaField(form, Lang.as("参数"), "answer_").setRequired(true).setShowStar(true);
            new StringField(form, Lang.as("权重"), "weight_").setRequired(true).setShowStar(true);
            new OptionField(form, Lang.as("使用状态"), "used_").copyValues(UsedEnum.values()).setRequired(true)
                    .setShowStar(true);
            // 表单数据
            form.setRecord(source);

            page.getFooter().addButton(Lang.as("保存"), String.format("javascript:submitForm('%s','modify')", form.getId()));

            String opera = form.readAll();
            // A successful save redirects to this same page, and a failed save shows the service
            // message on the current form.
            if ("modify".equals(opera)) {
                ServiceSign modfiySvr = AdminServices.SvrAnswer.modify.callLocal(this, form.current());
                if (modfiySvr.isFail(page::setMessage)) {
                    return page;
                } else {
                    return new RedirectPage(this, "FrmLaterResponseManage.modifyAnswer");
                }
            } else {
                return page;
            }
        }
    }

    /**
     * Handles the reply posted from modify. It checks the code, then toCorpNo, then the checked
     * answers, in that order. Each failure writes its text into the detail page's buffer and
     * redirects there.
     */
    public IPage laterResponse() {
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(),
                "FrmLaterResponseManage.modify")) {

            String code = this.getRequest().getParameter("code");

            String toCorpNo = this.getRequest().getParameter("toCorpNo");

            if (Utils.isEmpty(code)) {
                buff.setValue("msg", Lang.as("事后回复代码不能为空"));
                return new RedirectPage(this, "FrmLaterResponseManage.modify");
            }

            if (Utils.isEmpty(toCorpNo)) {
                buff.setValue("msg", Lang.as("提问者账套不能为空"));
                return new RedirectPage(this, "FrmLaterResponseManage.modify");
            }

            // Collects every checked checkbox value, which is an answer UID_.
            String[] answerIds = getRequest().getParameterValues("checkBoxName");
            if (Utils.isEmpty(answerIds)) {
                buff.setValue("msg", Lang.as("请选择答案回复"));
                return new RedirectPage(this, "FrmLaterResponseManage.modify");
            }
            // Exactly one answer must be checked. For example, checking two rows gives a length of
            // 2, so the text "一次只能回复一条答案" is stored and nothing is sent.
            if (answerIds.length != 1) {
                buff.setValue("msg", Lang.as("一次只能回复一条答案"));
                return new RedirectPage(this, "FrmLaterResponseManage.modify");
            }
            String answerId = answerIds[0];

            // Sends code_, answer_id_ and to_corp_no_ to laterAnswer. Either the failure message
            // or "回复成功" is stored, and both outcomes then redirect to the detail page.
            DataSet callLocal = CspServer.target(ApiLaterResponse.class).laterAnswer(this,
                    DataRow.of("code_", code, "answer_id_", answerId, "to_corp_no_", toCorpNo).toDataSet());
            if (callLocal.isFail()) {
                buff.setValue("msg", callLocal.message());
            } else {
                buff.setValue("msg", Lang.as("回复成功"));
            }
        }
        return new RedirectPage(this, "FrmLaterResponseManage.modify");
    }

    @Override
    public String _call(String funcCode) throws Exception {
        return super.callDefault(funcCode);
    }

}
