// Stand-in for the framework's date-only value, shown as yyyy-MM-dd.
package cn.cerc.db.core;

import java.time.LocalDate;
import java.time.LocalDateTime;

public class FastDate extends Datetime {
    private static final long serialVersionUID = 1L;
    public static final FastDate EMPTY = new FastDate(LocalDate.of(1, 1, 1));

    public FastDate() {
        super(LocalDate.now().atStartOfDay());
    }

    public FastDate(LocalDate date) {
        super(date.atStartOfDay());
    }

    @Override
    protected Datetime create(LocalDateTime value) {
        return new FastDate(value.toLocalDate());
    }

    @Override
    public FastDate toMonthBof() {
        return (FastDate) super.toMonthBof();
    }

    @Override
    public FastDate toMonthEof() {
        return (FastDate) super.toMonthEof();
    }

    /** The first moment of the day, as a date and time. */
    @Override
    public Datetime toDayStart() {
        return new Datetime(asLocalDateTime().toLocalDate().atStartOfDay());
    }

    /** The last second of the day, as a date and time. */
    @Override
    public Datetime toDayEnd() {
        return new Datetime(asLocalDateTime().toLocalDate().atTime(23, 59, 59));
    }

    @Override
    public FastDate inc(DateType type, int offset) {
        return (FastDate) super.inc(type, offset);
    }

    @Override
    public String toString() {
        return getDate();
    }
}
