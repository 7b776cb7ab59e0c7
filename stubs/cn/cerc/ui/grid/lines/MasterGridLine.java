// Stand-in for the framework's first line of a grid: the fields created on the grid itself.
package cn.cerc.ui.grid.lines;

import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.fields.AbstractField;
import cn.cerc.ui.grid.DataGrid;

import java.util.ArrayList;
import java.util.List;

public class MasterGridLine extends AbstractGridLine {

    public MasterGridLine(DataGrid grid) {
        super(grid, null);
    }

    @Override
    public List<AbstractField> getFields() {
        List<AbstractField> result = new ArrayList<>();
        for (UIComponent item : getGrid().getComponents()) {
            if (item instanceof AbstractField field)
                result.add(field);
        }
        return result;
    }
}
