// Stand-in for the framework's display mode of an optional search field.
package cn.cerc.ui.core;

public enum ViewDisplay {
    默认隐藏,
    选择显示,
    强制显示;
}
