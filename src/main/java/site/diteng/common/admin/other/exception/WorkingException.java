package site.diteng.common.admin.other.exception;

/**
 * A business rule was broken while working; the message tells the user which.
 */
public class WorkingException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public WorkingException(String message) {
        super(message);
    }

    /**
     * A '%' meant literally must be doubled here; a message given with no arguments takes the
     * plain constructor and is not formatted.
     */
    public WorkingException(String format, Object... args) {
        super(String.format(format, args));
    }
}
