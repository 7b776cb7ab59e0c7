/*
 * Reports on slow service calls and page loads recorded in timing tables. search and list
 * aggregate or list s_timeout_service rows for a date range, and delete removes every row of one
 * service name. serviceCount, serviceCountDetail and searchUrlError query call counts and invalid
 * URLs. summary and monitoring build a per-day histogram of durations for the fourteen previous
 * days plus today, using getTimer and getMonitoringTimer. The fourteen past days are cached in
 * Redis until the end of the current day, and today's row is recomputed and appended after them on
 * every call.
 */
package com.sytenix.books.services;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.SqlWhere;
import cn.cerc.db.core.Utils;
import cn.cerc.db.dao.BatchScript;
import cn.cerc.db.mysql.BuildQuery;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.db.redis.JedisFactory;
import cn.cerc.mis.core.DataValidate;
import cn.cerc.mis.core.DataValidates;
import cn.cerc.mis.other.MemoryBuffer;

import java.time.format.TextStyle;
import java.util.Locale;

import org.springframework.context.annotation.Description;
import org.springframework.stereotype.Component;

import redis.clients.jedis.Jedis;

import site.diteng.csp.api.ApiTimeoutManage;

@Component
public class SvrTimeoutManage implements ApiTimeoutManage {

    /**
     * The range is widened to whole days, from the start of DateFrom_ to the end of DateTo_. Rows
     * are grouped per service name with the max, min, average and count of Timer_, most frequent
     * services first.
     */
    @DataValidates({@DataValidate("DateFrom_"), @DataValidate("DateTo_"), @DataValidate("Type_")})
    public DataSet search(IHandle handle, DataRow headIn) {
        Datetime dateFrom = headIn.getFastDate("DateFrom_");
        Datetime dateTo = headIn.getFastDate("DateTo_");
        BuildQuery builder = new BuildQuery(handle);
        builder.add("select Name_,Type_,");
        builder.add("max(Timer_) as MaxTimer_,");
        builder.add("min(Timer_) as MiniTimer_,");
        builder.add("avg(Timer_) as AvgTimer_,");
        builder.add("count(*) as Times_");
        builder.add("from %s", "s_timeout_service");
        builder.byBetween("CreateTime_", dateFrom.toDayStart(), dateTo.toDayEnd());
        builder.byField("Type_", headIn.getString("Type_"));
        if (headIn.hasValue("SearchText_")) {
            builder.byLink(new String[]{"Name_", "DataIn_", "CorpNo_", "UserCode_"}, headIn.getString("SearchText_"));
        }
        // The group by clause goes into the order text so that it follows the where conditions
        // added by byBetween and byField.
        builder.setOrderText("group by Name_ order by Times_ desc, Name_");
        MysqlQuery query = builder.openReadonly();
        return query.setState(1).disableStorage();
    }

    /**
     * Returns the raw rows of one service in the range, slowest first, then by corporation and
     * user.
     */
    @DataValidates({@DataValidate("Name_"), @DataValidate("DateFrom_"), @DataValidate("DateTo_")})
    public DataSet list(IHandle handle, DataRow headIn) {
        String service = headIn.getString("Name_");
        Datetime dateFrom = headIn.getFastDate("DateFrom_");
        Datetime dateTo = headIn.getFastDate("DateTo_");
        BuildQuery builder = new BuildQuery(handle);
        builder.add("select * from %s", "s_timeout_service");
        builder.byField("Name_", service);
        builder.byBetween("CreateTime_", dateFrom.toDayStart(), dateTo.toDayEnd());
        if (headIn.hasValue("SearchText_")) {
            builder.byLink(new String[]{"Name_", "DataIn_", "CorpNo_", "UserCode_"}, headIn.getString("SearchText_"));
        }
        builder.setOrderText("order by Timer_ desc,CorpNo_,UserCode_");
        MysqlQuery query = builder.openReadonly();
        return query.setState(1).disableStorage();
    }

    @DataValidate("Name_")
    public boolean delete(IHandle handle, DataRow headIn) {
        String service = headIn.getString("Name_");
        // 转义反斜杠与单引号，防止拼接的 SQL 被篡改
        String safeService = service.replace("\\", "\\\\").replace("'", "''");
        BatchScript script = new BatchScript(handle);
        script.add("delete from %s where Name_='%s'", "s_timeout_service", safeService);
        script.exec();
        // Returns true once exec finishes and does not report how many rows were removed.
        return true;
    }

    public DataSet summary(IHandle handle, DataRow headIn) {
        DataSet dataOut = new DataSet();
        int type = headIn.getInt("Type_");

        // 确认缓存中是否已存在
        String key = MemoryBuffer.buildObjectKey(SvrTimeoutManage.class, 10) + "." + type;
        try (Jedis redis = JedisFactory.getJedis()) {
            String json = redis.get(key);
            if (!Utils.isEmpty(json))
                dataOut.setJson(json);
        }

        // 计算历史数据
        if (dataOut.eof()) {
            // 生成历史数据
            for (int i = 1; i <= 14; i++) {
                Datetime date = new Datetime().inc(Datetime.DateType.Day, -i);
                getTimer(handle, date, dataOut, type);
            }

            // 计算当天截止剩余时间
            long now = System.currentTimeMillis();
            long end = new Datetime().toDayEnd().getTimestamp();
            // This is the number of seconds left in the day. At 18:00 the end is about 23:59:59,
            // so expire is roughly 21599 and the history is rebuilt on the first call after
            // midnight.
            int expire = (int) ((end - now) / 1000);

            // 历史记录增加到缓存
            try (Jedis redis = JedisFactory.getJedis()) {
                redis.setex(key, expire, dataOut.json());
            }
        }

        Datetime today = new Datetime();
        // Today's row is appended after the historical rows on every call, so today is the last
        // row of the output.
        getTimer(handle, today, dataOut, type);
        return dataOut.setState(1).disableStorage();
    }

    /**
     * Appends one row for the given day, with Date_ and a Week_ label made of the date plus the
     * short Chinese weekday name, then fills it from a single aggregate query over that day and
     * type.
     */
    private void getTimer(IHandle handle, Datetime date, DataSet dataOut, int type) {
        Datetime dateFrom = date.toDayStart();
        Datetime dateTo = date.toDayEnd();
        String week = date.asLocalDateTime().getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.CHINESE);
        dataOut.append();
        dataOut.setValue("Date_", date.getDate());
        dataOut.setValue("Week_", date.getDate() + "（" + week + "）");

        MysqlQuery query = new MysqlQuery(handle);
        query.add("select");
        // The buckets are half-open. A Timer_ of 2999 counts in Timer1_, 3000 counts in Timer3_,
        // anything at or above 9000 counts in Timer9_, and values below 1000 fall in no bucket.
        query.add("sum( case when Timer_ >= 1000 and Timer_ < 3000 then 1 else 0 end ) as Timer1_,");
        query.add("sum( case when Timer_ >= 3000 and Timer_ < 6000 then 1 else 0 end ) as Timer3_,");
        query.add("sum( case when Timer_ >= 6000 and Timer_ < 9000 then 1 else 0 end ) as Timer6_,");
        query.add("sum( case when Timer_ >= 9000 then 1 else 0 end ) as Timer9_");
        query.add("from %s", "s_timeout_service");
        query.addWhere().between("CreateTime_", dateFrom, dateTo).eq("Type_", type).build();
        query.openReadonly();

        // The aggregate query yields one row, whose columns are copied into the row just appended
        // to dataOut.
        dataOut.copyRecord(query.current());
    }

    public DataSet monitoring(IHandle handle, DataRow headIn) {
        DataSet dataOut = new DataSet();

        // 确认缓存中是否已存在
        String key = MemoryBuffer.buildObjectKey(SvrTimeoutManage.class, "monitoring");
        try (Jedis redis = JedisFactory.getJedis()) {
            String json = redis.get(key);
            if (!Utils.isEmpty(json))
                dataOut.setJson(json);
        }

        // 计算历史数据
        if (dataOut.eof()) {
            // 生成历史数据
            for (int i = 1; i <= 14; i++) {
                Datetime date = new Datetime().inc(Datetime.DateType.Day, -i);
                getMonitoringTimer(handle, date, dataOut);
            }

            // 计算当天截止剩余时间
            long now = System.currentTimeMillis();
            long end = new Datetime().toDayEnd().getTimestamp();
            int expire = (int) ((end - now) / 1000);

            // 历史记录增加到缓存
            try (Jedis redis = JedisFactory.getJedis()) {
                redis.setex(key, expire, dataOut.json());
            }
        }

        Datetime today = new Datetime();
        getMonitoringTimer(handle, today, dataOut);
        return dataOut.setState(1).disableStorage();
    }

    /**
     * Builds its day row the same way as getTimer, but counts PageEnd_ durations from
     * t_page_monitoring filtered by AppDate_, with no type condition.
     */
    private void getMonitoringTimer(IHandle handle, Datetime date, DataSet dataOut) {
        Datetime dateFrom = date.toDayStart();
        Datetime dateTo = date.toDayEnd();
        String week = date.asLocalDateTime().getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.CHINESE);
        dataOut.append();
        dataOut.setValue("Date_", date.getDate());
        dataOut.setValue("Week_", date.getDate() + "（" + week + "）");

        MysqlQuery query = new MysqlQuery(handle);
        query.add("select");
        query.add("sum( case when PageEnd_ >= 1000 and PageEnd_ < 3000 then 1 else 0 end ) as Timer1_,");
        query.add("sum( case when PageEnd_ >= 3000 and PageEnd_ < 6000 then 1 else 0 end ) as Timer3_,");
        query.add("sum( case when PageEnd_ >= 6000 and PageEnd_ < 9000 then 1 else 0 end ) as Timer6_,");
        query.add("sum( case when PageEnd_ >= 9000 then 1 else 0 end ) as Timer9_");
        query.add("from %s", "t_page_monitoring");
        query.addWhere().between("AppDate_", dateFrom, dateTo).build();
        query.openReadonly();

        dataOut.copyRecord(query.current());
    }

    @Override
    @DataValidates({
            @DataValidate(value = "date_from_", name = "起始日期", message = "%s 不允许为空"),
            @DataValidate(value = "date_to_", name = "截止日期", message = "%s 不允许为空")})
    public DataSet serviceCount(IHandle handle, DataRow headIn) {
        // Both ends are widened to whole days, so equal from and to dates cover that entire day.
        Datetime dateFrom = headIn.getFastDate("date_from_").toDayStart();
        Datetime dateTo = headIn.getFastDate("date_to_").toDayEnd();
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select service_,sum(num_) as sum_ from %s", "s_exec_service_count");
        SqlWhere where = query.addWhere().between("date_", dateFrom, dateTo);
        // The service filter is optional here; without it, every service in the range is summed.
        if (headIn.hasValue("service_")) {
            where.eq("service_", headIn.getString("service_"));
        }
        where.build();
        query.add("group by service_");
        query.openReadonly();
        // Sorting is applied to the loaded dataset rather than in SQL, putting the highest call
        // totals first.
        query.setSort("sum_ desc");
        return query.setOk();
    }

    @Override
    @DataValidates({
            @DataValidate(value = "date_from_", name = "起始日期", message = "%s 不允许为空"),
            @DataValidate(value = "date_to_", name = "截止日期", message = "%s 不允许为空"),
            @DataValidate(value = "service_", name = "服务", message = "%s 不允许为空")})
    public DataSet serviceCountDetail(IHandle handle, DataRow headIn) {
        Datetime dateFrom = headIn.getFastDate("date_from_").toDayStart();
        Datetime dateTo = headIn.getFastDate("date_to_").toDayEnd();
        String service = headIn.getString("service_");
        MysqlQuery query = new MysqlQuery(handle);
        // Breaks one required service's totals down by function, largest first.
        query.add("select service_,function_,sum(num_) as sum_ from %s", "s_exec_service_count");
        query.addWhere().between("date_", dateFrom, dateTo).eq("service_", service).build();
        query.add("group by service_,function_");
        query.openReadonly();
        query.setSort("sum_ desc");
        return query.setOk();
    }

    @Description("查询非法访问url")
    @DataValidates({
            @DataValidate(value = "date_from_", name = "起始日期", message = "%s 不允许为空"),
            @DataValidate(value = "date_to_", name = "截止日期", message = "%s 不允许为空")})
    public DataSet searchUrlError(IHandle handle, DataRow headIn) {
        Datetime dateFrom = headIn.getFastDate("date_from_").toDayStart();
        Datetime dateTo = headIn.getFastDate("date_to_").toDayEnd();
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select * from %s", "s_url_error");
        SqlWhere where = query.addWhere();
        // The URL text filter is optional, and rows come back most frequent first, then newest
        // first.
        if (headIn.hasValue("search_text_")) {
            where.like("url_", headIn.getString("search_text_"), SqlWhere.LinkOptionEnum.All);
        }
        where.between("create_time_", dateFrom, dateTo).build();
        query.add("order by num_ desc,create_time_ desc");
        query.openReadonly();
        return query.setOk();
    }
}
