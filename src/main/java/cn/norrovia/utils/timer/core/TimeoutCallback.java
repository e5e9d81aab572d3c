/*
 * Lets a TimeoutTask hand its expiry to the caller, passing the task so that one callback can
 * serve several ids.
 */
package cn.norrovia.utils.timer.core;

import cn.norrovia.utils.timer.task.ScheduledTask;

/**
 * 定时任务到期回调
 */
public interface TimeoutCallback {
    void onTimeout(ScheduledTask task);
}
