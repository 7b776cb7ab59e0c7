// Stand-in for the framework's translation: texts are shown in the language they are written in.
package cn.cerc.db.core;

public class Lang {

    public static String as(String text) {
        return text;
    }
}
