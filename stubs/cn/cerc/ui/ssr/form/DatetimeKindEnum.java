// Stand-in for the framework's kinds of a date field: what part of a moment it edits.
package cn.cerc.ui.ssr.form;

public enum DatetimeKindEnum {
    /** Date and time, yyyy-MM-dd HH:mm:ss. */
    Datetime,
    /** The date, yyyy-MM-dd. */
    Date,
    /** Year and month, yyyyMM. */
    YearMonth;
}
