package site.diteng.common.admin.entity;

import cn.cerc.db.core.IHandle;
import cn.cerc.db.mysql.MysqlServer;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;

/**
 * How long a line of the system history (s_history) is kept. append writes the line with the
 * company and user of the handle, the level and the time it may be removed after.
 */
public enum HistoryLevel {
    /** Kept three months. */
    Month3(3),
    /** Kept one year. */
    Year1(12),
    /** Kept for ever. */
    Forever(0);

    private static final String TABLE = "s_history";
    /**
     * Zero means the line gets no deadline.
     */
    private final int months;

    HistoryLevel(int months) {
        this.months = months;
    }

    /** Writes one line of history at this level. */
    public void append(IHandle handle, String log) {
        // One instant feeds both AppDate_ and Deadline_, so the deadline is exactly the level's
        // months after the write.
        LocalDateTime now = LocalDateTime.now();
        String sql = "insert into " + TABLE
                + " (CorpNo_,UserCode_,Level_,Log_,AppDate_,Deadline_) values (?,?,?,?,?,?)";
        try (PreparedStatement ps = MysqlServer.getConnection().prepareStatement(sql)) {
            ps.setString(1, handle.getCorpNo());
            ps.setString(2, handle.getUserCode());
            // Level_ holds the ordinal: Month3 is 0, Year1 is 1 and Forever is 2, so new levels go
            // at the end.
            ps.setInt(3, ordinal());
            ps.setString(4, log);
            ps.setTimestamp(5, Timestamp.valueOf(now));
            // Forever writes a null Deadline_. plusMonths clamps to a month's last day, so the
            // 31st plus 3 months may land on the 30th.
            ps.setTimestamp(6, months == 0 ? null : Timestamp.valueOf(now.plusMonths(months)));
            ps.executeUpdate();
        } catch (SQLException e) {
            // Rethrown unchecked, so callers need no throws clause, and the line is not written.
            throw new RuntimeException(e.getMessage(), e);
        }
    }
}
