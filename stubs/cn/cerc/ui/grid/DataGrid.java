// Stand-in for the framework's data grid: a <table> with a header row of field titles and, for each
// record of its data set on the page shown, a row with a cell per field, then the rows of its
// extra lines and expender. On phones, lines added by addLine replace the columns.
package cn.cerc.ui.grid;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.core.IPage;
import cn.cerc.ui.core.DataSource;
import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.fields.AbstractField;
import cn.cerc.ui.grid.lines.AbstractGridLine;
import cn.cerc.ui.grid.lines.ChildGridLine;
import cn.cerc.ui.grid.lines.MasterGridLine;
import cn.cerc.ui.grid.lines.PhoneLine;

import jakarta.servlet.http.HttpServletRequest;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

public class DataGrid extends UIComponent implements DataSource {
    private DataSet dataSet;
    private final MutiPage pages = new MutiPage();
    private final MasterGridLine masterLine = new MasterGridLine(this);
    private final List<ChildGridLine> lines = new ArrayList<>();
    private final List<PhoneLine> phoneLines = new ArrayList<>();
    private UIComponent expender;
    private Consumer<AbstractGridLine> beforeOutput;

    public DataGrid(UIComponent owner) {
        super(owner);
    }

    public DataSet getDataSet() {
        return dataSet;
    }

    public DataSet dataSet() {
        return dataSet;
    }

    public DataGrid setDataSet(DataSet dataSet) {
        this.dataSet = dataSet;
        return this;
    }

    @Override
    public DataRow current() {
        return dataSet == null ? null : dataSet.current();
    }

    public MutiPage getPages() {
        return pages;
    }

    public AbstractGridLine getMasterLine() {
        return masterLine;
    }

    /** The line at the index: 0 is the master line, 1 and on are extra rows under each record. */
    public AbstractGridLine getLine(int index) {
        if (index == 0)
            return masterLine;
        while (lines.size() < index)
            lines.add(new ChildGridLine(this));
        return lines.get(index - 1);
    }

    /** Adds a line of the phone layout. */
    public PhoneLine addLine() {
        PhoneLine line = new PhoneLine();
        phoneLines.add(line);
        return line;
    }

    /** The holder of the fields written in the extra row of each record, named by an ExpendField. */
    public UIComponent getExpender() {
        if (expender == null)
            expender = new UIComponent(this);
        return expender;
    }

    /** Called with each extra line before it is written for a record, e.g. to hide it. */
    public DataGrid setBeforeOutput(Consumer<AbstractGridLine> beforeOutput) {
        this.beforeOutput = beforeOutput;
        return this;
    }

    @Override
    public DataGrid setId(String id) {
        super.setId(id);
        return this;
    }

    private HttpServletRequest request() {
        for (UIComponent item = this; item != null; item = item.getOwner()) {
            if (item instanceof IPage page && page.getForm() != null)
                return page.getForm().getRequest();
        }
        return null;
    }

    @Override
    public void output(HtmlWriter html) {
        if (!isVisible())
            return;
        int recordCount = dataSet == null ? 0 : dataSet.size();
        HttpServletRequest request = request();
        pages.setRecordCount(recordCount);
        if (request != null && request.getParameter("pageno") != null)
            pages.setCurrent(Utils.strToIntDef(request.getParameter("pageno"), 1));

        html.print("<table");
        if (getId() != null)
            html.print(" id=\"%s\"", HtmlWriter.escape(getId()));
        List<AbstractField> columns = masterLine.getColumns();
        boolean phone = !phoneLines.isEmpty();
        // the field of each column, for the scripts that read a row of the grid back
        if (!phone)
            html.print(" data-fields=\"%s\"", HtmlWriter.escape(columns.stream()
                    .map(field -> field.getField() == null ? "" : field.getField()).collect(Collectors.joining(","))));
        html.print(" class=\"dbgrid\" border=\"1\">");
        if (!phone) {
            html.print("<tr>");
            for (AbstractField field : columns)
            {
                html.print("<th>");
                field.outputTitle(html);
                html.print("</th>");
            }
            html.print("</tr>");
        }
        if (dataSet != null && recordCount > 0) {
            int recNo = dataSet.recNo();
            for (int i = pages.getBegin(); i <= pages.getEnd(); i++) {
                dataSet.setRecNo(i);
                if (phone)
                    outputPhoneRow(html);
                else
                    outputRow(html, columns);
            }
            dataSet.setRecNo(recNo);
        }
        html.print("</table>");
        if (pages.getCount() > 1)
            outputPages(html, request);
    }

    private void outputRow(HtmlWriter html, List<AbstractField> columns) {
        int recNo = dataSet.recNo();
        html.print("<tr id=\"tr%d\">", recNo);
        for (AbstractField field : columns)
            outputCell(html, field, 1);
        html.print("</tr>");
        for (int i = 0; i < lines.size(); i++) {
            ChildGridLine line = lines.get(i);
            line.setVisible(true);
            if (beforeOutput != null)
                beforeOutput.accept(line);
            if (!line.isVisible())
                continue;
            html.print("<tr id=\"tr%d_%d\">", recNo, i + 1);
            List<AbstractField> fields = line.getFields();
            for (int j = 0; j < fields.size(); j++) {
                AbstractField field = fields.get(j);
                if (field.isVisible())
                    outputCell(html, field, line.getCell(j).getColSpan());
            }
            html.print("</tr>");
        }
        if (expender != null && !expender.getComponents().isEmpty()) {
            html.print("<tr id=\"tr%d_expender\"><td colspan=\"%d\">", recNo, columns.size());
            outputItems(html, expender.getComponents(), true);
            html.print("</td></tr>");
        }
    }

    private void outputPhoneRow(HtmlWriter html) {
        for (PhoneLine line : phoneLines) {
            html.print("<tr><td>");
            outputItems(html, new ArrayList<>(line.getItems()), line.isTable());
            html.print("</td></tr>");
        }
    }

    private void outputItems(HtmlWriter html, List<? extends UIComponent> items, boolean titles) {
        boolean first = true;
        for (UIComponent item : items) {
            if (!(item instanceof AbstractField field) || !field.isVisible() || field.getWidth() == 0)
                continue;
            if (!first)
                html.print(" ");
            first = false;
            html.print("<span>");
            if (titles && field.getShortName() != null && !field.getShortName().isEmpty())
                html.print("%s: ", HtmlWriter.escape(field.getShortName()));
            field.outputCell(html);
            html.print("</span>");
        }
    }

    private void outputCell(HtmlWriter html, AbstractField field, int colSpan) {
        html.print("<td");
        if (colSpan > 1)
            html.print(" colspan=\"%d\"", colSpan);
        if (field.getAlign() != null)
            html.print(" align=\"%s\"", HtmlWriter.escape(field.getAlign()));
        html.print(">");
        field.outputCell(html);
        html.print("</td>");
    }

    private void outputPages(HtmlWriter html, HttpServletRequest request) {
        StringBuilder query = new StringBuilder();
        if (request != null && request.getQueryString() != null) {
            for (String item : request.getQueryString().split("&")) {
                if (!item.isEmpty() && !item.startsWith("pageno="))
                    query.append(item).append('&');
            }
        }
        html.print("<div class=\"pages\">");
        for (int i = 1; i <= pages.getCount(); i++) {
            if (i == pages.getCurrent())
                html.print("<strong>%d</strong> ", i);
            else
                html.print("<a href=\"?%spageno=%s\">%d</a> ", HtmlWriter.escape(query.toString()),
                        URLEncoder.encode(String.valueOf(i), StandardCharsets.UTF_8), i);
        }
        html.print("</div>");
    }
}
