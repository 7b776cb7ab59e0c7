// Stand-in for the framework's use status, stored as its ordinal.
package cn.cerc.mis.ado;

public enum UsedEnum {
    未使用, 使用中, 已停用
}
