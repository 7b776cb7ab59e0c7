// Stand-in for the framework's grid line: one table row written for each record of the grid, with
// a cell per field of the line.
package cn.cerc.ui.grid.lines;

import cn.cerc.db.core.DataSet;
import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.fields.AbstractField;
import cn.cerc.ui.grid.DataGrid;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractGridLine extends UIComponent {
    private final DataGrid grid;
    private final List<GridCell> cells = new ArrayList<>();

    public AbstractGridLine(DataGrid grid, UIComponent owner) {
        super(owner);
        this.grid = grid;
    }

    public DataGrid getGrid() {
        return grid;
    }

    /** The data set of the grid; its current record is the row being written. */
    public DataSet dataSet() {
        return grid.getDataSet();
    }

    public abstract List<AbstractField> getFields();

    /** The cell of the field at the index (from 0) in the line. */
    public GridCell getCell(int index) {
        while (cells.size() <= index)
            cells.add(new GridCell());
        return cells.get(index);
    }

    /** Fields that show as columns: visible, with a width. */
    public List<AbstractField> getColumns() {
        List<AbstractField> result = new ArrayList<>();
        for (AbstractField field : getFields()) {
            if (field.isVisible() && field.getWidth() > 0)
                result.add(field);
        }
        return result;
    }
}
