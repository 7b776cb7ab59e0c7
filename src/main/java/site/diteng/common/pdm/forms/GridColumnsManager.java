package site.diteng.common.pdm.forms;

import cn.cerc.db.core.IHandle;
import cn.cerc.db.mongo.MongoCollection;
import cn.cerc.db.mongo.MongoConfig;
import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.fields.AbstractField;
import cn.cerc.ui.grid.DataGrid;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bson.Document;

/**
 * A user's own layout of a grid's columns: which of them are shown and in what order. The layout is
 * kept per corp, user and page in the collection {@value #COLLECTION}; {@link CustomGridPage} edits
 * it.
 */
public class GridColumnsManager {
    /** The collection holding the layouts. */
    public static final String COLLECTION = "grid_columns";
    /**
     * Supplies the corp and user number that, with the page code, key the saved layout.
     */
    private final IHandle handle;
    /**
     * The grid whose fields are hidden and reordered in place.
     */
    private final DataGrid grid;

    public GridColumnsManager(IHandle handle, DataGrid grid) {
        this.handle = handle;
        this.grid = grid;
    }

    /** The filter of the layout document of the user for the page. */
    static Document filter(IHandle handle, String pageCode) {
        // Corp, user and page together pick one document. The same filter serves find, insert and
        // update, so all three reach the same layout.
        return new Document("corp_no_", handle.getCorpNo()).append("user_code_", handle.getUserCode())
                .append("page_", pageCode);
    }

    /**
     * Records the columns the user may arrange (items, or every column of the grid when null) for
     * the page, and, when apply is true, hides and orders them as the user's saved layout says.
     */
    public void loadFromMongo(String pageCode, List<AbstractField> items, boolean apply) {
        // Keyed by field code in grid order. The first field with a code wins, so a later field
        // sharing that code is neither recorded nor arranged.
        Map<String, AbstractField> columns = new LinkedHashMap<>();
        for (AbstractField field : items != null ? items : grid.getMasterLine().getFields()) {
            // A field without a code cannot be keyed, so it is left out.
            if (field.getField() != null && !field.getField().isBlank())
                columns.putIfAbsent(field.getField(), field);
        }
        Map<String, String> names = new LinkedHashMap<>();
        // A field with no name is recorded under its code instead.
        columns.forEach((code, field) -> names.put(code, field.getName() == null ? code : field.getName()));

        MongoCollection collection = MongoConfig.getDatabase().getCollection(COLLECTION);
        Document filter = filter(handle, pageCode);
        Document doc = collection.find(filter).first();
        Document columnNames = new Document();
        names.forEach(columnNames::append);
        // On the first visit only the columns are stored. With no hidden or order entries there is
        // nothing to apply, so this returns even when apply is true.
        if (doc == null) {
            collection.insertOne(new Document(filter).append("columns", columnNames));
            return;
        }
        // Written only when the recorded columns differ. The $set leaves the saved hidden and
        // order entries untouched.
        if (!columnNames.equals(doc.get("columns")))
            collection.updateOne(filter, new Document("$set", new Document("columns", columnNames)));
        if (!apply)
            return;

        // A missing list counts as empty. Hidden codes that match no current column are ignored.
        List<?> hidden = doc.getList("hidden", Object.class, List.of());
        for (Map.Entry<String, AbstractField> item : columns.entrySet()) {
            if (hidden.contains(item.getKey()))
                item.getValue().setVisible(false);
        }
        List<?> order = doc.getList("order", Object.class, List.of());
        // An empty order leaves the grid's own order.
        if (!order.isEmpty())
            reorder(columns, order);
    }

    /** Puts the columns in the saved order, in the places they take among the grid's parts. */
    private void reorder(Map<String, AbstractField> columns, List<?> order) {
        List<UIComponent> parts = grid.getComponents();
        List<Integer> places = new ArrayList<>();
        List<AbstractField> fields = new ArrayList<>();
        for (int i = 0; i < parts.size(); i++) {
            // Matched by identity, so only the very field recorded for its code moves. Other
            // parts, and fields sharing a code, keep their places.
            if (parts.get(i) instanceof AbstractField field && columns.containsValue(field)
                    && columns.get(field.getField()) == field) {
                places.add(i);
                fields.add(field);
            }
        }
        List<AbstractField> sorted = new ArrayList<>(fields);
        // Listed codes sort by their place in order; unlisted fields go after them in grid order.
        // For example, with order [b, a] and fields a, b, c, the keys are 1, 0 and 2+2=4, giving
        // b, a, c.
        sorted.sort(Comparator.comparingInt(field -> {
            int index = order.indexOf(field.getField());
            return index < 0 ? order.size() + fields.indexOf(field) : index;
        }));
        // The sorted fields go back into the same slots, so other parts stay where they were.
        for (int i = 0; i < places.size(); i++)
            parts.set(places.get(i), sorted.get(i));
    }
}
