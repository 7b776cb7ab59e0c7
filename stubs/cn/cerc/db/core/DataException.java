// Stand-in for the framework's checked data exception.
package cn.cerc.db.core;

public class DataException extends Exception {
    private static final long serialVersionUID = 1L;
}
