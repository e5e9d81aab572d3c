/*
 * Adapts a TimeoutCallback to ScheduledTask so that a timeout can be scheduled and cancelled by
 * id.
 */
package cn.norrovia.utils.timer.task;

import cn.norrovia.utils.timer.core.TimeoutCallback;

import java.util.Date;

/**
 * 超时任务：到期时回调TimeoutCallback
 */
public class TimeoutTask extends ScheduledTask {
    private final TimeoutCallback callback;

    public TimeoutTask(String id, Date date, TimeoutCallback callback) {
        super(id, date);
        this.callback = callback;
    }

    @Override
    public void execute() {
        // Runs on the main thread, since TaskManager calls execute from its main-thread handler; a
        // null callback throws here.
        callback.onTimeout(this);
    }
}
