// Stand-in for the framework's extra grid line: a second (third...) row under each record, holding
// the fields created on the line.
package cn.cerc.ui.grid.lines;

import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.fields.AbstractField;
import cn.cerc.ui.grid.DataGrid;

import java.util.ArrayList;
import java.util.List;

public class ChildGridLine extends AbstractGridLine {

    public ChildGridLine(DataGrid grid) {
        super(grid, grid);
    }

    @Override
    public List<AbstractField> getFields() {
        List<AbstractField> result = new ArrayList<>();
        for (UIComponent item : getComponents()) {
            if (item instanceof AbstractField field)
                result.add(field);
        }
        return result;
    }

    @Override
    public void output(cn.cerc.ui.core.HtmlWriter html) {
        // written by the grid, row by row
    }
}
