// Stand-in for the framework's React parts: where their script files are served from.
package cn.cerc.ui.sci;

public class UIReact {

    /** The address of a React script file of the framework. */
    public static String getAuiPath(String file) {
        return "/aui/" + file;
    }
}
