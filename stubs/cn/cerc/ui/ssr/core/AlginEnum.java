// Stand-in for the framework's alignment of a block's content in its cell.
package cn.cerc.ui.ssr.core;

public enum AlginEnum {
    left,
    center,
    right;
}
