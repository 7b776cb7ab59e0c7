/*
 * Runs a user-defined menu as a small record keeper backed by a MongoDB collection named after the
 * form id. The menu's field definitions come from a remote field service, and each ShowN_ flag
 * picks which fields appear in one action: search and list in execute, then append, modify, detail
 * and delete. The write actions check every value against its DataSize_, change the collection,
 * put a success message in the per-user buffer keyed by the form id and redirect to execute.
 * execute shows that message once and then blanks it. detail links to modify and delete, passing
 * the record's _id as the id parameter.
 */
package com.sytenix.menus.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mongo.MongoConfig;
import cn.cerc.mis.core.DataValidateException;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.RedirectPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.ssr.block.VuiBlock3101;
import cn.cerc.ui.ssr.block.VuiChunk;
import cn.cerc.ui.ssr.form.VuiForm;
import cn.cerc.ui.ssr.grid.VuiGrid;

import com.sytenix.menus.utils.VirtualUtils;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.services.cache.BufferType;
import site.diteng.common.admin.services.cache.MenuList;
import site.diteng.common.menus.entity.CorpMenuFieldEntity;
import site.diteng.common.my.forms.ui.CustomForm;
import site.diteng.common.my.forms.ui.ScrollMutiPage;
import site.diteng.common.my.forms.ui.UICustomPage;
import site.diteng.common.my.forms.ui.VirtualForm;
import site.diteng.common.my.forms.ui.parts.UIFooter;
import site.diteng.common.my.forms.ui.style.SsrFormStyleExtends;
import site.diteng.csp.api.ApiCorpMenuField;
import site.diteng.csp.api.ApiSystemMenu;
import site.diteng.csp.api.CspServer;

/**
 * Prototype scope makes Spring create a new instance for each lookup instead of sharing one form
 * object.
 */
@Webform(module = "McMenus", name = "自定义菜单", autoHelper = false, group = MenuGroupEnum.日常操作)
@Component
@Scope("prototype")
public class FrmHomemade extends CustomForm implements VirtualForm {
    /**
     * Turns a menu code into its display name for header back links.
     */
    @Autowired
    private MenuList menuList;
    /**
     * Builds the form, grid and card blocks from a field definition for every action here.
     */
    @Autowired
    private VirtualUtils virtualUtils;

    /**
     * Builds the search form and then lists the matching documents, as a card list on phones or a
     * grid elsewhere.
     */
    @Override
    public IPage execute() throws Exception {
        UICustomPage page = new UICustomPage(this);
        var frmId = this.getId();
        // The menu head supplies the page title (Name_) and the parent module code (Parent_). A
        // failed download ends the action with the service's message.
        var menuData = CspServer.target(ApiSystemMenu.class).download(this, frmId);
        if (menuData.isFail())
            return page.setMessage(menuData.message());

        var header = page.getHeader();
        header.setPageTitle(menuData.head().getString("Name_"));
        var parentCode = menuData.head().getString("Parent_");
        // Links back to the parent module's menu page, labelled with that module's name.
        header.addLeftMenu("FrmDefault.moduleMenu?module=" + parentCode, menuList.getName(parentCode));

        var dataOut = CspServer.target(ApiCorpMenuField.class).search(this,
                DataRow.of("MenuCode_", frmId));
        // With no field definitions there is nothing to search or show, so the page only asks the
        // user to maintain them.
        if (dataOut.isFail())
            return page.setMessage(dataOut.message());
        else if (dataOut.eof())
            return page.setMessage(Lang.as("请先维护自制菜单的栏位。"));

        // The buffer key (user, frmId) is the same one append, modify and delete use to leave
        // their success message.
        try (var buff = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(), frmId)) {
            var form = new VuiForm(page.getContent());
            form.strict(false);
            form.templateId(frmId + "_execute_search");
            form.dataRow(new DataRow());
            boolean formFirst = false;
            while (dataOut.fetch()) {
                var asEntity = dataOut.current().asEntity(CorpMenuFieldEntity.class);
                if (asEntity.getShow1_()) {
                    // Only the first Show1_ field is wrapped with the custom search button, so the
                    // button appears once, beside that field.
                    if (!formFirst) {
                        formFirst = true;
                        form.addBlock(new SsrFormStyleExtends().getCustomSearchButton(virtualUtils.buildFormBlock(asEntity)));
                    } else
                        form.addBlock(virtualUtils.buildFormBlock(asEntity));
                }
            }
            form.loadConfig(this);
            // Fills the form's data row from the request. Fields the user left blank have no value
            // and drop out of the query below.
            form.readAll(this.getRequest(), "submit");
            // 以查询栏位中有值的字段作为查询条件
            var collection = MongoConfig.getDatabase().getCollection(frmId);
            var query = new Document();
            // Each non-empty search field becomes an exact string match. For example, entering
            // "abc" in field Name_ gives the filter {Name_: "abc"}.
            for (var field : form.dataRow().fields().getItems()) {
                if (form.dataRow().hasValue(field.code())) {
                    query.append(field.code(), form.dataRow().getString(field.code()));
                }
            }
            var gridData = new DataSet();
            // An empty filter Document matches every document, so a blank search lists the whole
            // collection.
            var iterable = collection.find(query);
            var cursor = iterable.iterator();
            while (cursor.hasNext()) {
                var document = cursor.next();
                var json = document.toJson();
                // The raw _id value goes into its own id column because the detail links are built
                // from it.
                gridData.createDataRow().setJson(json).setValue("id", document.get("_id"));
            }
            // The block loop above consumed the field list, so it is rewound for the layout loop
            // below.
            dataOut.first();
            // 展示表格或大卡片
            if (this.isPhone()) {
                var chunk = new VuiChunk(page.getContent());
                chunk.dataSet(gridData);
                chunk.strict(false);
                var scrollMutiPage = new ScrollMutiPage();
                // The card list loads 50 records per page.
                scrollMutiPage.setPageSize(50);
                chunk.setPage(scrollMutiPage);
                var style = chunk.defaultStyle();
                var line1 = new VuiBlock3101(chunk);
                line1.slot0(style.getIt());
                boolean chunkFirst = false;
                int chunkIndex = 0;
                // The link is a lambda, so it reads the id of whichever gridData row is current
                // when the link is rendered, giving one link per card.
                line1.slot2(style.getOpera(() -> frmId + ".detail?id=" + gridData.getString("id")));
                // 处理栏位
                var line = new VuiBlock3101(chunk);
                while (dataOut.fetch()) {
                    var asEntity = dataOut.current().asEntity(CorpMenuFieldEntity.class);
                    if (asEntity.getShow2_()) {
                        if (!chunkFirst) {
                            line1.slot1(virtualUtils.buildChunkBlock(asEntity, gridData));
                            chunkFirst = true;
                        } else {
                            if (chunkIndex++ % 2 == 0)
                                line.slot0(virtualUtils.buildChunkBlock(asEntity, gridData));
                            else {
                                line.slot1(virtualUtils.buildChunkBlock(asEntity, gridData));
                                line = new VuiBlock3101(chunk);
                            }
                        }
                    }
                }
            } else {
                var grid = new VuiGrid(page.getContent());
                grid.strict(false);
                grid.dataSet(gridData);
                // The template id is scoped by frmId so each custom menu keeps its own grid
                // configuration.
                grid.templateId(frmId + "_execute_grid");
                var style = grid.defaultStyle();
                grid.addBlock(style.getIt());
                while (dataOut.fetch()) {
                    var asEntity = dataOut.current().asEntity(CorpMenuFieldEntity.class);
                    if (asEntity.getShow2_())
                        grid.addBlock(virtualUtils.buildGridBlock(asEntity));
                }
                // The operation column's url callback is evaluated per row, as on the phone
                // layout, so each row links to its own detail page.
                grid.addBlock(style.getOpera(4)).onCallback("url", () -> frmId + ".detail?id=" + gridData.getString("id"));
                grid.loadConfig(this);
            }

            var footer = page.getFooter();
            footer.addButton(Lang.as("增加"), frmId + ".append");

            // The message left by a write action is shown once, then blanked so a refresh does not
            // repeat it.
            var msg = page.getValue(buff, "msg");
            if (!Utils.isEmpty(msg)) {
                page.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return page;
    }


    /**
     * Shows the Show3_ fields as an entry form. On submission it inserts one document and returns
     * to the list.
     */
    public IPage append() throws DataValidateException {
        UICustomPage page = new UICustomPage(this);
        var header = page.getHeader();
        header.setPageTitle(Lang.as("增加"));

        var frmId = this.getId();

        try (var buff = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(), frmId + ".append")) {
            // 下载菜单栏位设置
            var dataOut = CspServer.target(ApiCorpMenuField.class).search(this,
                    DataRow.of("MenuCode_", frmId,
                    "Show3_", true));
            // 加载菜单名字
            var menuData = CspServer.target(ApiSystemMenu.class).download(this, frmId);
            if (menuData.isFail())
                return page.setMessage(menuData.message());
            // The back link points to the list page for this menu.
            header.addLeftMenu(frmId, menuList.getName(menuData.head().getString("Name_")));

            var form = new VuiForm(page.getContent());
            form.strict(false);
            form.templateId(frmId + "_append");
            form.dataRow(new DataRow());
            while (dataOut.fetch()) {
                var asEntity = dataOut.current().asEntity(CorpMenuFieldEntity.class);
                if (asEntity.getShow3_())
                    form.addBlock(virtualUtils.buildFormBlock(asEntity));
            }
            form.loadConfig(this);

            // readAll's result decides whether this request is a submission. When it is false, the
            // empty form is only displayed.
            boolean append = form.readAll(this.getRequest(), "opera");
            if (append) {
                var headIn = form.dataRow();
                var collection = MongoConfig.getDatabase().getCollection(frmId);
                // The field list was consumed while building blocks, so it is rewound before
                // reading values.
                dataOut.first();
                var doc = new Document();
                while (dataOut.fetch()) {
                    String fidleCode = dataOut.getString("FieldCode_");
                    String value = headIn.getString(fidleCode);
                    int size = dataOut.getInt("DataSize_");
                    // A value longer than its DataSize_ stops the save before anything is written.
                    // With DataSize_ 10 and a 12-character value, the page shows the field name
                    // and 10, and no document is inserted.
                    if (value.length() > size) {
                        return page.setMessage(String.format(Lang.as("%s 长度不能超出 %s "),
                                dataOut.getString("FieldName_"),
                                size));
                    }
                    doc.append(fidleCode, value);
                }
                // The document has no _id, so the driver generates an ObjectId for it.
                collection.insertOne(doc);
                // This uses the list page's buffer key, not the ".append" key, so execute picks up
                // the message after the redirect.
                try (var buff1 = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(), frmId)) {
                    buff1.setValue("msg", Lang.as("数据新增成功"));
                }
                return new RedirectPage(this, frmId);
            }
            var footer = page.getFooter();

            // The save button submits this form by script with the 'append' argument.
            footer.addButton(Lang.as("保存"), String.format("javascript:submitForm('%s','append')", form.getId()));
            var msg = page.getValue(buff, "msg");
            if (!Utils.isEmpty(msg)) {
                page.setMessage(msg);
                buff.setValue("msg", "");
            }
        }

        return page;
    }

    /**
     * Shows one record read-only, using the Show5_ fields, with buttons to modify or delete it.
     */
    public IPage detail() {
        UICustomPage page = new UICustomPage(this);
        var header = page.getHeader();
        header.setPageTitle(Lang.as("内容"));
        var frmId = this.getId();
        // The id is the hex _id that the list pages put into their detail links.
        var id = this.getRequest().getParameter("id");
        if (Utils.isEmpty(id)) {
            return page.setMessage(Lang.as("id不能为空！"));
        }
        var menuData = CspServer.target(ApiSystemMenu.class).download(this, frmId);
        if (menuData.isFail())
            return page.setMessage(menuData.message());
        header.addLeftMenu(frmId, menuList.getName(menuData.head().getString("Name_")));

        var dataOut = CspServer.target(ApiCorpMenuField.class).search(this,
                DataRow.of("MenuCode_", frmId,
                        "Show5_", true));

        var collection = MongoConfig.getDatabase().getCollection(frmId);
        // The ObjectId constructor throws IllegalArgumentException for a string that is not a
        // valid 24-digit hex id.
        ObjectId objectId = new ObjectId(id);
        var query = new Document("_id", objectId);
        var result = collection.find(query).first();
        // The document is loaded through its JSON form so the form blocks can read its fields by
        // name.
        var row = new DataRow().setJson(result.toJson());

        var form = new VuiForm(page.getContent());

        form.dataRow(row);
        form.strict(false);
        form.templateId(frmId + "_detail");
        while (dataOut.fetch()) {
            var asEntity = dataOut.current().asEntity(CorpMenuFieldEntity.class);
            if (asEntity.getShow5_())
                form.addBlock(virtualUtils.buildFormBlock(asEntity, true));
        }
        form.loadConfig(this);
        UIFooter footer = page.getFooter();
        // Both buttons carry the same id forward as a query parameter.
        footer.addButton(Lang.as("修改"), String.format("%s.modify?id=%s", frmId, id));
        footer.addButton(Lang.as("删除"), String.format("%s.delete?id=%s", frmId, id));
        return page;
    }

    /**
     * Edits one record with the Show4_ fields, writing only those fields back on submission.
     */
    public IPage modify() {
        UICustomPage page = new UICustomPage(this);
        var header = page.getHeader();
        header.setPageTitle(Lang.as("修改"));

        var frmId = this.getId();

        // 下载菜单栏位设置
        var dataOut = CspServer.target(ApiCorpMenuField.class).search(this,
                DataRow.of("MenuCode_", frmId,
                        "Show4_", true));

        try (var buff = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(), frmId + ".modify")) {
            // Unlike detail and delete, the id is read through page.getValue with the ".modify"
            // buffer rather than straight from the request parameter.
            var id = page.getValue(buff, "id");
            if (Utils.isEmpty(id)) {
                return page.setMessage(Lang.as("id不能为空！"));
            }
            // The back link returns to this record's detail page.
            header.addLeftMenu(String.format("%s.detail?id=%s", frmId, id), Lang.as("内容"));

            var collection = MongoConfig.getDatabase().getCollection(frmId);
            ObjectId objectId = new ObjectId(id);
            var query = new Document("_id", objectId);
            var result = collection.find(query).first();
            var row = new DataRow().setJson(result.toJson());

            var form = new VuiForm(page.getContent());
            form.strict(false);
            form.templateId(frmId + "_modify");
            form.dataRow(row);
            while (dataOut.fetch()) {
                var asEntity = dataOut.current().asEntity(CorpMenuFieldEntity.class);
                if (asEntity.getShow4_())
                    form.addBlock(virtualUtils.buildFormBlock(asEntity));
            }
            form.loadConfig(this);
            boolean modify = form.readAll(this.getRequest(), "opera");
            if (modify) {
                var headIn = form.dataRow();
                var update = new Document();
                // Rewinds the field list after the block loop so every Show4_ field is validated
                // and copied.
                dataOut.first();
                while (dataOut.fetch()) {
                    String fidleCode = dataOut.getString("FieldCode_");
                    String value = headIn.getString(fidleCode);
                    int size = dataOut.getInt("DataSize_");
                    // The same length rule as append applies, and the first oversize field aborts
                    // the update with nothing changed.
                    if (value.length() > size) {
                        return page.setMessage(String.format(Lang.as("%s 长度不能超出 %s "),
                                dataOut.getString("FieldName_"),
                                size));
                    }
                    update.append(fidleCode, value);
                }
                var query1 = new Document("_id", objectId);
                // $set replaces only the listed fields, so fields not shown in modify keep their
                // stored values.
                var updateOperation = new Document("$set", update);
                collection.updateOne(query1, updateOperation);
                // Stores the message under the list page's key for execute to show after the
                // redirect.
                try (var buff1 = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(), frmId)) {
                    buff1.setValue("msg", Lang.as("数据修改成功"));
                }
                return new RedirectPage(this, frmId);
            }
            // 按钮
            page.getFooter().addButton(Lang.as("保存"), String.format("javascript:submitForm('%s','modify')", form.getId()));
        }
        return page;
    }

    /**
     * First shows the record read-only with a confirm button. The confirmed submission removes it
     * by _id and returns to the list.
     */
    public IPage delete() {
        UICustomPage page = new UICustomPage(this);
        var header = page.getHeader();
        header.setPageTitle(Lang.as("删除"));

        var frmId = this.getId();
        // Taken straight from the request, like detail, since the detail page's delete button
        // passes it in the query string.
        var id = this.getRequest().getParameter("id");
        if (Utils.isEmpty(id)) {
            return page.setMessage(Lang.as("id不能为空！"));
        }
        header.addLeftMenu(String.format("%s.detail?id=%s", frmId, id), Lang.as("内容"));

        // 下载菜单栏位设置
        var dataOut = CspServer.target(ApiCorpMenuField.class).search(this,
                DataRow.of("MenuCode_", frmId,
                        "Show6_", true));

        var collection = MongoConfig.getDatabase().getCollection(frmId);
        ObjectId objectId = new ObjectId(id);
        var query = new Document("_id", objectId);
        var result = collection.find(query).first();
        var row = new DataRow().setJson(result.toJson());

        var form = new VuiForm(page.getContent());
        form.strict(false);
        form.templateId(frmId + "_modify");
        form.dataRow(row);
        while (dataOut.fetch()) {
            var asEntity = dataOut.current().asEntity(CorpMenuFieldEntity.class);
            if (asEntity.getShow6_())
                form.addBlock(virtualUtils.buildFormBlock(asEntity, true));
        }

        form.loadConfig(this);
        // The delete happens only when readAll reports a submission, which is the confirm button's
        // script post. A plain visit only shows the record.
        if (form.readAll(this.getRequest(), "opera")) {
            collection.deleteOne(query);
            try (var buff = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(), frmId)) {
                buff.setValue("msg", Lang.as("数据删除成功"));
            }
            return new RedirectPage(this, frmId);
        }
        UIFooter footer = page.getFooter();
        // Submits the form by script with the 'delete' argument.
        footer.addButton(Lang.as("确定删除"), String.format("javascript:submitForm('%s','delete')", form.getId()));

        return page;
    }

    @Override
    public String _call(String funcId) throws Exception {
        // Routing of funcId to the action methods is left to the inherited default handler.
        return super.callDefault(funcId);
    }
}
