package site.diteng.common.admin.other.excel;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.mis.core.IPage;
import cn.cerc.ui.page.ResultMessage;

import site.diteng.common.admin.entity.ImportFileEntity;

/**
 * A page that imports rows from an Excel file through ImportExcelPage: importExcel shows the
 * import page, and the import calls importBefore once, importExecute for each row and importAfter
 * at the end.
 */
public interface IimportExcel {

    /** The page step that shows (and runs) the import. */
    IPage importExcel() throws Exception;

    /** Runs once before the first row. */
    void importBefore(IHandle handle) throws Exception;

    /** Takes in one row of the file. */
    ImportResult importExecute(IHandle handle, DataRow dataRow);

    /** Runs once after the last row, with every row and its result, and the record of the file. */
    void importAfter(IHandle handle, DataSet dataSet, ImportFileEntity importFileEntity,
            ResultMessage resultMessage) throws Exception;
}
