// Stand-in for the framework's exception for a query that cannot be answered.
package cn.cerc.mis.core;

public class DataQueryException extends Exception {
    private static final long serialVersionUID = 1L;
}
