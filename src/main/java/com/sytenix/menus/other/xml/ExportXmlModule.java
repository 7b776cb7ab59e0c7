/*
 * Binds menu.xml to Java objects with Jackson XML: a module element carries id, name, code and
 * group attributes plus a list of menu elements. Each menu holds its own attributes, a permission
 * code, an operators element of action flags and an optional define element that describes a chart
 * with fields and sample records. Export starts from ExportXmlMenuItem(MenuInfoEntity), which
 * copies an entity, leaves null the values that match the documented defaults, and fills operators
 * from the ProcList entry for the permission code. A define element can also be built from a DOM
 * node by the Define(Node) constructor, which reads the node by hand instead of through Jackson.
 * Every Boolean annotated with BooleanSerializer and BooleanDeserializer is written and read as 1
 * or 0, and toChartClass turns a define style label into a chart class.
 */
package com.sytenix.menus.other.xml;

import cn.cerc.db.core.SpringBean;
import cn.cerc.db.core.Utils;
import cn.cerc.security.menu.MenuStatusEnum;
import cn.cerc.ui.ssr.chart.ChartBar;
import cn.cerc.ui.ssr.chart.ChartCollect;
import cn.cerc.ui.ssr.chart.ChartGroup;
import cn.cerc.ui.ssr.chart.ChartLine;
import cn.cerc.ui.ssr.chart.ChartPie;
import cn.cerc.ui.ssr.chart.ChartRing;
import cn.cerc.ui.ssr.chart.ChartTable;
import cn.cerc.ui.ssr.chart.VuiAbstractChart;

import com.fasterxml.jackson.core.JacksonException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlText;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import site.diteng.common.admin.services.cache.ProcList;
import site.diteng.common.menus.entity.MenuInfoEntity;
import site.diteng.common.my.forms.ui.ssr.ChartGroupExchange;

/**
 * 用来导入、导出menu.xml配置文件
 */
@JacksonXmlRootElement(localName = "module")
public class ExportXmlModule {
    @JacksonXmlProperty(isAttribute = true)
    private Integer id;
    @JacksonXmlProperty(isAttribute = true)
    private String name;
    @JacksonXmlProperty(isAttribute = true)
    private String code;
    @JacksonXmlProperty(isAttribute = true)
    private String group;
    /**
     * Each entry corresponds to one menu element; the list is whatever the caller passes to
     * setMenu, and nothing in this class fills it.
     */
    @JacksonXmlProperty
    private List<ExportXmlMenuItem> menu;

    /**
     * One menu entry: the no-argument constructor serves Jackson when reading XML, and the
     * MenuInfoEntity constructor builds an entry for export.
     */
    @JacksonXmlRootElement(localName = "menu")
    public static class ExportXmlMenuItem {
        @JacksonXmlProperty(isAttribute = true)
        private Integer id;
        @JacksonXmlProperty(isAttribute = true)
        private String code;
        @JacksonXmlProperty(isAttribute = true)
        private String name;
        @JacksonXmlProperty(isAttribute = true)
        private String group;
        @JacksonXmlProperty(isAttribute = true)
        private String kind;
        // 如果shortName = name则无须定义shortName
        @JacksonXmlProperty(isAttribute = true)
        private String shortName;
        // 默认为 false
        @JsonSerialize(using = BooleanSerializer.class)
        @JsonDeserialize(using = BooleanDeserializer.class)
        @JacksonXmlProperty(isAttribute = true)
        private Boolean hide;
        // 默认为“使用中”
        @JacksonXmlProperty(isAttribute = true)
        private String used;
        @JacksonXmlProperty(isAttribute = true)
        private Integer it;
        // 默认价格为 0
        @JacksonXmlProperty(isAttribute = true)
        private Double price;
        // 默认为 false
        @JsonSerialize(using = BooleanSerializer.class)
        @JsonDeserialize(using = BooleanDeserializer.class)
        @JacksonXmlProperty(isAttribute = true)
        private Boolean dataCard;
        // 默认为 false
        @JsonSerialize(using = BooleanSerializer.class)
        @JsonDeserialize(using = BooleanDeserializer.class)
        @JacksonXmlProperty(isAttribute = true)
        private Boolean star;
        @JacksonXmlProperty(isAttribute = true)
        private String qcdate;
        /**
         * Permission code written as a child element; the entity constructor also uses it as the
         * key for looking up operator flags in ProcList.
         */
        @JacksonXmlProperty
        private String permission;
        /**
         * Stays null on export when ProcList has no entry for the permission code.
         */
        @JacksonXmlProperty
        private ExportXmlOperators operators;
        // 默认为 ""
        @JacksonXmlProperty
        private String remark;
        @JacksonXmlProperty
        private String icon;
        // 默认为空
        @JacksonXmlProperty
        private Define define;
        /**
         * Typed as Object, so Jackson binds whatever the access and favorites elements contain to
         * its generic maps, lists or strings; no code here fills either field.
         */
        @JacksonXmlProperty
        private Object access;
        @JacksonXmlProperty
        private Object favorites;

        /**
         * Jackson needs this constructor to create the instance before it calls the setters.
         */
        public ExportXmlMenuItem() {
        }

        /**
         * Copies a MenuInfoEntity for export and leaves a field null where the entity value equals
         * the default noted on the field declaration, so only non-default data is carried.
         */
        public ExportXmlMenuItem(MenuInfoEntity item) {
            this.id = item.getFormNo_();
            this.code = item.getCode_();
            this.name = item.getName_();
            this.it = null;
            this.group = item.getGroup_();
            this.kind = item.getOrderType_().name();
            // shortName is kept only when it differs from name: name "Orders" with shortName
            // "Orders" leaves it null, while shortName "Ord" is copied.
            if (!Objects.equals(item.getName_(), item.getShortName_())) {
                this.shortName = item.getShortName_();
            }
            // hide is set only when the entity says true, so a false value stays null and falls
            // back to the documented default of false.
            if (item.getHide_()) {
                this.hide = item.getHide_();
            }
            // Only a status other than 使用中 is written, as the enum constant's name; 使用中 itself
            // stays null because it is the default.
            if (item.getStatus_() != MenuStatusEnum.使用中) {
                this.used = item.getStatus_().name();
            }
            Double itemPrice = item.getPrice_();
            // The null check must come first because itemPrice != 0 unboxes the Double. A null or
            // 0.0 price leaves the field null, and 19.9 is copied as is.
            if (itemPrice != null && itemPrice != 0) {
                this.price = itemPrice;
            }
            // 写入权限代码
            this.permission = item.getProcCode_();
            // 写入说明
            this.remark = item.getRemark_() == null ? "" : item.getRemark_();
            // 开启页面权限
            ProcList procList = SpringBean.get(ProcList.class);
            // procList.get returns an Optional keyed by the permission code. When it is empty the
            // lambda never runs and operators stays null. Otherwise each flag is copied from the
            // permission record, and design is always set to false.
            procList.get(this.permission).ifPresent((proc) -> {
                this.operators = new ExportXmlOperators();
                this.operators.setInsert(proc.getAppend_());
                this.operators.setUpdate(proc.getModify_());
                this.operators.setDelete(proc.getModify_());
                this.operators.setFinish(proc.getFinal_());
                this.operators.setCancel(proc.getCancel_());
                this.operators.setNullify(proc.getRecycle_());
                this.operators.setReport(proc.getPrint_());
                this.operators.setExport(proc.getOutput_());
                this.operators.setDesign(false);
            });
            this.icon = null;
        }

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getGroup() {
            return group;
        }

        public void setGroup(String group) {
            this.group = group;
        }

        public String getUsed() {
            return used;
        }

        public void setUsed(String used) {
            this.used = used;
        }

        public Integer getIt() {
            return it;
        }

        public void setIt(Integer it) {
            this.it = it;
        }

        public Double getPrice() {
            return price;
        }

        public void setPrice(Double price) {
            this.price = price;
        }

        public Boolean getDataCard() {
            return dataCard;
        }

        public void setDataCard(Boolean dataCard) {
            this.dataCard = dataCard;
        }

        public Boolean getStar() {
            return star;
        }

        public void setStar(Boolean star) {
            this.star = star;
        }

        public String getQcdate() {
            return qcdate;
        }

        public void setQcdate(String qcdate) {
            this.qcdate = qcdate;
        }

        public String getShortName() {
            return shortName;
        }

        public void setShortName(String shortName) {
            this.shortName = shortName;
        }

        public Boolean getHide() {
            return hide;
        }

        public void setHide(Boolean hide) {
            this.hide = hide;
        }

        public String getKind() {
            return kind;
        }

        public void setKind(String kind) {
            this.kind = kind;
        }

        public String getPermission() {
            return permission;
        }

        public void setPermission(String permission) {
            this.permission = permission;
        }

        public ExportXmlOperators getOperators() {
            return operators;
        }

        public void setOperators(ExportXmlOperators operators) {
            this.operators = operators;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public Define getDefine() {
            return define;
        }

        public void setDefine(Define define) {
            this.define = define;
        }

        public Object getAccess() {
            return access;
        }

        public void setAccess(Object access) {
            this.access = access;
        }

        public Object getFavorites() {
            return favorites;
        }

        public void setFavorites(Object favorites) {
            this.favorites = favorites;
        }
    }

    /**
     * Action flags for one menu; each flag is written as 1 or 0 by BooleanSerializer and read back
     * by BooleanDeserializer.
     */
    @JacksonXmlRootElement(localName = "operators")
    public static class ExportXmlOperators {
        @JsonSerialize(using = BooleanSerializer.class)
        @JsonDeserialize(using = BooleanDeserializer.class)
        private Boolean insert;
        @JsonSerialize(using = BooleanSerializer.class)
        @JsonDeserialize(using = BooleanDeserializer.class)
        @JacksonXmlProperty(isAttribute = true)
        private Boolean update;
        @JsonSerialize(using = BooleanSerializer.class)
        @JsonDeserialize(using = BooleanDeserializer.class)
        @JacksonXmlProperty(isAttribute = true)
        private Boolean delete;
        @JsonSerialize(using = BooleanSerializer.class)
        @JsonDeserialize(using = BooleanDeserializer.class)
        @JacksonXmlProperty(isAttribute = true)
        private Boolean finish;
        @JsonSerialize(using = BooleanSerializer.class)
        @JsonDeserialize(using = BooleanDeserializer.class)
        @JacksonXmlProperty(isAttribute = true)
        private Boolean cancel;
        @JsonSerialize(using = BooleanSerializer.class)
        @JsonDeserialize(using = BooleanDeserializer.class)
        @JacksonXmlProperty(isAttribute = true)
        private Boolean nullify;
        @JsonSerialize(using = BooleanSerializer.class)
        @JsonDeserialize(using = BooleanDeserializer.class)
        @JacksonXmlProperty(isAttribute = true)
        private Boolean report;
        @JsonSerialize(using = BooleanSerializer.class)
        @JsonDeserialize(using = BooleanDeserializer.class)
        @JacksonXmlProperty(isAttribute = true)
        private Boolean export;
        @JsonSerialize(using = BooleanSerializer.class)
        @JsonDeserialize(using = BooleanDeserializer.class)
        @JacksonXmlProperty(isAttribute = true)
        private Boolean design;

        public Boolean getInsert() {
            return insert;
        }

        public void setInsert(Boolean insert) {
            this.insert = insert;
        }

        public Boolean getUpdate() {
            return update;
        }

        public void setUpdate(Boolean update) {
            this.update = update;
        }

        public Boolean getDelete() {
            return delete;
        }

        public void setDelete(Boolean delete) {
            this.delete = delete;
        }

        public Boolean getFinish() {
            return finish;
        }

        public void setFinish(Boolean finish) {
            this.finish = finish;
        }

        public Boolean getCancel() {
            return cancel;
        }

        public void setCancel(Boolean cancel) {
            this.cancel = cancel;
        }

        public Boolean getNullify() {
            return nullify;
        }

        public void setNullify(Boolean nullify) {
            this.nullify = nullify;
        }

        public Boolean getReport() {
            return report;
        }

        public void setReport(Boolean report) {
            this.report = report;
        }

        public Boolean getExport() {
            return export;
        }

        public void setExport(Boolean export) {
            this.export = export;
        }

        public Boolean getDesign() {
            return design;
        }

        public void setDesign(Boolean design) {
            this.design = design;
        }
    }

    /**
     * Chart definition for a menu: layout size, style label, the list of data fields and the
     * sample data. Jackson fills it through the setters, or the Node constructor fills it on
     * import.
     */
    @JacksonXmlRootElement(localName = "define")
    public static class Define {
        @JacksonXmlProperty(isAttribute = true)
        private String remark;
        // 默认显示区域的宽度为2个单位
        @JacksonXmlProperty(isAttribute = true)
        private Integer width;
        // 默认显示区域的高度为2个单位
        @JacksonXmlProperty(isAttribute = true)
        private Integer height;
        /**
         * Style label in the form that toChartClass accepts, such as Bar.柱状图.
         */
        @JacksonXmlProperty(isAttribute = true)
        private String style;
        /**
         * Each Field maps to one field element.
         */
        @JacksonXmlProperty(localName = "field")
        private List<Field> fields;
        @JacksonXmlProperty
        private Sample sample;

        /**
         * Used by Jackson. It leaves every field null, unlike the Node constructor, which always
         * creates fields and sample.
         */
        public Define() {
        }

        // 用来便于导入
        public Define(Node node) {
            // A missing remark or style attribute becomes null and a missing width or height
            // becomes 2. A present width or height is parsed by Utils.strToIntDef with 2 as its
            // fallback, so width="3" gives 3.
            NamedNodeMap attrs = node.getAttributes();
            this.remark = Optional.ofNullable(attrs.getNamedItem("remark")).map((txt) -> txt.getNodeValue())
                    .orElse(null);
            this.width = Optional.ofNullable(attrs.getNamedItem("width")).map(attr -> attr.getNodeValue())
                    .map(value -> Utils.strToIntDef(value, 2)).orElse(2);
            this.height = Optional.ofNullable(attrs.getNamedItem("height")).map(attr -> attr.getNodeValue())
                    .map(value -> Utils.strToIntDef(value, 2)).orElse(2);
            this.style = Optional.ofNullable(attrs.getNamedItem("style")).map((txt) -> txt.getNodeValue()).orElse(null);
            // Both are always created, so after this constructor fields and sample are non-null
            // even when the node has no field or sample child. Without a sample child, the Sample
            // is left with null flags and null records.
            this.fields = new ArrayList<>();
            this.sample = new Sample();
            NodeList childNodes = node.getChildNodes();
            // Only direct children are visited. Whitespace text nodes are named #text, so they
            // match neither branch and their null attribute map is never read.
            for (int i = 0; i < childNodes.getLength(); i++) {
                Node childNode = childNodes.item(i);
                NamedNodeMap childNodeAttrs = childNode.getAttributes();
                String nodeName = childNode.getNodeName();
                if (("field").equals(nodeName)) {
                    Field field = new Field();
                    // code and type come from attributes and are null when absent; value is the
                    // element's whole text content.
                    field.setCode(Optional.ofNullable(childNodeAttrs.getNamedItem("code"))
                            .map((txt) -> txt.getNodeValue()).orElse(null));
                    field.setType(Optional.ofNullable(childNodeAttrs.getNamedItem("type"))
                            .map((txt) -> txt.getNodeValue()).orElse(null));
                    field.setValue(childNode.getTextContent());
                    this.fields.add(field);
                } else if (("sample").equals(nodeName)) {
                    // alpha, beta and main become true only for the exact text 1, false for any
                    // other text and null when the attribute is missing. If several sample
                    // elements appear, each one overwrites these values and the records, so the
                    // last one wins.
                    this.sample.setAlpha(Optional.ofNullable(childNodeAttrs.getNamedItem("alpha"))
                            .map((txt) -> txt.getNodeValue()).map(txt -> "1".equals(txt)).orElse(null));
                    this.sample.setBeta(Optional.ofNullable(childNodeAttrs.getNamedItem("beta"))
                            .map((txt) -> txt.getNodeValue()).map(txt -> "1".equals(txt)).orElse(null));
                    this.sample.setMain(Optional.ofNullable(childNodeAttrs.getNamedItem("main"))
                            .map((txt) -> txt.getNodeValue()).map(txt -> "1".equals(txt)).orElse(null));
                    this.sample.setRestrict(Optional.ofNullable(childNodeAttrs.getNamedItem("restrict"))
                            .map((txt) -> txt.getNodeValue()).orElse(null));
                    ArrayList<Record> recordList = new ArrayList<>();
                    NodeList records = childNode.getChildNodes();
                    // Every element child of sample becomes a Record; whitespace text nodes are
                    // skipped.
                    for (int j = 0; j < records.getLength(); j++) {
                        Node record = records.item(j);
                        if (record.getNodeType() != Node.ELEMENT_NODE) {
                            continue;
                        }
                        // Each element child of a record becomes an Item, whatever its tag name.
                        // Its field attribute gives Item.field (null when absent) and its text
                        // content gives the value.
                        NodeList items = record.getChildNodes();
                        Record recordEntity = new Record();
                        ArrayList<Item> itemList = new ArrayList<>();
                        for (int k = 0; k < items.getLength(); k++) {
                            Node item = items.item(k);
                            if (item.getNodeType() != Node.ELEMENT_NODE) {
                                continue;
                            }
                            Item itemEntity = new Item();
                            itemEntity.setField(Optional.ofNullable(item.getAttributes())
                                    .map(itemAttrs -> itemAttrs.getNamedItem("field"))
                                    .map((txt) -> txt.getNodeValue()).orElse(null));
                            itemEntity.setValue(item.getTextContent());
                            itemList.add(itemEntity);
                        }
                        recordEntity.setItems(itemList);
                        recordList.add(recordEntity);
                    }
                    this.sample.setRecords(recordList);
                }
            }
        }
        /**
         * Maps a style label to its chart class by exact string match, and any other label returns
         * null. The style must not be null, because a switch on a null String throws
         * NullPointerException.
         */
        public static Class<? extends VuiAbstractChart> toChartClass(String style) {
            return switch (style) {
                case "Bar.柱状图" -> ChartBar.class;
                case "Pie.饼图" -> ChartPie.class;
                case "Line.折线图" -> ChartLine.class;
                case "Ring.仪表盘" -> ChartRing.class;
                case "Table.滚动表格" -> ChartTable.class;
                case "Collect.单列滚动" -> ChartCollect.class;
                case "Group.数据摘要" -> ChartGroup.class;
                case "GroupExchange.可切换数据组" -> ChartGroupExchange.class;
                default -> null;
            };
        }

        /**
         * One data field of the chart: code and type are attributes and value is the element's
         * text.
         */
        @JacksonXmlRootElement(localName = "field")
        public static class Field {
            @JacksonXmlProperty(isAttribute = true)
            private String code;
            @JacksonXmlProperty(isAttribute = true)
            private String type;
            @JacksonXmlText
            private String value;

            public String getCode() {
                return code;
            }

            public void setCode(String code) {
                this.code = code;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getValue() {
                return value;
            }

            public void setValue(String value) {
                this.value = value;
            }
        }

        // 演示数据
        @JacksonXmlRootElement(localName = "sample")
        public static class Sample {
            // 主要演示数据
            @JsonSerialize(using = BooleanSerializer.class)
            @JsonDeserialize(using = BooleanDeserializer.class)
            @JacksonXmlProperty(isAttribute = true)
            private Boolean main;
            // 次要演示数据
            @JsonSerialize(using = BooleanSerializer.class)
            @JsonDeserialize(using = BooleanDeserializer.class)
            @JacksonXmlProperty(isAttribute = true)
            private Boolean beta;
            // 第3演示数据
            @JsonSerialize(using = BooleanSerializer.class)
            @JsonDeserialize(using = BooleanDeserializer.class)
            @JacksonXmlProperty(isAttribute = true)
            private Boolean alpha;
            /**
             * Read and written as plain text, unlike the three flags above, which go through the
             * 1/0 converters.
             */
            @JacksonXmlProperty(isAttribute = true)
            private String restrict;
            /**
             * Each Record maps to one record element.
             */
            @JacksonXmlProperty(localName = "record")
            private List<Record> records;

            public Boolean getMain() {
                return main;
            }

            public void setMain(Boolean main) {
                this.main = main;
            }

            public Boolean getBeta() {
                return beta;
            }

            public void setBeta(Boolean beta) {
                this.beta = beta;
            }

            public Boolean getAlpha() {
                return alpha;
            }

            public void setAlpha(Boolean alpha) {
                this.alpha = alpha;
            }

            public String getRestrict() {
                return restrict;
            }

            public void setRestrict(String restrict) {
                this.restrict = restrict;
            }

            public List<Record> getRecords() {
                return records;
            }

            public void setRecords(List<Record> records) {
                this.records = records;
            }
        }

        /**
         * One sample row, with its items in document order.
         */
        @JacksonXmlRootElement(localName = "record")
        public static class Record {
            @JacksonXmlProperty(localName = "item")
            private List<Item> items;

            public List<Item> getItems() {
                return items;
            }

            public void setItems(List<Item> items) {
                this.items = items;
            }
        }

        /**
         * One value in a sample row: the field attribute names its field and the element's text is
         * the value.
         */
        @JacksonXmlRootElement(localName = "item")
        public static class Item {
            @JacksonXmlProperty(isAttribute = true)
            private String field;
            @JacksonXmlText
            private String value;

            public String getField() {
                return field;
            }

            public void setField(String field) {
                this.field = field;
            }

            public String getValue() {
                return value;
            }

            public void setValue(String value) {
                this.value = value;
            }
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public Integer getWidth() {
            return width;
        }

        public void setWidth(Integer width) {
            this.width = width;
        }

        public Integer getHeight() {
            return height;
        }

        public void setHeight(Integer height) {
            this.height = height;
        }

        public String getStyle() {
            return style;
        }

        public void setStyle(String style) {
            this.style = style;
        }

        public List<Field> getFields() {
            return fields;
        }

        public void setFields(List<Field> fields) {
            this.fields = fields;
        }

        public Sample getSample() {
            return sample;
        }

        public void setSample(Sample sample) {
            this.sample = sample;
        }
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public List<ExportXmlMenuItem> getMenu() {
        return menu;
    }

    /**
     * Stores the list that is passed in, not a copy.
     */
    public void setMenu(List<ExportXmlMenuItem> menus) {
        this.menu = menus;
    }

    /**
     * Writes true as the number 1 and false as 0, so hide=true is output as 1.
     */
    public static class BooleanSerializer extends JsonSerializer<Boolean> {
        @Override
        public void serialize(Boolean value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
            gen.writeNumber(value.booleanValue() ? 1 : 0);
        }
    }

    /**
     * Returns true only for the exact text 1. Values such as 0, true, empty text or any other text
     * all give false, so this never returns null.
     */
    public static class BooleanDeserializer extends JsonDeserializer<Boolean> {
        @Override
        public Boolean deserialize(JsonParser p, DeserializationContext ctxt) throws IOException, JacksonException {
            return "1".equals(p.getText());
        }
    }
}
