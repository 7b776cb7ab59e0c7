/*
 * Implements a web form that lists queue messages from the ApiSqlmqInfo service and offers a set
 * of queue test actions. execute builds a search form whose date and status filters live in a
 * per-user MemoryBuffer, sends the search row to ApiSqlmqInfo.search, and renders the result in a
 * grid. Each row has a link to modify, which downloads one message by UUID_ and shows its fields
 * read-only except the status. On submit, modify posts the new status and redirects; a one-shot
 * "msg" value in the buffer carries the result across the redirect. Each of test1 through test11
 * fills a message group with QueueTest producers, starts it, and prints the returned state and the
 * elapsed milliseconds.
 */
package com.sytenix.books.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.LastModified;
import cn.cerc.db.core.SpringBean;
import cn.cerc.db.core.StateMessage;
import cn.cerc.db.core.Utils;
import cn.cerc.db.queue.AsyncMessage;
import cn.cerc.db.queue.MessageData;
import cn.cerc.db.queue.MessageGroup;
import cn.cerc.db.queue.QueueServiceEnum;
import cn.cerc.db.queue.rabbitmq.SimpleGroup;
import cn.cerc.db.queue.sqlmq.SqlmqQueue;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.RedirectPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.core.ViewDisplay;
import cn.cerc.ui.fields.AbstractField;
import cn.cerc.ui.fields.DateTimeField;
import cn.cerc.ui.fields.DoubleField;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.OperaField;
import cn.cerc.ui.fields.OptionField;
import cn.cerc.ui.fields.RadioField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.fields.TextAreaField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.ssr.form.SsrFormStyleDefault;
import cn.cerc.ui.ssr.form.VuiForm;
import cn.cerc.ui.vcl.UIDiv;
import cn.cerc.ui.vcl.UIForm;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.services.cache.BufferType;
import site.diteng.common.my.forms.ui.CustomForm;
import site.diteng.common.my.forms.ui.UICustomPage;
import site.diteng.common.my.forms.ui.parts.UIFooter;
import site.diteng.common.my.forms.ui.parts.UIFormVertical;
import site.diteng.common.my.forms.ui.parts.UIHeader;
import site.diteng.common.my.forms.ui.parts.UISheetHelp;
import site.diteng.common.my.forms.ui.parts.UISheetUrl;
import site.diteng.common.my.forms.ui.parts.UIToolbar;
import site.diteng.csp.api.ApiSqlmqInfo;
import site.diteng.csp.api.CspServer;

/**
 * The Webform annotation registers the form under the admin module in the management-report menu
 * group, and Permission requires "service.book.manage" to open it. Prototype scope gives a fresh
 * instance each time Spring resolves the bean, so per-request state is not shared.
 */
@LastModified(name = "王小明", date = "2024-01-04")
@Webform(module = "admin", name = "队列执行检查", group = MenuGroupEnum.管理报表)
@Permission("service.book.manage")
@Component
@Scope("prototype")
public class FrmSqlmqInfo extends CustomForm {

    /**
     * Builds the list page in a fixed order: toolbar help and test links, footer and scripts, then
     * the search form, then the service call, and only if that call succeeds, the grid. Returns
     * the page early with the service message when the search fails.
     */
    @Override
    public IPage execute() throws Exception {
        UICustomPage page = new UICustomPage(this);

        // The toolbar holds the help section and a link list of the eleven test actions, each
        // addressed as "FrmSqlmqInfo.testN" so it runs the matching method.
        UIToolbar toolbar = page.getToolBar(this);

        UISheetHelp section1 = new UISheetHelp(toolbar);
        section1.addLine(Lang.as("队列执行检查(每15秒自动刷新)"));

        UISheetUrl section2 = new UISheetUrl(toolbar);
        section2.addItem("FrmSqlmqInfo.test1", "测试普通消息队列");
        section2.addItem("FrmSqlmqInfo.test2", "测试快速消息队列");
        section2.addItem("FrmSqlmqInfo.test3", "测试自动消息队列-同步");
        section2.addItem("FrmSqlmqInfo.test4", "测试自动消息队列-异步");
        section2.addItem("FrmSqlmqInfo.test5", "测试普通消息队列-异常重试");
        section2.addItem("FrmSqlmqInfo.test6", "测试消息组-消息队列");
        section2.addItem("FrmSqlmqInfo.test7", "测试消息组-消息队列-异常重试");
        section2.addItem("FrmSqlmqInfo.test8", "测试消息组-消息队列-首尾均异常重试");
        section2.addItem("FrmSqlmqInfo.test9", "测试消息队列-延迟消息");
        section2.addItem("FrmSqlmqInfo.test10", "测试消息队列-向后追加");
        section2.addItem("FrmSqlmqInfo.test11", "测试消息组-消息队列-master标识");

        // 设置脚本代码
        UIFooter footer = page.getFooter();
        // The check-all control in the footer targets elements identified by "checkBoxName".
        footer.setCheckAllTargetId("checkBoxName");

        // FrmServerManager.js must be loaded before the inline calls below run, because
        // initAutoUpdateEvent, blockCheck and toggleAutoUpdate are called by name and not defined
        // here.
        page.addScriptFile("js/FrmServerManager.js");
        // 15000 is in milliseconds and matches the 15-second refresh promised in the help line;
        // the footer toggle passes the same '15000'.
        page.addScriptCode((html) -> html.println("initAutoUpdateEvent(15000);"));

        // The buffer key is the user code plus the simple class name, so each user keeps their own
        // saved filters and pending message. Try-with-resources closes the buffer on every exit,
        // including the early return after a failed search.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                this.getClass().getSimpleName())) {
            page.addScriptCode((html) -> html.println("blockCheck();"));
            // The search form is bound to the buffer and to a fresh DataRow. strict(false) loosens
            // how it accepts fields.
            VuiForm search = new VuiForm(page.getContent());

            // @formatter:off
            search.buffer(buff).dataRow(new DataRow()).strict(false);
            // Phones keep the status filter hidden by default and use the "_execute_search"
            // template. Other clients make it optionally shown and switch to the
            // "_execute_search_pc" template id, so the two layouts are configured separately.
            int display = ViewDisplay.默认隐藏.ordinal();
            search.templateId(this.getClass().getSimpleName() + "_execute_search");
            if (!isPhone()) {
                display = ViewDisplay.选择显示.ordinal();
                search.templateId(this.getClass().getSimpleName() + "_execute_search_pc");
            }
            // These defaults are written into the row before readAll, so the first view searches
            // today's date for both ends of the range. The default status is Fail, stored as its
            // ordinal.
            DataRow def = search.dataRow();
            def.setValue("AppDateFrom_", new Datetime().getDate());
            def.setValue("AppDateTo_", new Datetime().getDate());
            def.setValue("status_", SqlmqQueue.StatusEnum.Fail.ordinal());

            SsrFormStyleDefault formStyle = search.defaultStyle();
            // The queue-name text field gets focus on load. The date range is required and must
            // match four-digit-year, two-digit-month and two-digit-day, for example 2024-01-04.
            // The status filter's choices come from StatusEnum.values().
            search.addBlock(formStyle.getSearchTextButton().field("queue_").autofocus(true));
            search.addBlock(formStyle.getDateRange(Lang.as("日期范围"), "AppDateFrom_", "AppDateTo_").placeholder("yyyy-MM-dd")
                    .pattern("\\d{4}-\\d{2}-\\d{2}").required(true));
            search.addBlock(formStyle.getNumber(Lang.as("执行状态"), "status_").toList(SqlmqQueue.StatusEnum.values()))
                    .display(display);

            // @formatter:on

            search.loadConfig(this);
            // readAll takes the request values, with "submit" named as the submit field, so
            // filters typed by the user replace the defaults set above.
            search.readAll(getRequest(), "submit");

            // The whole search row, converted to a one-row DataSet, is the request; the grid is
            // built from the returned DataSet as-is.
            DataSet svr = CspServer.target(ApiSqlmqInfo.class).search(this, search.dataRow().toDataSet());
            if (svr.isFail()) {
                page.setMessage(svr.message());
                return page;
            }

            // @formatter:off
            UIForm form1 = new UIForm(page.getContent());
            // The grid sits inside a form with id "form" that posts to FrmSqlmqInfo.batchModify.
            form1.setId("form");
            form1.setAction("FrmSqlmqInfo.batchModify");
            final DataGrid grid = page.createGrid(form1, svr);
            {
                // The numbers after each caption are the field widths passed to the constructors.
                // service_ is shown through the QueueServiceEnum values, and show_time_ as a
                // date-time.
                ItField it = new ItField(grid);
                StringField col0 = new StringField(grid, Lang.as("队列名称"), "queue_", 8);
                StringField col1 = new StringField(grid, Lang.as("业务标识"), "order_", 4);
                RadioField col2 = new RadioField(grid, Lang.as("队列类型"), "service_", 4).add(QueueServiceEnum.values());
                DateTimeField col3 = new DateTimeField(grid, Lang.as("下一次执行"), "show_time_", 4);
                DoubleField col4 = new DoubleField(grid, Lang.as("消费次数"), "consume_times_", 2);
                StringField col5 = new StringField(grid, Lang.as("消息状态"), "status_", 3);
                col5.setAlign("center");
                // Maps the status enum to a label. Any value that is not one of the four listed,
                // such as a missing status, takes the else branch and shows the same "待消费" label
                // as Wait. For example, a row whose status_ reads as Fail shows "已失败".
                col5.createText((record, html) -> {
                    SqlmqQueue.StatusEnum status = record.getEnum("status_", SqlmqQueue.StatusEnum.class);
                    if (status == SqlmqQueue.StatusEnum.Wait) {
                        html.println("<span>%s</span>", Lang.as("待消费"));
                    } else if (status == SqlmqQueue.StatusEnum.Working) {
                        html.println("<span>%s</span>", Lang.as("消费中"));
                    } else if (status == SqlmqQueue.StatusEnum.Finish) {
                        html.println("<span>%s</span>", Lang.as("已完成"));
                    } else if (status == SqlmqQueue.StatusEnum.Fail) {
                        html.println("<span>%s</span>", Lang.as("已失败"));
                    } else {
                        html.println("<span>%s</span>", Lang.as("待消费"));
                    }
                });
                // The operation column has an empty short name. Its link carries the row's UUID_
                // as a query parameter to FrmSqlmqInfo.modify, which reads UUID_ back through
                // getValue.
                DoubleField col6 = new DoubleField(grid, Lang.as("延迟时间"), "delayTime_", 3);
                AbstractField opera = new OperaField(grid).setShortName("");
                opera.createText((record, html) -> {
                    String uid = record.getString("UUID_");
                    html.print("<a href='FrmSqlmqInfo.modify?UUID_=%s'>%s</a>", uid, Lang.as("内容"));
                });

                // The button calls toggleAutoUpdate with the same 15000 used at startup; the
                // "autoUpdate" CSS class lets the script find the button.
                footer.addButton(Lang.as("关闭自动刷新"), "javascript:toggleAutoUpdate('15000')").setCssClass("autoUpdate");
                // 设置栏位定义
                if (getClient().isPhone()) {
                    // On phones each record is laid out as five grid lines: the row number, queue
                    // name and operation link first, then paired fields in table mode. No line
                    // layout is set here for other clients.
                    grid.addLine().addItem(it, col0, opera);
                    grid.addLine().addItem(new AbstractField[] {col1, col1}).setTable(true);
                    grid.addLine().addItem(col3, col4).setTable(true);
                    grid.addLine().addItem(col5, col6).setTable(true);
                    grid.addLine().addItem(col2).setTable(true);
                }
            }

            // Shows the buffered "msg" once and then blanks it, so a message left by an earlier
            // request does not reappear on the next auto-refresh.
            String msg = page.getValue(buff, "msg");
            if (!Utils.isEmpty(msg)) {
                page.setMessage(msg);
                buff.setValue("msg", "");
            }
            //@formatter:on
        }
        return page;
    }

    /**
     * Sends one QueueTest1 message through a SimpleGroup rather than a MessageGroup. Because start
     * here returns nothing that is used, the state shown comes from AsyncMessage.check, which gets
     * the same GUID key that was put into the message body, together with 3.
     */
    @Description("测试普通消息队列")
    public IPage test1() {
        UICustomPage page = new UICustomPage(this);
        long start = System.currentTimeMillis();
        QueueTest1 queueTest1 = SpringBean.get(QueueTest1.class);
        // A new GUID for each call ties the check below to this one message.
        String key = Utils.getGuid();
        SimpleGroup group = new SimpleGroup(this);
        group.setOption("order", "test1");
        group.addItem(queueTest1.getToLocal(this, DataRow.of("kind", "test1", "key", key)));
        group.start();
        StateMessage result = AsyncMessage.check(key, 3);
        new UIDiv(page.getContent())
                .setText(String.format("state=%d, message=%s", result.state(), result.message()));
        new UIDiv(page.getContent()).setText(Lang.as("消息队列发送成功"));
        // Elapsed time is the difference of two currentTimeMillis readings, so it covers
        // enqueueing, the check, and building the page text.
        long total = System.currentTimeMillis() - start;
        new UIDiv(page.getContent()).setText(String.format(Lang.as("总耗时 %s 豪秒"), total));
        return page;
    }

    /**
     * Like test1, but built with a MessageGroup whose start(0, 4) returns the StateMessage
     * directly. test2, test3 and test4 differ mainly in the two integers given to start (0, 2 and
     * 1, each with 4) and in the producer and kind.
     */
    @Description("测试快速消息队列")
    public IPage test2() {
        UICustomPage page = new UICustomPage(this);
        long start = System.currentTimeMillis();
        MessageGroup group = new MessageGroup(this).setOption("order", "test2");
        QueueTest1 queueTest1 = SpringBean.get(QueueTest1.class);
        String key = Utils.getGuid();
        group.addItem(queueTest1.getToLocal(this, DataRow.of("kind", "test2", "key", key)));
        StateMessage result = group.start(0, 4);
        new UIDiv(page.getContent())
                .setText(String.format("state=%d, message=%s", result.state(), result.message()));
        new UIDiv(page.getContent()).setText(Lang.as("消息队列发送成功"));
        long total = System.currentTimeMillis() - start;
        new UIDiv(page.getContent()).setText(String.format(Lang.as("总耗时 %s 豪秒"), total));
        return page;

    }

    /**
     * Uses the QueueTest4 producer with kind "test1" and start(2, 4).
     */
    @Description("测试自动消息队列-同步")
    public IPage test3() {
        UICustomPage page = new UICustomPage(this);
        long start = System.currentTimeMillis();
        MessageGroup group = new MessageGroup(this).setOption("order", "test3");
        QueueTest4 queue = SpringBean.get(QueueTest4.class);
        group.addItem(queue.getToLocal(this, DataRow.of("kind", "test1")));
        StateMessage result = group.start(2, 4);
        new UIDiv(page.getContent())
                .setText(String.format("state=%d, message=%s", result.state(), result.message()));
        new UIDiv(page.getContent()).setText(Lang.as("消息队列发送成功"));
        long total = System.currentTimeMillis() - start;
        new UIDiv(page.getContent()).setText(String.format(Lang.as("总耗时 %s 豪秒"), total));
        return page;
    }

    /**
     * Uses QueueTest4 with kind "test2" and start(1, 4), and adds more group options before the
     * item is added.
     */
    @Description("测试自动消息队列-异步")
    public IPage test4() {
        UICustomPage page = new UICustomPage(this);
        long start = System.currentTimeMillis();
        MessageGroup group = new MessageGroup(this).setOption("order", "test4");
        // The only test that sets an orderNo option; the order option is set again on the next
        // line after the constructor's "test4".
        group.setOption("orderNo", "Test");
        group.setOption("order", "bc-TEST");
        QueueTest4 queue = SpringBean.get(QueueTest4.class);
        group.addItem(queue.getToLocal(this, DataRow.of("kind", "test2")));
        StateMessage result = group.start(1, 4);
        new UIDiv(page.getContent())
                .setText(String.format("state=%d, message=%s", result.state(), result.message()));
        new UIDiv(page.getContent()).setText(Lang.as("消息队列发送成功"));
        long total = System.currentTimeMillis() - start;
        new UIDiv(page.getContent()).setText(String.format(Lang.as("总耗时 %s 豪秒"), total));
        return page;
    }

    /**
     * Sends a QueueTest1 message with kind "test3", the kind that test7 and test8 also put on
     * items meant to exercise retry. No state is read back, so only the send notice and elapsed
     * time are shown.
     */
    @Description("测试普通消息队列-异常重试")
    public IPage test5() {
        UICustomPage page = new UICustomPage(this);
        long start = System.currentTimeMillis();
        QueueTest1 queueTest1 = SpringBean.get(QueueTest1.class);
        String key = Utils.getGuid();
        SimpleGroup group = new SimpleGroup(this);
        group.setOption("order", "test5");
        group.addItem(queueTest1.getToLocal(this, DataRow.of("kind", "test3", "key", key)));
        group.start();
        new UIDiv(page.getContent()).setText(Lang.as("消息队列发送成功"));
        long total = System.currentTimeMillis() - start;
        new UIDiv(page.getContent()).setText(String.format(Lang.as("总耗时 %s 豪秒"), total));
        return page;
    }

    /**
     * Adds two items, calls next, and adds a third, so QueueTest1 and QueueTest2 land before the
     * next call and QueueTest3 after it. The page shows the start result and the group id for
     * tracing the group in the list.
     */
    @Description("测试消息组-消息队列")
    public IPage test6() {
        UICustomPage page = new UICustomPage(this);
        long start = System.currentTimeMillis();
        MessageGroup group = new MessageGroup(this).setOption("order", "test6");
        group.addItem(SpringBean.get(QueueTest1.class).getToLocal(this, DataRow.of("a1", 1)));
        group.addItem(SpringBean.get(QueueTest2.class).getToLocal(this, DataRow.of("a2", 2)));
        // Everything added after this call is kept apart from the two items added before it.
        group.next();
        group.addItem(SpringBean.get(QueueTest3.class).getToLocal(this, DataRow.of("b1", 3)));
        StateMessage result = group.start();
        new UIDiv(page.getContent())
                .setText(String.format("state=%d, message=%s", result.state(), result.message()));
        new UIDiv(page.getContent())
                .setText(String.format(Lang.as("消息队列发送成功, 消息组编号为：%s"), group.groupId()));
        long total = System.currentTimeMillis() - start;
        new UIDiv(page.getContent()).setText(String.format(Lang.as("总耗时 %s 豪秒"), total));
        return page;
    }

    // 测试消息组-消息队列-异常重试
    @Description("测试消息组-消息队列-第1级异常重试")
    public IPage test7() {
        // Same shape as test6, except the first QueueTest1 item also carries kind "test3", so only
        // the first item of the group takes the retry case.
        UICustomPage page = new UICustomPage(this);
        long start = System.currentTimeMillis();
        MessageGroup group = new MessageGroup(this).setOption("order", "test7");
        // 入队段
        group.addItem(SpringBean.get(QueueTest1.class).getToLocal(this, DataRow.of("a1", 1, "kind", "test3")));
        group.addItem(SpringBean.get(QueueTest2.class).getToLocal(this, DataRow.of("a2", 2)));
        // The next call splits the first-stage items from the final QueueTest3 item, as in test6.
        group.next();
        group.addItem(SpringBean.get(QueueTest3.class).getToLocal(this, DataRow.of("b1", 3)));
        StateMessage result = group.start();
        new UIDiv(page.getContent())
                .setText(String.format("state=%d, message=%s", result.state(), result.message()));
        new UIDiv(page.getContent())
                .setText(String.format(Lang.as("消息队列发送成功, 消息组编号为：%s"), group.groupId()));
        long total = System.currentTimeMillis() - start;
        new UIDiv(page.getContent()).setText(String.format(Lang.as("总耗时 %s 豪秒"), total));
        return page;
    }

    /**
     * Same as test7, but the last QueueTest3 item also carries kind "test3", so both the first and
     * the last item take the retry case.
     */
    @Description("测试消息组-消息队列-首尾均异常重试")
    public IPage test8() {
        UICustomPage page = new UICustomPage(this);
        long start = System.currentTimeMillis();
        MessageGroup group = new MessageGroup(this).setOption("order", "test8");
        // 入队段
        group.addItem(SpringBean.get(QueueTest1.class).getToLocal(this, DataRow.of("a1", 1, "kind", "test3")));
        group.addItem(SpringBean.get(QueueTest2.class).getToLocal(this, DataRow.of("a2", 2)));
        group.next();
        // This kind value on the final item is the only difference from test7.
        group.addItem(SpringBean.get(QueueTest3.class).getToLocal(this, DataRow.of("b1", 3, "kind", "test3")));
        StateMessage result = group.start();
        new UIDiv(page.getContent())
                .setText(String.format("state=%d, message=%s", result.state(), result.message()));
        new UIDiv(page.getContent())
                .setText(String.format(Lang.as("消息队列发送成功, 消息组编号为：%s"), group.groupId()));
        long total = System.currentTimeMillis() - start;
        new UIDiv(page.getContent()).setText(String.format(Lang.as("总耗时 %s 豪秒"), total));
        return page;
    }

    /**
     * The first item is a QueueTest1 message with kind "test2" and a sleep value. A QueueTest5
     * item with an empty row follows in the same stage, since there is no next call between them.
     */
    @Description("测试消息队列-延迟消息")
    public IPage test9() {
        UICustomPage page = new UICustomPage(this);
        long start = System.currentTimeMillis();
        MessageGroup group = new MessageGroup(this).setOption("order", "test9");
        // 入队段
        MessageData item = group.addItem(SpringBean.get(QueueTest1.class).getToLocal(this, DataRow.of("a1", 1, "kind", "test2")));
        // setSleep acts on the returned MessageData, so only this item gets the value 15; the
        // QueueTest5 item gets none.
        item.setSleep(15);
        group.addItem(SpringBean.get(QueueTest5.class).getToLocal(this, DataRow.of()));
        StateMessage result = group.start();
        new UIDiv(page.getContent())
                .setText(String.format("state=%d, message=%s", result.state(), result.message()));
        new UIDiv(page.getContent())
                .setText(String.format(Lang.as("消息队列发送成功, 消息组编号为：%s"), group.groupId()));
        long total = System.currentTimeMillis() - start;
        new UIDiv(page.getContent()).setText(String.format(Lang.as("总耗时 %s 豪秒"), total));
        return page;
    }

    /**
     * Builds three stages separated by two next calls: QueueTest1 and QueueTest2 first, then a
     * QueueTest6 item with option "acc", then a QueueTest3 item with kind "test3".
     */
    @Description("测试消息队列-向后追加")
    public IPage test10() {
        UICustomPage page = new UICustomPage(this);
        long start = System.currentTimeMillis();
        MessageGroup group = new MessageGroup(this).setOption("order", "test10");
        // 入队段
        group.addItem(SpringBean.get(QueueTest1.class).getToLocal(this, DataRow.of("a1", 1, "kind", "test1")));
        group.addItem(SpringBean.get(QueueTest2.class).getToLocal(this, DataRow.of("a2", 2)));
        group.next();
        // The middle stage holds only this QueueTest6 message; its "option" value "acc" is the
        // data it receives.
        group.addItem(SpringBean.get(QueueTest6.class).getToLocal(this, DataRow.of("c6", 6, "option", "acc")));
        group.next();
        group.addItem(SpringBean.get(QueueTest3.class).getToLocal(this, DataRow.of("b1", 3, "kind", "test3")));
        StateMessage result = group.start();
        new UIDiv(page.getContent())
                .setText(String.format("state=%d, message=%s", result.state(), result.message()));
        new UIDiv(page.getContent())
                .setText(String.format(Lang.as("消息队列发送成功, 消息组编号为：%s"), group.groupId()));
        long total = System.currentTimeMillis() - start;
        new UIDiv(page.getContent()).setText(String.format(Lang.as("总耗时 %s 豪秒"), total));
        return page;
    }

    /**
     * Two items in the first stage, the first with kind "test4", then a single QueueTest3 item
     * after next that is flagged as master before the group starts.
     */
    @Description("测试消息组-消息队列-matser标识")
    public IPage test11() {
        UICustomPage page = new UICustomPage(this);
        long start = System.currentTimeMillis();
        MessageGroup group = new MessageGroup(this).setOption("order", "test11");
        // 入队段
        group.addItem(SpringBean.get(QueueTest1.class).getToLocal(this, DataRow.of("kind", "test4")));
        group.addItem(SpringBean.get(QueueTest2.class).getToLocal(this, DataRow.of("a2", 2)));
        group.next();
        MessageData master = group.addItem(SpringBean.get(QueueTest3.class).getToLocal(this, DataRow.of("b1", 3)));
        // setMaster must be called before start, since it changes the MessageData already in the
        // group; it applies only to this last item.
        master.setMaster(true);
        StateMessage result = group.start();
        new UIDiv(page.getContent())
                .setText(String.format("state=%d, message=%s", result.state(), result.message()));
        new UIDiv(page.getContent())
                .setText(String.format(Lang.as("消息队列发送成功, 消息组编号为：%s"), group.groupId()));
        long total = System.currentTimeMillis() - start;
        new UIDiv(page.getContent()).setText(String.format(Lang.as("总耗时 %s 豪秒"), total));
        return page;
    }

    /**
     * Shows one message and lets the user change only its status. It reads UUID_, downloads the
     * record, binds read-only fields plus a status option, then reads the form. When opera equals
     * "modify" it posts the new status; otherwise it renders the page with a Save button.
     */
    @Description("修改消费状态")
    public IPage modify() {
        UICustomPage jspPage = new UICustomPage(this);

        // The left-menu entry links back to the list form by its simple class name.
        UIHeader header = jspPage.getHeader();
        header.addLeftMenu(FrmSqlmqInfo.class.getSimpleName(), Lang.as("队列执行检查"));
        header.setPageTitle(Lang.as("修改消息状态"));

        UIToolbar toolbar = jspPage.getToolBar(this);

        UISheetHelp section1 = new UISheetHelp(toolbar);
        section1.addLine(Lang.as("修改消息状态"));

        // The buffer key gets a ".modify" suffix, so this page's UUID_ and "msg" values are kept
        // apart from the list page's filters and message.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                FrmSqlmqInfo.class.getSimpleName() + ".modify")) {
            UIFormVertical form = jspPage.createForm();
            form.setAction("FrmSqlmqInfo.modify");
            form.setCSSClass("modify");
            // getValue reads UUID_ with this buffer; an empty value stops the page here with a
            // message, before any service call.
            String uuid = jspPage.getValue(buff, "UUID_");
            if ("".equals(uuid)) {
                jspPage.setMessage(Lang.as("uuid 不允许为空"));
                return jspPage;
            }

            // The download request is a one-row DataSet holding only UUID_. On failure the service
            // message is shown and no fields are built.
            DataSet dataOut = CspServer.target(ApiSqlmqInfo.class).download(this, DataRow.of("UUID_", uuid).toDataSet());
            if (dataOut.isFail()) {
                jspPage.setMessage(dataOut.message());
                return jspPage;
            }

            // The record is bound before the fields are created, so each field shows its column
            // from this row.
            form.setRecord(dataOut.current());

            // @formatter:off
            new StringField(form, Lang.as("队列名称"), "queue_").setReadonly(true);
            new StringField(form, Lang.as("产品别"), "product_").setReadonly(true);
            new StringField(form, Lang.as("产业别"), "industry_").setReadonly(true);
            new StringField(form, Lang.as("执行队列"), "queue_class_").setReadonly(true);
            new StringField(form, Lang.as("分组代码"), "group_code_").setReadonly(true);
            new OptionField(form, Lang.as("队列类型"), "service_").copyValues(QueueServiceEnum.values()).setReadonly(true);
            // The status choices are keyed "0", "1", "2" and "4". It is the only field not marked
            // read-only, so it is the only value the user can change.
            OptionField fdStatus = new OptionField(form, Lang.as("消息状态"), "status_")
                    .put("0", Lang.as("待消费"))
                    .put("1", Lang.as("消费中"))
                    .put("2", Lang.as("已完成"))
                    .put("4", Lang.as("已作废"));
            new TextAreaField(form, Lang.as("消息内容"), "message_").setRows(4).setReadonly(true);
            new TextAreaField(form, Lang.as("备注"), "remark_").setRows(4).setReadonly(true);

            // @formatter:on
            form.readAll();
            // form.readAll has already run by this point, after every field exists, so the posted
            // status is inside fdStatus before getInt reads it.
            String submit = getRequest().getParameter("opera");
            // The Save button below submits the form with opera "modify". Any other request,
            // including the first visit from the list link, only renders the page.
            if (submit != null && "modify".equals(submit)) {
                // Only UUID_ and the integer status are sent; the read-only fields are not sent
                // back.
                DataSet svrModify = CspServer.target(ApiSqlmqInfo.class).modify(this, DataRow.of("UUID_", uuid,
                        "status_", fdStatus.getInt()).toDataSet());
                if (svrModify.isFail()) {
                    jspPage.setMessage(svrModify.message());
                    return jspPage;
                }

                // The success text is stored in the buffer before the redirect, so the redirected
                // request can show it; the check below then shows it once and blanks it.
                buff.setValue("msg", Lang.as("修改成功"));
                return new RedirectPage(this, "FrmSqlmqInfo.modify");
            }
            UIFooter footer = jspPage.getFooter();
            // submitForm is given this form's own id and the opera value that the check above
            // waits for.
            footer.addButton(Lang.as("保存"), String.format("javascript:submitForm('%s','modify')", form.getId()));
            // A blank "msg" is skipped, so the message left after a successful save appears once,
            // on the first render after the redirect.
            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * Passes the function id straight to callDefault and returns its string unchanged.
     */
    public String _call(String funcId) throws Exception {
        return super.callDefault(funcId);
    }

}
