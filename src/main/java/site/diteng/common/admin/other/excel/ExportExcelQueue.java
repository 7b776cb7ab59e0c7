package site.diteng.common.admin.other.excel;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.FieldMeta;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.SpringBean;
import cn.cerc.mis.client.ServiceExport;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.IForm;
import cn.cerc.mis.core.IPage;

import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.util.ClassUtils;

import site.diteng.common.admin.other.exception.WorkingException;
import site.diteng.csp.api.CspServer;

/**
 * Exports the data of a page to an Excel file, written to the page's response as a download. The
 * data comes from the service the request names ("service", as SvrX.method) run on the search
 * kept under the request's "exportKey", or is given directly.
 */
public class ExportExcelQueue {
    private final IForm form;
    private final DataRow headIn = new DataRow();

    public ExportExcelQueue(IForm form) {
        this.form = form;
    }

    /** A value added to the head of the data the service is run with. */
    public ExportExcelQueue headIn(String field, Object value) {
        headIn.setValue(field, value);
        return this;
    }

    /**
     * Runs the export of the template: calls the service named by the request on the kept search
     * and writes its records to the file.
     */
    public IPage export(String templateId, String funcCode) throws WorkingException {
        String service = form.getRequest().getParameter("service");
        String exportKey = form.getRequest().getParameter("exportKey");
        // A name without a dot is first tried as an API class; a name that still has no dot is
        // refused before the kept search is looked up.
        if (service != null && !service.contains("."))
            service = apiService(service);
        if (service == null || !service.contains("."))
            throw new WorkingException(Lang.as("导出服务 %s 不完整"), String.valueOf(service));
        // Without an exportKey, or once the kept search is gone, there is no data and the user is
        // asked to search again.
        DataSet dataIn = exportKey == null ? null : ServiceExport.getDataIn(form, exportKey);
        if (dataIn == null)
            throw new WorkingException(Lang.as("导出条件已失效，请重新查询后再导出"));
        // The values added through headIn are copied into the head of the kept search before the
        // service runs.
        dataIn.head().copyValues(headIn);
        // The service runs in this process with the form as its handle; a failure's message
        // reaches the user as a WorkingException.
        ServiceSign sign = new ServiceSign(service).callLocal(form, dataIn);
        if (sign.isFail())
            throw new WorkingException(sign.message());
        return write(templateId, sign.dataOut());
    }

    /** Writes the records of the data given to the file of the template. */
    public IPage export(String templateId, DataSet dataIn) throws WorkingException {
        return write(templateId, dataIn);
    }

    /**
     * A bare API name, as ServiceExport.setService(ApiX.class) keeps it, as "SvrX.method": the
     * bean implementing the API (site.diteng.csp.api) and the API's only method. Any other name is
     * given back as it is.
     */
    private static String apiService(String name) {
        Class<?> api;
        try {
            // Only classes directly in CspServer's package are tried, so "ApiX" becomes
            // site.diteng.csp.api.ApiX.
            api = Class.forName(CspServer.class.getPackageName() + "." + name);
        } catch (ClassNotFoundException e) {
            return name;
        }
        String[] beans = SpringBean.context().getBeanNamesForType(api);
        Method[] methods = api.getDeclaredMethods();
        // The API must be an interface with exactly one declared method and at least one bean;
        // otherwise the name comes back unchanged and export refuses it.
        if (!api.isInterface() || beans.length == 0 || methods.length != 1)
            return name;
        // With several beans the first is used; getUserClass gives the class behind a Spring
        // proxy, so the result reads like "SvrX.method".
        Class<?> bean = ClassUtils.getUserClass(SpringBean.context().getType(beans[0]));
        return bean.getSimpleName() + "." + methods[0].getName();
    }

    private IPage write(String templateId, DataSet dataOut) throws WorkingException {
        List<FieldMeta> fields = dataOut.fields().getItems();
        try (XSSFWorkbook workbook = new XSSFWorkbook()) {
            // The sheet is named after the template; POI refuses names it cannot store, such as
            // ones longer than 31 characters, with IllegalArgumentException.
            Sheet sheet = workbook.createSheet(templateId);
            Row title = sheet.createRow(0);
            for (int i = 0; i < fields.size(); i++) {
                FieldMeta meta = fields.get(i);
                String name = meta.getName();
                // The title row uses each field's name, or its code when the name is null or
                // empty.
                title.createCell(i).setCellValue(name == null || name.isEmpty() ? meta.getCode() : name);
            }
            int rowNo = 1;
            // The data set is rewound so that fetch visits every record from the first.
            dataOut.first();
            while (dataOut.fetch()) {
                Row row = sheet.createRow(rowNo++);
                for (int i = 0; i < fields.size(); i++) {
                    Object value = dataOut.getValue(fields.get(i).getCode());
                    // Numbers stay numeric cells; other values are written as their string form,
                    // and null as empty text.
                    if (value instanceof Number number)
                        row.createCell(i).setCellValue(number.doubleValue());
                    else if (value != null)
                        row.createCell(i).setCellValue(dataOut.getString(fields.get(i).getCode()));
                    else
                        row.createCell(i).setCellValue("");
                }
            }
            HttpServletResponse response = form.getResponse();
            response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
            // URLEncoder turns a space into "+", which this header would not read as a space, so
            // it becomes %20; "a b" gives "a%20b.xlsx".
            response.setHeader("Content-Disposition", "attachment; filename*=UTF-8''"
                    + URLEncoder.encode(templateId + ".xlsx", StandardCharsets.UTF_8).replace("+", "%20"));
            try (OutputStream output = response.getOutputStream()) {
                // The workbook is written straight to the response, so nothing else may write to
                // the response body afterwards.
                workbook.write(output);
            }
        } catch (IOException e) {
            throw new WorkingException(e.getMessage());
        }
        // No page is returned because the file is the whole response.
        return null;
    }
}
