// Stand-in for the framework's pairing of two data sets by key fields. For each target record the
// callback gets the matching source record (null when missing); source records no target matches
// come last with a null target; records the callback appends are not visited. Both cursors stand on the records handed over.
package cn.cerc.db.core;

public class SyncDataSet {
    private final DataSet source;
    private final DataSet target;
    private final String keyFields;

    public interface SyncHandler {
        void execute(DataRow src, DataRow tar) throws DataException;
    }

    public SyncDataSet(DataSet source, DataSet target, String keyFields) {
        this.source = source;
        this.target = target;
        this.keyFields = keyFields;
    }

    public int execute(SyncHandler handler) throws DataException {
        String[] keys = keyFields.split(";");
        java.util.Set<DataRow> matched = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
        java.util.List<DataRow> sources = new java.util.ArrayList<>(source.records());
        int count = 0;
        for (int i = 1; i <= target.size(); i++) {
            target.setRecNo(i);
            DataRow tar = target.current();
            Object[] values = new Object[keys.length];
            for (int j = 0; j < keys.length; j++)
                values[j] = tar.getValue(keys[j]);
            DataRow src = source.locate(keyFields, values) ? source.current() : null;
            if (src != null)
                matched.add(src);
            handler.execute(src, tar);
            count++;
        }
        for (DataRow src : sources) {
            if (!matched.contains(src)) {
                source.setRecNo(source.records().indexOf(src) + 1);
                handler.execute(src, null);
                count++;
            }
        }
        return count;
    }
}
