// Stand-in for the framework's row number column of a grid.
package cn.cerc.ui.fields;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Lang;
import cn.cerc.ui.core.UIComponent;

public class ItField extends AbstractField {

    public ItField(UIComponent owner) {
        super(owner, Lang.as("序"), "_it_", 2);
        setAlign("center");
    }

    /** The position of the record in its data set, counted from 1. */
    @Override
    protected String getText(DataRow record) {
        DataSet dataSet = record.dataSet();
        return dataSet == null ? "" : String.valueOf(dataSet.recNo());
    }
}
