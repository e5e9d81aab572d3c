/*
 * Runs one-shot tasks at their date on the main thread. tasks and runnables share the same keys
 * and are changed together under the manager's lock. Each runnable checks, when it fires, that its
 * task is still the registered one, so a replaced or removed task stays silent even if its
 * callback was already queued.
 */
package cn.norrovia.utils.timer.core;

import android.os.Handler;
import android.os.Looper;

import cn.norrovia.base.SdkLogger;
import cn.norrovia.utils.timer.task.ScheduledTask;

import java.util.HashMap;
import java.util.Map;

/**
 * 定时任务管理：任务在主线程到期执行一次，到期前移除的任务不再执行
 */
public class TaskManager {
    private static final String TAG = "TaskManager";
    private static TaskManager instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, ScheduledTask> tasks = new HashMap<>();
    private final Map<String, Runnable> runnables = new HashMap<>();

    public static synchronized TaskManager getInstance() {
        if (instance == null) {
            instance = new TaskManager();
        }
        return instance;
    }

    /**
     * 添加任务，同编号的旧任务被替换
     */
    public synchronized void addTask(final ScheduledTask task) {
        // Removing first cancels the old runnable, so two tasks with one id never both fire.
        removeTask(task.getId());
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                synchronized (TaskManager.this) {
                    // An identity check, not equals: if a newer task holds the same id, this
                    // runnable returns quietly.
                    if (tasks.get(task.getId()) != task) {
                        return;
                    }
                    tasks.remove(task.getId());
                    runnables.remove(task.getId());
                }
                SdkLogger.info(TAG, "任务到期:" + task.getId());
                // execute runs outside the lock, so a task may add or remove tasks itself without
                // blocking other threads.
                task.execute();
            }
        };
        tasks.put(task.getId(), task);
        runnables.put(task.getId(), runnable);
        // A date already past gives a delay of 0, and the task runs on the next turn of the main
        // loop; a null date throws here.
        long delay = Math.max(0, task.getDate().getTime() - System.currentTimeMillis());
        handler.postDelayed(runnable, delay);
    }

    public synchronized ScheduledTask getTask(String id) {
        return tasks.get(id);
    }

    public synchronized void removeTask(String id) {
        tasks.remove(id);
        Runnable runnable = runnables.remove(id);
        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }
    }
}
