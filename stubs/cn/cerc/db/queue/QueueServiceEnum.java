// Stand-in for the framework's kinds of queue service a message went through, stored as the ordinal.
package cn.cerc.db.queue;

public enum QueueServiceEnum {
    /** Messages of a MessageGroup, run in stages. */
    Sqlmq,
    /** Messages of a SimpleGroup, each on its own. */
    RabbitMQ
}
