/*
 * Work run by ScheduledManager, which passes in the trigger that fired it.
 */
package cn.norrovia.utils.timer.schedule;

import cn.norrovia.utils.timer.trigger.Trigger;

/**
 * 定时任务要执行的内容
 */
public interface Job {

    void execute(Trigger trigger);
}
