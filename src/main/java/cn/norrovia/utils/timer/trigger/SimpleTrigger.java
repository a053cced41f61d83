/*
 * Fixed trigger whose name, run time and job are set once in the constructor. ScheduledManager
 * runs the job a single time at that date.
 */
package cn.norrovia.utils.timer.trigger;

import cn.norrovia.utils.timer.schedule.Job;

import java.util.Date;

/**
 * 在指定时间执行一次的触发器
 */
public class SimpleTrigger extends Trigger {

    private final String name;
    private final Date date;
    private final Job job;

    public SimpleTrigger(String name, Date date, Job job) {
        this.name = name;
        this.date = date;
        this.job = job;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Job getJob() {
        return job;
    }

    @Override
    public Date getDate() {
        return date;
    }
}
