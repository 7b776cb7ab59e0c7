// Stand-in for the framework's Excel import of a page. init() reads the request: its form fields
// go to the head of dataSet(), each uploaded file becomes a record. A template names the columns:
// setting excel.template.<templateId> lists them as code:title pairs separated by commas.
// exportTemplate() sends an empty workbook with the titles; readFileData() reads the first sheet of
// a file, whose first row holds the titles (or codes), into one record per further row.
package cn.cerc.mis.excel.input;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.ServerConfig;
import cn.cerc.mis.core.DiskFileItem;
import cn.cerc.mis.core.IForm;
import cn.cerc.mis.core.MultipartFiles;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ImportExcel {
    private final HttpServletRequest request;
    private final HttpServletResponse response;
    private final DataSet dataSet = new DataSet();
    private final List<DiskFileItem> files = new ArrayList<>();
    private String templateId = "";

    public ImportExcel(HttpServletRequest request, HttpServletResponse response) {
        this.request = request;
        this.response = response;
    }

    public ImportExcel setTemplateId(String templateId) {
        this.templateId = templateId;
        return this;
    }

    /** The columns of the template, code to title, in order. */
    private Map<String, String> columns() {
        Map<String, String> items = new LinkedHashMap<>();
        String text = ServerConfig.get("excel.template." + templateId, "");
        for (String item : text.split(",")) {
            if (item.isBlank())
                continue;
            int colon = item.indexOf(':');
            String code = (colon < 0 ? item : item.substring(0, colon)).trim();
            items.put(code, colon < 0 ? code : item.substring(colon + 1).trim());
        }
        return items;
    }

    /** Reads the request of the page: parameters and form fields into the head, files as records. */
    public ImportExcel init(IForm form) throws Exception {
        DataRow head = dataSet.head();
        if (request != null)
            request.getParameterMap().forEach((key, values) -> head.setValue(key, values.length > 0 ? values[0] : ""));
        for (DiskFileItem item : MultipartFiles.get(form)) {
            if (item.isFormField()) {
                head.setValue(item.getFieldName(), item.getString());
            } else if (item.getName() != null && !item.getName().isEmpty() && item.getSize() > 0) {
                files.add(item);
                dataSet.append();
                dataSet.setValue("field_", item.getFieldName());
                dataSet.setValue("name_", item.getName());
                dataSet.setValue("size_", item.getSize());
                dataSet.setValue("index_", files.size() - 1);
                dataSet.post();
            }
        }
        dataSet.first();
        return this;
    }

    /** The head holds the request's fields; each record is an uploaded file. */
    public DataSet dataSet() {
        return dataSet;
    }

    /** Sends a workbook whose first row holds the template's column titles. */
    public void exportTemplate() throws IOException {
        try (Workbook workbook = new XSSFWorkbook()) {
            Sheet sheet = workbook.createSheet("Sheet1");
            Row row = sheet.createRow(0);
            int col = 0;
            for (String title : columns().values())
                row.createCell(col++).setCellValue(title);
            String name = URLEncoder.encode(templateId + ".xlsx", StandardCharsets.UTF_8).replace("+", "%20");
            response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
            response.setHeader("Content-Disposition", "attachment; filename*=UTF-8''" + name);
            try (OutputStream out = response.getOutputStream()) {
                workbook.write(out);
            }
        }
    }

    /**
     * The rows of the file's first sheet, one record each, under the field codes the title row
     * names; empty rows are skipped. A title row lacking a template column, or a cell holding an
     * error, throws ColumnValidateException.
     */
    public DataSet readFileData(DataRow fileRow) throws IOException, ColumnValidateException {
        DiskFileItem item = files.get(fileRow.getInt("index_"));
        Map<String, String> columns = columns();
        DataSet result = new DataSet();
        try (InputStream input = item.getInputStream(); Workbook workbook = WorkbookFactory.create(input)) {
            Sheet sheet = workbook.getSheetAt(0);
            Row titles = sheet.getRow(sheet.getFirstRowNum());
            if (titles == null)
                return result;
            List<String> codes = new ArrayList<>();
            for (int col = 0; col < titles.getLastCellNum(); col++) {
                Cell cell = titles.getCell(col);
                String title = cell == null ? "" : cell.toString().trim();
                String code = title;
                for (Map.Entry<String, String> e : columns.entrySet())
                    if (e.getValue().equals(title) || e.getKey().equals(title))
                        code = e.getKey();
                codes.add(code);
            }
            int index = 0;
            for (String code : columns.keySet()) {
                if (!codes.contains(code))
                    throw new ColumnValidateException(String.format("缺少栏位 %s", columns.get(code)), titles.getRowNum(),
                            index);
                index++;
            }
            for (int r = titles.getRowNum() + 1; r <= sheet.getLastRowNum(); r++) {
                Row row = sheet.getRow(r);
                if (row == null)
                    continue;
                DataRow record = new DataRow();
                boolean empty = true;
                for (int col = 0; col < codes.size(); col++) {
                    if (codes.get(col).isEmpty())
                        continue;
                    Object value = value(row.getCell(col), r, col);
                    if (!"".equals(value))
                        empty = false;
                    record.setValue(codes.get(col), value);
                }
                if (!empty)
                    result.append().current().copyValues(record);
            }
        } catch (org.apache.poi.EncryptedDocumentException | org.apache.poi.UnsupportedFileFormatException e) {
            throw new IOException(String.format("%s 不是可读取的 Excel 文件", item.getName()), e);
        }
        result.first();
        return result;
    }

    private static Object value(Cell cell, int row, int col) throws ColumnValidateException {
        if (cell == null)
            return "";
        CellType type = cell.getCellType() == CellType.FORMULA ? cell.getCachedFormulaResultType() : cell.getCellType();
        return switch (type) {
        case NUMERIC -> DateUtil.isCellDateFormatted(cell) ? new Datetime(cell.getDateCellValue())
                : (Object) cell.getNumericCellValue();
        case STRING -> cell.getStringCellValue().trim();
        case BOOLEAN -> cell.getBooleanCellValue();
        case ERROR -> throw new ColumnValidateException("单元格的值有误", row, col);
        default -> "";
        };
    }
}
