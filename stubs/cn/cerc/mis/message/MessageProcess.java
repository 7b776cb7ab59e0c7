// Stand-in for the framework's progress of an asynchronous service call, stored as the ordinal.
package cn.cerc.mis.message;

public enum MessageProcess {
    /** 待执行 */
    wait,
    /** 执行中 */
    working,
    /** 执行成功 */
    ok,
    /** 执行失败 */
    error;
}
