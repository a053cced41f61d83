/*
 * Describes one scheduled run: the name it is keyed by, the job and the time it runs.
 */
package cn.norrovia.utils.timer.trigger;

import cn.norrovia.utils.timer.schedule.Job;

import java.util.Date;

/**
 * 触发器:名字,执行时间,要执行的任务
 */
public abstract class Trigger {

    public abstract String getName();

    public abstract Job getJob();

    public abstract Date getDate();
}
