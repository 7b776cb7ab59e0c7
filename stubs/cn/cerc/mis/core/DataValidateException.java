// Stand-in for the framework's exception for data that fails a check.
package cn.cerc.mis.core;

public class DataValidateException extends Exception {
    private static final long serialVersionUID = 1L;

    public DataValidateException(String message) {
        super(message);
    }

    /** Throws with the message when the condition holds. */
    public static void stopRun(String message, boolean condition) throws DataValidateException {
        if (condition)
            throw new DataValidateException(message);
    }
}
