package com.zenriza.engine.core.common.objects2;

import java.util.Date;
import java.util.Map;

public interface IEngineScheduleDetail {

    void setJobName(String jobName);
    String getJobName();
    String getTriggerName();
    void setTriggerName(String triggerName);
    String getSessionName();
    void setSessionName(String sessionName);
    String getPurgeUnit();
    void setPurgeUnit(String unit);
    String getPurgeSize();
    void setPurgeSize(String size);
    String getDeliveryName();
    void setDeliveryName(String delivery);
    Map<String, Object> getMapParameters();
    void setMapParameters(Map<String, Object> mapPMap);
    Date getLastExecution();
    void setLastExecution(Date lastExecution);
    int getPort();
    void setPort(Integer port);
    String getHost();
    void setHost(String host);
    void setTriggerState(String triggerState);
    String getTriggerState();
    void setConfiguration(String conf);
    String getConfiguration();
    String getScheduleName();
    void setScheduleName(String scheduleName);
    String getCronExpression();
    Date getEndTime();
    int getExecutionType();
    Date getNextExecution();
    int getRepeatCount();
    long getRepeatInterval();
    Date getStartTime();
    void setCronExpression(String cronExpression);
    void setEndTime(Date endTime);
    void setExecutionType(int executionType);
    void setNextExecution(Date nextExecution);
    void setRepeatCount(int repeatCount);
    void setRepeatInterval(long repeatInterval);
    void setStartTime(Date startTime);
    Map<String, Object> toMap();
}
