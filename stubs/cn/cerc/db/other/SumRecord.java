// Stand-in for the framework's totals row: the sums of chosen fields over every record of a data set.
package cn.cerc.db.other;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SumRecord extends DataRow {
    private final DataSet dataSet;
    private final List<String> sumFields = new ArrayList<>();

    public SumRecord(DataSet dataSet) {
        this.dataSet = dataSet;
    }

    public SumRecord addField(String... fields) {
        for (String field : fields)
            if (!sumFields.contains(field))
                sumFields.add(field);
        return this;
    }

    /** Adds up the fields over the records; with no records every total is zero. */
    public SumRecord run() {
        for (String field : sumFields) {
            BigDecimal total = BigDecimal.ZERO;
            for (DataRow row : dataSet.records())
                total = total.add(BigDecimal.valueOf(row.getDouble(field)));
            setValue(field, total.doubleValue());
        }
        return this;
    }
}
