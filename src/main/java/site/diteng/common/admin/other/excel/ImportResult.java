package site.diteng.common.admin.other.excel;

/**
 * The result of taking in one row of an imported file.
 */
public class ImportResult {
    private final boolean succeed;
    private final int uid;
    private final String message;

    private ImportResult(boolean succeed, int uid, String message) {
        this.succeed = succeed;
        this.uid = uid;
        this.message = message;
    }

    /** The row was taken in as the record of the uid. */
    public static ImportResult succeed(int uid, String message) {
        // On success the uid of the record the row became is kept; on failure it is 0.
        return new ImportResult(true, uid, message);
    }

    /** The row was refused for the reason given. */
    public static ImportResult fail(String message) {
        return new ImportResult(false, 0, message);
    }

    public boolean isSucceed() {
        return succeed;
    }

    public String getMessage() {
        return message;
    }
}
