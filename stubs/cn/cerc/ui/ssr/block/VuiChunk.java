// Stand-in for the framework's chunk: a card per record of its data set, each card made of the
// chunk's blocks, whose slots show fields of that record.
package cn.cerc.ui.ssr.block;

import java.util.ArrayList;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.core.IPage;
import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.grid.MutiPage;

import jakarta.servlet.http.HttpServletRequest;

public class VuiChunk extends UIComponent {
    private DataSet dataSet;
    private boolean strict = true;
    private MutiPage page;

    public VuiChunk(UIComponent owner) {
        super(owner);
    }

    public VuiChunk dataSet(DataSet dataSet) {
        this.dataSet = dataSet;
        return this;
    }

    public DataSet dataSet() {
        return dataSet;
    }

    /** Whether the template must hold every block; recorded. */
    public VuiChunk strict(boolean strict) {
        this.strict = strict;
        return this;
    }

    public SsrBlockStyleDefault defaultStyle() {
        return new SsrBlockStyleDefault();
    }

    /** Pages the records: the page named by the request's pageno is written, with links to the others. */
    public VuiChunk setPage(MutiPage page) {
        this.page = page;
        return this;
    }

    /** Moves the data set's cursor to each record in turn and writes a card of the blocks for it. */
    @Override
    public void output(HtmlWriter html) {
        if (!isVisible() || dataSet == null)
            return;
        HttpServletRequest request = request();
        int begin = 1;
        int end = dataSet.size();
        if (page != null) {
            page.setRecordCount(dataSet.size());
            if (request != null && request.getParameter("pageno") != null)
                page.setCurrent(Utils.strToIntDef(request.getParameter("pageno"), 1));
            begin = page.getBegin();
            end = page.getEnd();
        }
        html.print("<div class=\"vuiChunk\">");
        for (int i = begin; i <= end; i++) {
            dataSet.setRecNo(i);
            html.print("<div class=\"chunkItem\">");
            for (UIComponent child : new ArrayList<>(getComponents())) {
                if (child instanceof VuiAbstractBlock block)
                    block.output(html, dataSet.current());
                else
                    child.output(html);
            }
            html.print("</div>");
        }
        html.print("</div>");
        if (page != null && page.getCount() > 1)
            outputPages(html, request);
    }

    private HttpServletRequest request() {
        for (UIComponent item = this; item != null; item = item.getOwner()) {
            if (item instanceof IPage owner && owner.getForm() != null)
                return owner.getForm().getRequest();
        }
        return null;
    }

    /** Links to each page: the request's query with pageno set. */
    private void outputPages(HtmlWriter html, HttpServletRequest request) {
        StringBuilder query = new StringBuilder();
        if (request != null && request.getQueryString() != null) {
            for (String item : request.getQueryString().split("&")) {
                if (!item.isEmpty() && !item.startsWith("pageno="))
                    query.append(item).append('&');
            }
        }
        html.print("<div class=\"pages\">");
        for (int i = 1; i <= page.getCount(); i++) {
            if (i == page.getCurrent())
                html.print("<strong>" + i + "</strong> ");
            else
                html.print("<a href=\"?" + HtmlWriter.escape(query.toString()) + "pageno=" + i + "\">" + i + "</a> ");
        }
        html.print("</div>");
    }
}
