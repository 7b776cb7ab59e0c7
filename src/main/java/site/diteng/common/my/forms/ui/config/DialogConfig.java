package site.diteng.common.my.forms.ui.config;

/**
 * Names of the platform's picker dialogs, the script functions a field calls to pick its value.
 */
public class DialogConfig {

    /** Picks a customer. */
    public static String showCusDialog() {
        // Each value is the exact name of a script function, so renaming one here needs the same
        // change in the page script.
        return "showCusDialog";
    }

    /** Picks a year and month (yyyyMM). */
    public static String showYMDialog() {
        return "showYMDialog";
    }

    /** Picks a date (yyyy-MM-dd). */
    public static String showDateDialog() {
        return "showDateDialog";
    }

    /** Picks an account set (帐套). */
    public static String showsaOurInfoDialog() {
        return "showsaOurInfoDialog";
    }
}
