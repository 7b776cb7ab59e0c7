/*
 * Adds a box to the page content showing a queued task group's code, project and creation time,
 * its done and total counts with a percentage, and a note to refresh later. It then returns the
 * same page. The group is only read; nothing here waits for its tasks or changes them.
 */
package site.diteng.common.admin.forms;

import cn.cerc.db.core.Lang;
import cn.cerc.db.queue.sqlmq.SqlmqGroupData;
import cn.cerc.mis.core.IPage;
import cn.cerc.ui.vcl.UIDiv;

import org.springframework.stereotype.Component;

import site.diteng.common.my.forms.ui.UICustomPage;

/**
 * Shows on a page how far a group of queued messages has come.
 */
@Component
public class QueueGroupPage {

    /** Fills the page with the group's progress. */
    public IPage execute(UICustomPage page, SqlmqGroupData group) {
        int total = group.getTotal();
        int done = group.getDone();
        // An empty group counts as 100 percent, which avoids dividing by zero. Integer division
        // rounds down, so 2 done out of 3 gives 66.
        int percent = total == 0 ? 100 : done * 100 / total;
        UIDiv box = new UIDiv(page.getContent());
        box.setCssClass("queueGroup");
        new UIDiv(box).setText(String.format(Lang.as("任务组：%s"), group.getGroupCode()));
        new UIDiv(box).setText(String.format(Lang.as("业务单号：%s"), group.getProject()));
        new UIDiv(box).setText(String.format(Lang.as("创建时间：%s"), group.getCreateTime()));
        // The doubled percent sign prints a literal % after the number.
        new UIDiv(box).setText(String.format(Lang.as("执行进度：%s/%s（%s%%）"), done, total, percent));
        new UIDiv(box).setText(Lang.as("任务执行中，请稍后刷新页面查看结果"));
        return page;
    }
}
