// Stand-in for the framework's date-time value: a moment to the second, shown as yyyy-MM-dd HH:mm:ss.
package cn.cerc.db.core;

import java.io.Serializable;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Date;

public class Datetime implements Serializable, Comparable<Datetime> {
    private static final long serialVersionUID = 1L;
    private static final DateTimeFormatter FULL = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** The empty moment: an absent date, shown as an empty text. */
    public static final Datetime EMPTY = new Datetime(LocalDateTime.of(1, 1, 1, 0, 0));
    protected LocalDateTime value;

    public enum DateType {
        Year, Month, Day, Hour, Minute, Second
    }

    public Datetime() {
        this.value = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS);
    }

    public Datetime(Date date) {
        this.value = LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault())
                .truncatedTo(ChronoUnit.SECONDS);
    }

    public Datetime(long timestamp) {
        this.value = LocalDateTime.ofInstant(Instant.ofEpochMilli(timestamp), ZoneId.systemDefault())
                .truncatedTo(ChronoUnit.SECONDS);
    }

    public Datetime(LocalDateTime value) {
        this.value = value.truncatedTo(ChronoUnit.SECONDS);
    }

    /** Reads yyyyMM, yyyy-MM, yyyyMMdd, yyyy-MM-dd, yyyy-MM-dd HH:mm[:ss] and yyyy/MM/dd forms. */
    public Datetime(String text) {
        this.value = parse(text);
    }

    static LocalDateTime parse(String text) {
        if (text == null || text.isBlank())
            throw new IllegalArgumentException("empty date");
        String s = text.trim().replace('/', '-').replace('T', ' ');
        if (s.endsWith(".0"))
            s = s.substring(0, s.length() - 2);
        if (s.matches("\\d{6}"))
            return LocalDate.of(Integer.parseInt(s.substring(0, 4)), Integer.parseInt(s.substring(4)), 1)
                    .atStartOfDay();
        if (s.matches("\\d{4}-\\d{1,2}"))
            return LocalDate.parse(s + "-01", DateTimeFormatter.ofPattern("yyyy-M-dd")).atStartOfDay();
        if (s.matches("\\d{8}"))
            return LocalDate.parse(s, DateTimeFormatter.BASIC_ISO_DATE).atStartOfDay();
        if (s.matches("\\d{4}-\\d{1,2}-\\d{1,2}"))
            return LocalDate.parse(s, DateTimeFormatter.ofPattern("yyyy-M-d")).atStartOfDay();
        if (s.matches("\\d{4}-\\d{1,2}-\\d{1,2} \\d{1,2}:\\d{1,2}"))
            return LocalDateTime.parse(s, DateTimeFormatter.ofPattern("yyyy-M-d H:m"));
        if (s.matches("\\d{4}-\\d{1,2}-\\d{1,2} \\d{1,2}:\\d{1,2}:\\d{1,2}(\\.\\d+)?"))
            return LocalDateTime.parse(s.replaceAll("\\.\\d+$", ""), DateTimeFormatter.ofPattern("yyyy-M-d H:m:s"));
        if (s.matches("\\d{2}:\\d{2}(:\\d{2})?"))
            return LocalDate.now().atTime(LocalTime.parse(s));
        throw new IllegalArgumentException("not a date: " + text);
    }

    public boolean isEmpty() {
        return value.getYear() == 1 && value.getDayOfYear() == 1 && value.toLocalTime().equals(LocalTime.MIDNIGHT);
    }

    protected Datetime create(LocalDateTime value) {
        return new Datetime(value);
    }

    public LocalDateTime asLocalDateTime() {
        return value;
    }

    public long getTimestamp() {
        return value.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** yyyyMM */
    public String getYearMonth() {
        if (isEmpty())
            return "";
        return value.format(DateTimeFormatter.ofPattern("yyyyMM"));
    }

    /** yyyy-MM-dd */
    public String getDate() {
        if (isEmpty())
            return "";
        return value.format(DateTimeFormatter.ISO_LOCAL_DATE);
    }

    public String format(String pattern) {
        return value.format(DateTimeFormatter.ofPattern(pattern));
    }

    public int getDay() {
        return value.getDayOfMonth();
    }

    /** The value of one part of the moment: the year, month (1-12), day of month, hour, minute or second. */
    public int get(DateType type) {
        return switch (type) {
        case Year -> value.getYear();
        case Month -> value.getMonthValue();
        case Day -> value.getDayOfMonth();
        case Hour -> value.getHour();
        case Minute -> value.getMinute();
        case Second -> value.getSecond();
        };
    }

    public Datetime inc(DateType type, int offset) {
        LocalDateTime v = switch (type) {
        case Year -> value.plusYears(offset);
        case Month -> value.plusMonths(offset);
        case Day -> value.plusDays(offset);
        case Hour -> value.plusHours(offset);
        case Minute -> value.plusMinutes(offset);
        case Second -> value.plusSeconds(offset);
        };
        return create(v);
    }

    /** Whole units of the given type from this moment to the other one. */
    public int subtract(DateType type, Datetime other) {
        ChronoUnit unit = switch (type) {
        case Year -> ChronoUnit.YEARS;
        case Month -> ChronoUnit.MONTHS;
        case Day -> ChronoUnit.DAYS;
        case Hour -> ChronoUnit.HOURS;
        case Minute -> ChronoUnit.MINUTES;
        case Second -> ChronoUnit.SECONDS;
        };
        return (int) unit.between(other.value, this.value);
    }

    public Datetime toDayStart() {
        return create(value.toLocalDate().atStartOfDay());
    }

    public Datetime toDayEnd() {
        return create(value.toLocalDate().atTime(23, 59, 59));
    }

    /** First moment of the month. */
    public Datetime toMonthBof() {
        return create(value.toLocalDate().withDayOfMonth(1).atStartOfDay());
    }

    /** Last second of the month. */
    public Datetime toMonthEof() {
        LocalDate d = value.toLocalDate();
        return create(d.withDayOfMonth(d.lengthOfMonth()).atTime(23, 59, 59));
    }

    public FastDate toFastDate() {
        return new FastDate(value.toLocalDate());
    }

    public boolean before(Datetime other) {
        return value.isBefore(other.value);
    }

    public boolean after(Datetime other) {
        return value.isAfter(other.value);
    }

    @Override
    public int compareTo(Datetime other) {
        return value.compareTo(other.value);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Datetime other && value.equals(other.value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        if (isEmpty())
            return "";
        return value.format(FULL);
    }
}
