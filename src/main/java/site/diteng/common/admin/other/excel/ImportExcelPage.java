/*
 * Everything the page does hangs on the columns map that addColumn fills, so call addColumn,
 * setMenuCode and setFuncCode before show. That map gives the titles listed on the upload form,
 * the header cells that read matches, the fields that reach importExecute and the columns of the
 * result table. On each call, show builds the upload form and then looks for a posted file. A file
 * goes through importFile: read turns it into a DataSet, each row passes through the form's
 * IimportExcel hooks, the file is recorded as an ImportFileEntity, and resultTable renders every
 * row with its message.
 */
package site.diteng.common.admin.other.excel;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Lang;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.core.DiskFileItem;
import cn.cerc.mis.core.IForm;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.MultipartFiles;
import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.page.ResultMessage;
import cn.cerc.ui.vcl.UIText;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

import site.diteng.common.admin.entity.ImportFileEntity;
import site.diteng.common.my.forms.ui.UICustomPage;

/**
 * The page that imports an Excel file for a form that implements IimportExcel. Without a file it
 * shows the upload form and the columns the file must have; with a file (posted to the same step)
 * it reads the first sheet, whose first row holds the column titles, hands each row to the form,
 * records the file and shows the result of every row.
 */
public class ImportExcelPage {
    private final IForm form;
    private String menuCode;
    private String funcCode;
    /**
     * Kept as field code to column title, in insertion order, which fixes the order of the listed
     * titles and of the result table's columns.
     */
    private final Map<String, String> columns = new LinkedHashMap<>();

    public ImportExcelPage(IForm form) {
        this.form = form;
        // The form's own id is the default menu; funcCode has no default.
        this.menuCode = form.getId();
    }

    /** The form (menu) the import belongs to. */
    public ImportExcelPage setMenuCode(String menuCode) {
        this.menuCode = menuCode;
        return this;
    }

    /** The step of the form that shows this page and takes the upload. */
    public ImportExcelPage setFuncCode(String funcCode) {
        this.funcCode = funcCode;
        return this;
    }

    /** A column of the file: the field it is read into and the title it has in the first row. */
    public ImportExcelPage addColumn(String field, String title) {
        columns.put(field, title);
        return this;
    }

    /** Shows the upload form, or runs the import of the file posted and shows its result. */
    public IPage show() throws Exception {
        UICustomPage page = new UICustomPage(form);
        page.getHeader().setPageTitle(Lang.as("导入Excel"));
        StringBuilder html = new StringBuilder();
        // The upload posts back to menuCode.funcCode, so that step must call show again to run the
        // import.
        html.append(String.format("<form method=\"post\" enctype=\"multipart/form-data\" action=\"%s.%s\">",
                HtmlWriter.escape(menuCode), HtmlWriter.escape(funcCode)));
        html.append(String.format("<p>%s</p>", HtmlWriter.escape(Lang.as("请选择要上传的excel文件，第一行为栏位标题："))));
        html.append("<ul>");
        for (String title : columns.values())
            html.append(String.format("<li>%s</li>", HtmlWriter.escape(title)));
        html.append("</ul>");
        html.append("<input type=\"file\" name=\"file1\"/> ");
        html.append(String.format("<button type=\"submit\">%s</button>", HtmlWriter.escape(Lang.as("导入"))));
        html.append("</form>");
        new UIText(page.getContent()).setText(html.toString());

        // Plain form fields and empty uploads are passed over; when several files are posted, the
        // last one with content is imported.
        DiskFileItem file = null;
        for (DiskFileItem item : MultipartFiles.get(form)) {
            if (!item.isFormField() && item.getSize() > 0)
                file = item;
        }
        if (file != null) {
            ResultMessage result = importFile(file);
            page.setMessage(result.getMessage());
            new UIText(page.getContent()).setText(resultTable((DataSet) result.getData()));
        }
        return page;
    }

    private ResultMessage importFile(DiskFileItem file) throws Exception {
        // The cast throws ClassCastException when the form does not implement IimportExcel.
        IimportExcel target = (IimportExcel) form;
        DataSet dataSet = read(file);
        target.importBefore(form);
        int succeed = 0;
        int fail = 0;
        dataSet.first();
        while (dataSet.fetch()) {
            DataRow row = new DataRow();
            // Only the fields added by addColumn are copied, so importExecute never sees
            // import_result_, import_message_ or any unmapped cell.
            for (String field : columns.keySet())
                row.setValue(field, dataSet.getString(field));
            ImportResult item;
            try {
                item = target.importExecute(form, row);
            } catch (Exception e) {
                // An exception from one row marks only that row as failed, using the exception's
                // message, and the loop goes on to the next row.
                item = ImportResult.fail(e.getMessage());
            }
            dataSet.setValue("import_result_", item.isSucceed());
            dataSet.setValue("import_message_", item.getMessage());
            if (item.isSucceed())
                succeed++;
            else
                fail++;
        }
        // The lambda below can only capture effectively final values, so the counters are copied
        // first. For example, 5 rows with 1 failure give total 5, succeedCount 4 and failCount 1.
        int total = succeed + fail;
        int succeedCount = succeed;
        int failCount = fail;
        // When orElseInsert inserts a record, it fills in the menu, the step, the uploaded file's
        // name and the three counts.
        ImportFileEntity entity = EntityOne.open(form, ImportFileEntity.class, where -> where.eq("UID_", 0))
                .orElseInsert(item -> {
                    item.setMenu_code_(menuCode);
                    item.setFunc_code_(funcCode);
                    item.setFile_name_(file.getName());
                    item.setTotal_(total);
                    item.setSucceed_(succeedCount);
                    item.setFail_(failCount);
                });
        // The result counts as succeeded only when no row failed. With the numbers above the
        // message reads 共 5 笔，成功 4 笔，失败 1 笔 and the result is false.
        ResultMessage result = new ResultMessage().setResult(fail == 0)
                .setMessage(String.format(Lang.as("导入完成：共 %s 笔，成功 %s 笔，失败 %s 笔"), total, succeed, fail))
                .setData(dataSet);
        // The loop above left the cursor past the last row, so it is rewound before importAfter
        // walks the rows.
        dataSet.first();
        target.importAfter(form, dataSet, entity, result);
        return result;
    }

    /** The rows of the first sheet, read into the fields whose titles (or codes) head the columns. */
    private DataSet read(DiskFileItem file) throws Exception {
        DataSet dataSet = new DataSet();
        DataFormatter formatter = new DataFormatter();
        try (InputStream input = file.getInputStream(); Workbook workbook = WorkbookFactory.create(input)) {
            Sheet sheet = workbook.getSheetAt(0);
            // The header is the first row the sheet holds; any rows above it that were never
            // written are skipped.
            Row header = sheet.getRow(sheet.getFirstRowNum());
            if (header == null)
                return dataSet;
            Map<Integer, String> fields = new LinkedHashMap<>();
            for (Cell cell : header) {
                String title = formatter.formatCellValue(cell).trim();
                for (Map.Entry<String, String> column : columns.entrySet()) {
                    // A header cell matches a column by its title or by its field code, after
                    // trimming. For example, a cell reading 名称 maps that column index to the field
                    // whose title is 名称. Columns with no match are never read.
                    if (column.getValue().equals(title) || column.getKey().equals(title))
                        fields.put(cell.getColumnIndex(), column.getKey());
                }
            }
            // getLastRowNum is inclusive, hence the <=.
            for (int i = header.getRowNum() + 1; i <= sheet.getLastRowNum(); i++) {
                Row row = sheet.getRow(i);
                // Rows that were never written come back as null and are skipped.
                if (row == null)
                    continue;
                DataRow record = new DataRow();
                boolean blank = true;
                for (Map.Entry<Integer, String> field : fields.entrySet()) {
                    // DataFormatter gives the text a cell shows and gives an empty string for a
                    // missing cell.
                    String value = formatter.formatCellValue(row.getCell(field.getKey())).trim();
                    record.setValue(field.getValue(), value);
                    if (!value.isEmpty())
                        blank = false;
                }
                // A row whose mapped cells are all empty after trimming is dropped, so trailing
                // blank lines do not count as failures.
                if (!blank)
                    dataSet.append().copyRecord(record);
            }
        }
        return dataSet;
    }

    /**
     * Rows appear in DataSet order, and each row's last cell shows the message importExecute gave,
     * or the message of the exception it threw.
     */
    private String resultTable(DataSet dataSet) {
        StringBuilder html = new StringBuilder("<table border=\"1\"><tr>");
        for (String title : columns.values())
            html.append("<th>").append(HtmlWriter.escape(title)).append("</th>");
        html.append("<th>").append(HtmlWriter.escape(Lang.as("导入结果"))).append("</th></tr>");
        dataSet.first();
        while (dataSet.fetch()) {
            html.append("<tr>");
            for (String field : columns.keySet())
                html.append("<td>").append(HtmlWriter.escape(dataSet.getString(field))).append("</td>");
            html.append("<td>").append(HtmlWriter.escape(dataSet.getString("import_message_")));
            html.append("</td></tr>");
        }
        return html.append("</table>").toString();
    }
}
