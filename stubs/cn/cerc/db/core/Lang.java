// Stand-in for the framework's translation: texts are shown in the language they are written in.
package cn.cerc.db.core;

public class Lang {

    public static String as(String text) {
        return text;
    }

    /** The captions of an enum's options (key to caption), translated: here the same map. */
    public static <M extends java.util.Map<String, String>> M get(Class<? extends Enum<?>> clazz, M items) {
        return items;
    }

    /** The translation of a text of a group under its key: here the text as written. */
    public static String get(String group, String key, String text) {
        return text;
    }
}
