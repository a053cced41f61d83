/*
 * Runs each named trigger's job once on the main thread at the trigger's date, keeping one pending
 * task per name. schedule cancels any task under that name, stores the trigger and a new Runnable,
 * then posts it with a delay. The Runnable runs only if it is still the stored task, and
 * afterwards clears both entries. cancel removes the entries and the posted callback. The maps are
 * guarded by the instance monitor.
 */
package cn.norrovia.utils.timer.schedule;

import android.os.Handler;
import android.os.Looper;

import cn.norrovia.core.ULLog;
import cn.norrovia.utils.timer.trigger.Trigger;

import java.util.HashMap;

/**
 * 定时任务管理:在主线程按触发器的时间执行一次任务
 */
public class ScheduledManager {

    private static final String TAG = "ScheduledManager";

    private static ScheduledManager instance = null;

    private final HashMap<String, Trigger> triggerMap = new HashMap<>();
    private final HashMap<String, Runnable> taskMap = new HashMap<>();
    private Handler handler = null;

    public static synchronized ScheduledManager getInstance() {
        if (instance == null) {
            instance = new ScheduledManager();
        }
        return instance;
    }

    private Handler getHandler() {
        // Always hands back a main-looper handler, creating it on first use.
        if (handler == null || handler.getLooper() != Looper.getMainLooper()) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    /**
     * 添加定时任务,同名的任务会被替换
     */
    public synchronized void schedule(final Trigger trigger) {
        if (trigger == null || trigger.getName() == null) {
            ULLog.e(TAG, "schedule: trigger is null");
            return;
        }
        final String name = trigger.getName();
        cancel(name);

        Runnable task = new Runnable() {
            @Override
            public void run() {
                synchronized (ScheduledManager.this) {
                    // 已取消或被替换则不执行
                    if (taskMap.get(name) != this) {
                        return;
                    }
                }
                try {
                    // The job runs outside the lock. If it reschedules its own name, the finally
                    // check sees a different task and keeps the new one.
                    Job job = trigger.getJob();
                    if (job != null) {
                        job.execute(trigger);
                    }
                } finally {
                    // 执行一次后移除(仍是当前这个任务时)
                    synchronized (ScheduledManager.this) {
                        if (taskMap.get(name) == this) {
                            taskMap.remove(name);
                            triggerMap.remove(name);
                        }
                    }
                }
            }
        };
        triggerMap.put(name, trigger);
        taskMap.put(name, task);

        long delay = 0;
        if (trigger.getDate() != null) {
            // A null or past date gives a delay of 0. A date 5 s ahead gives 5000 ms.
            delay = Math.max(0, trigger.getDate().getTime() - System.currentTimeMillis());
        }
        getHandler().postDelayed(task, delay);
    }

    /**
     * 取消定时任务
     */
    public synchronized void cancel(String name) {
        if (name == null) {
            return;
        }
        triggerMap.remove(name);
        Runnable task = taskMap.remove(name);
        // A null handler means nothing was ever posted.
        if (task != null && handler != null) {
            handler.removeCallbacks(task);
        }
    }

    public synchronized Trigger getTrigger(String name) {
        return triggerMap.get(name);
    }
}
