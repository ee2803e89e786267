package com.zenriza.engine.core.common.objects2;

import java.util.Date;
import java.util.Map;

public interface ISessionDataExchange {

    Date getBeginDate();
    Date getEndDate();
    String getEngineHost();
    Integer getEnginePort();
    String getId();
    int getIter();
    String getLogClassName();
    String getLogName();
    String getLogType();
    String getMessage();
    String getName();
    int getStatus();
    void setBeginDate(Date beginDate);
    void setEndDate(Date endDate);
    void setLogType(String logType);
    void setStatus(int status);
    void setEngineHost(String engineHost);
    void setEnginePort(Integer enginePort);
    void setLogName(String logName);
    void setId(String id);
    void setIter(int iter);
    void setLogClassName(String logClassName);
    void setMessage(String message);
    void setName(String name);
    String getConfiguration();
    String getGuestHost();
    String getLaunchMode();
    boolean isStartByCommand();
    void setConfiguration(String configuration);
    void setGuestHost(String guestHost);
    void setLaunchMode(String launchMode);
    Map<String, Object> toMap();
    void setExecutionMode(String executionMode);
    String getExecutionMode();
    String getParentSessionId();
    void setParentSessionId(String sessionId);
    void setParentSessionIter(int parentSessionIter);
    int getParentSessionIter();
    void setVersion(String version);
    String getVersion();
    String getDeliveryId();
    String getProcessId();
    void setDeliveryId(String id);
    void setProcessId(String id);
    String getLaunchUser();
    void setLaunchUser(String name);
    String getFailureCauseActionId();
    String setFailureCauseActionId(String actionId);
    void setDeliveryName(String name);
    String getDeliveryName();
}
