/*
 * Base for tasks that TaskManager keys by id and schedules by date; subclasses supply execute.
 */
package cn.norrovia.utils.timer.task;

import java.util.Date;

/**
 * 按编号管理的定时任务，到期时由TaskManager执行一次
 */
public abstract class ScheduledTask {
    private final String id;
    /**
     * An absolute time, which TaskManager turns into a delay when the task is added.
     */
    private final Date date;

    public ScheduledTask(String id, Date date) {
        this.id = id;
        this.date = date;
    }

    public String getId() {
        return id;
    }

    public Date getDate() {
        return date;
    }

    /**
     * 到期时执行
     */
    public abstract void execute();
}
