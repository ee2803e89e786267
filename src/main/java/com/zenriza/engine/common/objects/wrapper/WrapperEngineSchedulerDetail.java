/*
 * Exposes the timing fields of an EngineScheduleDetailI through IEngineScheduleDetail, reading and
 * writing them directly on the wrapped object. These fields are the cron expression, start and end
 * times, next execution, repeat count, repeat interval and execution type. The other interface
 * properties have no backing: job, trigger, session, purge, delivery, host, port, configuration,
 * parameters and last execution. Their getters return null, or 0 for the port, and their setters
 * discard the argument, so a value set there reads back empty. toMap exports only the backed
 * fields.
 */
package com.zenriza.engine.common.objects.wrapper;

import com.zenriza.engine.core.common.objects.EngineScheduleDetailI;
import com.zenriza.engine.core.common.objects2.IEngineScheduleDetail;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class WrapperEngineSchedulerDetail implements IEngineScheduleDetail {

    /**
     * Wrapped schedule; getters and setters of timing properties act on its fields.
     */
    EngineScheduleDetailI schedul;

    public WrapperEngineSchedulerDetail(EngineScheduleDetailI schedul) {
        this.schedul = schedul;
    }


    /**
     * Discards its argument; getJobName still returns null afterwards.
     */
    public void setJobName(String jobName) {

    }

    public String getJobName() {
        return null;
    }

    public String getTriggerName() {
        return null;
    }

    public void setTriggerName(String triggerName) {

    }

    public String getSessionName() {
        return null;
    }

    public void setSessionName(String sessionName) {

    }

    public String getPurgeUnit() {
        return null;
    }

    public void setPurgeUnit(String unit) {

    }

    public String getPurgeSize() {
        return null;
    }

    public void setPurgeSize(String size) {

    }

    public String getDeliveryName() {
        return null;
    }

    public void setDeliveryName(String delivery) {

    }

    /**
     * Null rather than an empty map, so callers must check before iterating.
     */
    public Map<String, Object> getMapParameters() {
        return null;
    }

    public void setMapParameters(Map<String, Object> mapParameters) {

    }

    public Date getLastExecution() {
        return null;
    }

    public void setLastExecution(Date lastExecution) {

    }

    /**
     * Returns 0 because the int return type cannot carry null. setPort accepts an Integer and
     * discards it.
     */
    public int getPort() {
        return 0;
    }

    public void setPort(Integer port) {

    }

    public String getHost() {
        return null;
    }

    public void setHost(String host) {

    }

    /**
     * Discarded like the other unbacked setters; getTriggerState stays null.
     */
    public void setTriggerState(String triggerState) {

    }

    public String getTriggerState() {
        return null;
    }

    public void setConfiguration(String conf) {

    }

    public String getConfiguration() {
        return null;
    }

    public String getScheduleName() {
        return null;
    }

    public void setScheduleName(String scheduleName) {

    }

    /**
     * The backed properties start here; each reads or assigns the matching field of the wrapped
     * schedule.
     */
    public String getCronExpression() { return schedul.cronExpression; }
    public Date getEndTime() { return schedul.endTime; }
    public int getExecutionType() {
        return schedul.executionType;
    }
    public Date getNextExecution() { return schedul.nextExecution; }
    public int getRepeatCount() {
        return schedul.repeatCount;
    }
    public long getRepeatInterval() {
        return schedul.repeatInterval;
    }
    public Date getStartTime() { return schedul.startTime; }
    public void setCronExpression(String cronExpression) {
        schedul.cronExpression = cronExpression;
    }
    public void setEndTime(Date endTime) {
        schedul.endTime = endTime;
    }
    public void setExecutionType(int executionType) { schedul.executionType = executionType; }
    public void setNextExecution(Date nextExecution) { schedul.nextExecution = nextExecution; }
    public void setRepeatCount(int repeatCount) {
        schedul.repeatCount = repeatCount;
    }
    public void setRepeatInterval(long repeatInterval) {
        schedul.repeatInterval = repeatInterval;
    }
    public void setStartTime(Date startTime) {
        schedul.startTime = startTime;
    }

    /**
     * executionType, repeatCount and repeatInterval are always present, boxed as Integer, Integer
     * and Long; dates and the cron expression appear only when non-null. For example, a cron-only
     * schedule with zero counts yields four entries: cronExpression, executionType, repeatCount=0
     * and repeatInterval=0L.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        if(getEndTime() != null)
            map.put("endTime", getEndTime());
        if(getCronExpression() != null)
            map.put("cronExpression", getCronExpression());
        map.put("executionType", getExecutionType());
        if(getNextExecution() != null)
            map.put("nextExecution" , getNextExecution());
        map.put("repeatCount", getRepeatCount());
        map.put("repeatInterval", getRepeatInterval());
        if(getStartTime() != null)
            map.put("startTime", getStartTime());
        return map;
    }
}
