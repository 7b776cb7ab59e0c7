/*
 * Runs a web form where staff review requests from other companies to link to one of our customer
 * records. The list view searches applications through SvrCusApply and shows their licence and
 * application-form images in a zoomable viewer, with a link from each row to its details. The
 * details view merges the stored application with the matching remote CRM customer record into one
 * read-only form. For applications still in the submitted state, it offers approve and reject
 * buttons. A request that carries "opera" is turned into a redirect to updateApplyStatus, which
 * saves the new status and redirects to TFrmOurInfo.modifyCorp with the result message in that
 * page's per-user buffer.
 */
package com.sytenix.books.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.SpringBean;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.RedirectPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.fields.OperaField;
import cn.cerc.ui.fields.OptionField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.fields.TextAreaField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.ssr.form.SsrFormStyleDefault;
import cn.cerc.ui.ssr.form.VuiForm;
import cn.cerc.ui.vcl.ext.UIGroupBox;

import com.sytenix.books.services.SvrCusApply;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.entity.CusApplyEntity;
import site.diteng.common.admin.other.RemoteToken;
import site.diteng.common.admin.services.cache.BufferType;
import site.diteng.common.admin.services.options.user.TranAutoSave;
import site.diteng.common.my.forms.ui.CustomForm;
import site.diteng.common.my.forms.ui.UICustomPage;
import site.diteng.common.my.forms.ui.other.UIImageList;
import site.diteng.common.my.forms.ui.parts.UIFormVertical;
import site.diteng.common.my.forms.ui.parts.UIHeader;
import site.diteng.common.my.forms.ui.parts.UISheetHelp;
import site.diteng.common.my.forms.ui.parts.UIToolbar;
import site.diteng.common.my.forms.ui.style.SsrFormStyleExtends;
import site.diteng.common.my.services.DitengOss;
import site.diteng.common.sign.CrmServices;

@Webform(module = "admin", name = "申请接入企业管理", group = MenuGroupEnum.日常操作)
@Permission("service.book.manage")
@Component
@Scope("prototype")
public class FrmCusApplyManage extends CustomForm {
    /**
     * Converts the stored file keys of uploaded images into URLs the browser can load, for both
     * grid image columns.
     */
    @Autowired
    private DitengOss ditengOss;

    /**
     * Builds the searchable list of applications; on a failed search it returns the page with only
     * the service message and no grid.
     */
    public IPage execute() throws Exception {
        UICustomPage jspPage = new UICustomPage(this);
        jspPage.addSummerScriptFile("js/viewer/viewer-jquery.min.js");
        jspPage.addSummerCssFile("css/viewer/viewer.min.css");
        // 图片预览
        jspPage.addScriptCode(html -> {
            // The viewer binds to everything under .content and takes the full-size image from
            // each img's data-original attribute, which the image columns below fill with the raw
            // file key.
            html.println("$('.content').viewer({");
            html.println("  url: 'data-original',");
            html.println("  rotatable: false,");
            html.println("  scalable: false,");
            html.println("  fullscreen: false,");
            html.println("  title: false,");
            html.println("  zoomRatio : 0.1,");
            html.println("  minZoomRatio : 0.3,");
            html.println("  maxZoomRatio : 2,");
            html.println("});");
        });
        UIToolbar toolbar = jspPage.getToolBar(this);
        UISheetHelp section = new UISheetHelp(toolbar);
        section.addLine(Lang.as("客户申请接入企业管理"));
        section.addLine(Lang.as("如果客户名称不规范,可在通过之后修改客户名称"));
        // Per-user buffer for this form, used by the search form and for the one-shot "msg" shown
        // at the end.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(), "FrmCusApplyManage")) {
            // 查询框架
            VuiForm search = new VuiForm(jspPage.getContent());
            search.action("FrmCusApplyManage").buffer(buff).dataRow(new DataRow()).strict(false);
            search.templateId(this.getClass().getSimpleName() + "_execute_search");
            SsrFormStyleDefault formStyle = search.defaultStyle();
            Map<String, String> cusApplyStatusMap = new LinkedHashMap<>();
            // Keys are ordinal strings, so the first constant becomes "0", the second "1" and so
            // on; Lang.get then replaces the constant names with localized labels.
            for (Enum<CusApplyEntity.CusApplyStatus> item : CusApplyEntity.CusApplyStatus.values()) {
                cusApplyStatusMap.put("" + item.ordinal(), item.name());
            }
            cusApplyStatusMap = Lang.get(CusApplyEntity.CusApplyStatus.class, cusApplyStatusMap);

            LinkedHashMap<String, String> cusApplyMap = new LinkedHashMap<>();
            // "-1" is the "all statuses" choice, inserted first so the insertion-ordered map shows
            // it at the top of the option list.
            cusApplyMap.put("-1", Lang.as("全部"));
            cusApplyMap.putAll(cusApplyStatusMap);
            search.addBlock(new SsrFormStyleExtends()
                    .getCustomSearchButton(formStyle.getString(Lang.as("申请状态"),
                                    "apply_status_")
                            .toMap(cusApplyMap), "MaxRecord_"));
            // Defaults for the first display: only applications in the submitted state, at most
            // 500 rows.
            search.dataRow().setValue("apply_status_", CusApplyEntity.CusApplyStatus.已提交.ordinal());
            search.dataRow().setValue("MaxRecord_", 500);
            search.loadConfig(this);
            search.readAll(getRequest(), "submit");

            // 开始查询
            SvrCusApply svr = SpringBean.get(SvrCusApply.class);
            // The search takes its filters (apply_status_, MaxRecord_) from the search form's data
            // row.
            DataSet dataOut = svr.search(this, search.dataRow());
            if (dataOut.isFail()) {
                jspPage.setMessage(dataOut.message());
                return jspPage;
            }
            DataGrid grid = jspPage.createGrid(jspPage.getContent(), dataOut);
            StringField col2 = new StringField(grid, Lang.as("申请企业"), "apply_corp_name_", 8);
            StringField col3 = new StringField(grid, Lang.as("企业客户"), "apply_cus_code_", 8);

            StringField col4 = new StringField(grid, Lang.as("营业执照"), "cus_id_file_", 4);
            // The thumbnail's src is the resolved URL, while data-original keeps the raw key for
            // the viewer script.
            col4.createText((record, html) -> {
                html.println("<img src='%s' data-original='%s'>", ditengOss.getCommonFile(record.getString("cus_id_file_")), record.getString("cus_id_file_"));
            });

            StringField col5 = new StringField(grid, Lang.as("接入申请单"), "cus_contract_file_", 4);
            col5.createText((record, html) -> {
                html.println("<img src='%s' data-original='%s'>", ditengOss.getCommonFile(record.getString("cus_contract_file_")), record.getString("cus_contract_file_"));

            });

            // Replaces the raw customer code with the customer's name from the applying company's
            // CRM, one remote call per rendered row; if a call fails the cell falls back to the
            // code.
            col3.createText((record, html) -> {
                String corpNo = record.getString("apply_corp_");
                String cusCode = record.getString("apply_cus_code_");
                ServiceSign svrSign = CrmServices.TAppCusInfo.DownloadSingleByCorpNo.callRemote(new RemoteToken(this, corpNo), DataRow.of("CorpNo_", corpNo, "Code_", cusCode));
                html.println(svrSign.isFail() ? cusCode : svrSign.dataOut().getString("Name_"));
            });

            StringField col7 = new StringField(grid, Lang.as("帐套代码"), "corp_no_", 3);
            OperaField opera = new OperaField(grid, Lang.as("操作"), 2);
            opera.setValue(Lang.as("内容"));
            opera.setShortName("");
            // The details link passes the applying company and customer code, the pair that
            // identifies one application.
            opera.createUrl((record, url) -> {
                url.setSite("FrmCusApplyManage.details").setText(Lang.as("内容")).putParam("corpNo", record.getString("apply_corp_")).putParam("cusCode", record.getString("apply_cus_code_"));
            });

            // On phones the six columns are laid out as three two-column lines instead of one wide
            // row.
            if (getClient().isPhone()) {
                grid.addLine().addItem(col7, opera).setTable(true);
                grid.addLine().addItem(col2, col3).setTable(true);
                grid.addLine().addItem(col4, col5).setTable(true);
            }
            jspPage.add("grid", grid);
            // 添加消息
            String msg = jspPage.getValue(buff, "msg");
            // The message is shown once and then cleared so a refresh does not repeat it.
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * Saves the chosen status for one application; status arrives as the ordinal string sent by
     * details, and the result text is stored under "msg" in the TFrmOurInfo buffer for the
     * redirect target to show.
     */
    public IPage updateApplyStatus() {
        String corp = getRequest().getParameter("corpNo");
        String cusCode = getRequest().getParameter("cusCode");
        String status = getRequest().getParameter("status");
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(), "FrmCusApplyManage"); MemoryBuffer ourInfoBuff = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(), "TFrmOurInfo")) {
            SvrCusApply svr = SpringBean.get(SvrCusApply.class);
            DataSet svr2 = svr.modifyApplyStatus(this, DataRow.of("apply_corp_", corp, "apply_cus_code_", cusCode, "apply_status_", status));
            if (svr2.isFail()) {
                ourInfoBuff.setValue("msg", svr2.message());
            } else {
                ourInfoBuff.setValue("msg", Lang.as("操作成功"));
            }
            // The redirect happens whether or not the update succeeded; only the stored message
            // differs.
            return new RedirectPage(this, "TFrmOurInfo.modifyCorp").put("corpNo", corp);
        }
    }

    /**
     * Shows one application read-only and, when it is still submitted, offers approve and reject
     * actions that post back to this same method.
     */
    public IPage details() {
        UICustomPage page = new UICustomPage(this);
        page.addScriptFile("js/modifyDocument-7.js");
        page.addScriptCode(html -> {
            html.println("initTabModel();");
            html.println("trPosition();");
            // The number of seconds passed to the page script comes from the user's TranAutoSave
            // option.
            html.println("initTran('%s');", TranAutoSave.getSecond(this));
        });
        UIHeader header = page.getHeader();
        header.setPageTitle(Lang.as("客户申请详情"));

        // 工具栏
        UIToolbar toolbar = page.getToolBar(this);
        UISheetHelp section = new UISheetHelp(toolbar);
        section.addLine(Lang.as("1、进行审核通过与拒绝申请操作"));
        section.addLine(Lang.as("2、审核通过后，同手机账号需要重新发送验证码"));

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(), "FrmCusApplyManage.details")) {
            // The list page supplies corpNo and cusCode as request parameters; they are read
            // through this method's own buffer.
            String corpNo = page.getValue(buff, "corpNo");
            String cusCode = page.getValue(buff, "cusCode");

            SvrCusApply svr = SpringBean.get(SvrCusApply.class);
            DataSet svr1 = svr.download(this, DataRow.of("apply_corp_", corpNo, "apply_cus_code_", cusCode));
            DataRow row = new DataRow();
            // A failed lookup stops with its message; an empty result leaves the row blank and the
            // page still renders.
            if (svr1.isFail()) {
                page.setMessage(svr1.message());
                return page;
            } else if (!svr1.eof()) {
                row.copyValues(svr1.current());
            }


            // Customer fields from the remote CRM (names, contact, mobile, address parts) are
            // copied into the same row as the application, so one form record shows both.
            ServiceSign svrSign = CrmServices.TAppCusInfo.DownloadSingleByCorpNo.callRemote(new RemoteToken(this, corpNo), DataRow.of("CorpNo_", corpNo, "Code_", cusCode));
            if (svrSign.isFail()) {
                page.setMessage(svrSign.dataOut().message());
                return page;
            } else if (!svrSign.dataOut().eof()) {
                row.copyValues(svrSign.dataOut().current());
            }

            UIFormVertical form = page.createForm();
            // The form's default button is hidden; submission goes through the footer buttons
            // added below.
            form.getButton("", "").setCssStyle("display:none");

            if (getClient().isPhone()) {
                form.setOpenTabModel(true);
            }
            form.setCssClass("modify");
            form.setAction("FrmCusApplyManage.details");
            form.setRecord(row);

            form.addGroup(Lang.as("新增帐套信息"));
            new StringField(form, Lang.as("新增帐套"), "corp_no_").setReadonly(true);
            new StringField(form, Lang.as("客户简称"), "ShortName_").setReadonly(true);
            new StringField(form, Lang.as("客户全称"), "Name_").setReadonly(true);
            new StringField(form, Lang.as("主要联系人"), "Contact_").setReadonly(true);
            new StringField(form, Lang.as("手机号码"), "Mobile_").setReadonly(true);
            new StringField(form, Lang.as("省份"), "Area1_").setReadonly(true);
            new StringField(form, Lang.as("城市"), "Area2_").setReadonly(true);
            new StringField(form, Lang.as("县区"), "Area3_").setReadonly(true);
            new StringField(form, Lang.as("街道"), "Area4_").setReadonly(true);
            new TextAreaField(form, Lang.as("详细地址"), "Area5_").setReadonly(true);

            form.addGroup(Lang.as("申请企业信息"));
            new StringField(form, Lang.as("申请企业"), "apply_corp_name_").setReadonly(true);
            new StringField(form, Lang.as("申请方帐套"), "apply_corp_").setReadonly(true);
            new StringField(form, Lang.as("申请方客户代码"), "apply_cus_code_").setReadonly(true);
            new OptionField(form, Lang.as("申请状态"), "apply_status_").copyValues(CusApplyEntity.CusApplyStatus.values()).setReadonly(true);

            UIGroupBox group = new UIGroupBox(page.getContent());
            group.setCssClass("scrollArea image_block");

            UIImageList iconFiles = new UIImageList(group, Lang.as("营业执照"));
            // Both image lists are filled from the merged row, one image each.
            iconFiles.add(form.current().getString("cus_id_file_"), "", false);

            UIImageList productFiles = new UIImageList(group, Lang.as("接入申请单"));
            productFiles.add(form.current().getString("cus_contract_file_"), "", false);

            form.readAll();

            // Review actions are offered only while the status is still submitted; each button
            // passes the form id and the ordinal of the target status, e.g. approval passes
            // CusApplyStatus.审核通过.ordinal().
            if (form.current().getEnum("apply_status_", CusApplyEntity.CusApplyStatus.class) == CusApplyEntity.CusApplyStatus.已提交) {
                page.getFooter().addButton(Lang.as("审核通过"),
                        String.format("javascript:submitForm('%s','%s')", form.getId(), CusApplyEntity.CusApplyStatus.审核通过.ordinal()));
                page.getFooter().addButton(Lang.as("拒绝审核"),
                        String.format("javascript:submitForm('%s','%s')", form.getId(), CusApplyEntity.CusApplyStatus.拒绝申请.ordinal()));
            }

            // Without "opera" this is a plain view request.
            if (Utils.isEmpty(getRequest().getParameter("opera"))) {
                return page;
            }
            // "opera" must be an integer string, since Integer.valueOf throws
            // NumberFormatException otherwise; the value is sent on unchanged as the new status.
            int cusApplyStatus = Integer.valueOf(getRequest().getParameter("opera"));
            DataRow current = form.current();
            // The application keys come from the form's current record, not from the request, so
            // the update targets the application that was just loaded.
            return new RedirectPage(this, "FrmCusApplyManage.updateApplyStatus")
                    .put("corpNo", current.getString("apply_corp_"))
                    .put("cusCode", current.getString("apply_cus_code_"))
                    .put("status", String.valueOf(cusApplyStatus));
        }
    }

    /**
     * Every function id is passed to the base class's default dispatch.
     */
    @Override
    public String _call(String funcId) throws Exception {
        return super.callDefault(funcId);
    }
}
