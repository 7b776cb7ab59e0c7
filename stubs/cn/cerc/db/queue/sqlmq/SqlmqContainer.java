// Stand-in for the framework's container of the SQL queue: finds the message group of a business
// key that has not ended yet; starts the queue's consumer with the program.
package cn.cerc.db.queue.sqlmq;

import cn.cerc.db.core.SqlQuery;
import org.springframework.beans.factory.SmartInitializingSingleton;
import org.springframework.stereotype.Component;

import java.util.Optional;

@Component
public class SqlmqContainer implements SmartInitializingSingleton {

    /** Starts the queue's consumer with the program, so that waiting messages run on its polls. */
    @Override
    public void afterSingletonsInstantiated() {
        SqlmqQueue.trigger();
    }

    /**
     * The latest group whose "order" option is the project and that still has a message waiting,
     * running or failed.
     */
    public Optional<SqlmqGroupData> inProgress(String project) {
        SqlQuery query = new SqlQuery(null);
        query.add("select group_code_, count(*) as total_, sum(case when status_ in (?,?) then 1 else 0 end) as done_,");
        query.add("sum(case when status_ in (?,?,?) then 1 else 0 end) as open_, min(create_time_) as create_time_,");
        query.add("max(UID_) as last_ from %s where order_=? and group_code_<>''", SqlmqQueue.TABLE);
        query.add("group by group_code_ order by last_ desc");
        query.sql().addParam(SqlmqQueue.StatusEnum.Finish.ordinal()).addParam(SqlmqQueue.StatusEnum.Invalid.ordinal())
                .addParam(SqlmqQueue.StatusEnum.Wait.ordinal()).addParam(SqlmqQueue.StatusEnum.Working.ordinal())
                .addParam(SqlmqQueue.StatusEnum.Fail.ordinal()).addParam(project);
        query.openReadonly();
        while (query.fetch()) {
            if (query.getInt("open_") > 0)
                return Optional.of(new SqlmqGroupData(query.getString("group_code_"), project, query.getInt("total_"),
                        query.getInt("done_"), query.getDatetime("create_time_")));
        }
        return Optional.empty();
    }
}
