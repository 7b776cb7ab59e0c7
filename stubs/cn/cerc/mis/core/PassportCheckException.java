// Stand-in for the framework's exception for a user without the right to a step.
package cn.cerc.mis.core;

public class PassportCheckException extends Exception {
    private static final long serialVersionUID = 1L;
}
