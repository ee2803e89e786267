/*
 * Adapts a SessionDataExchangeI to ISessionDataExchange without copying. Dates, id, iteration,
 * status, message and log fields are read and written as public fields, while engine host and port
 * go through the wrapped object's accessors. The remaining interface properties have no backing:
 * configuration, guest host, launch mode, execution mode, parent session, version, delivery,
 * process, launch user and failure cause. Their getters return null, false or 1 and their setters
 * discard input, except setGuestHost, which throws. toMap exports the backed fields.
 */
package com.zenriza.engine.common.objects.wrapper;

import com.zenriza.engine.core.common.objects.SessionDataExchangeI;
import com.zenriza.engine.core.common.objects2.ISessionDataExchange;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class WrapperSessionDataExchange implements ISessionDataExchange{

    /**
     * Wrapped session; every backed accessor dereferences it.
     */
    SessionDataExchangeI sde;

    public WrapperSessionDataExchange(SessionDataExchangeI sde) {
        this.sde = sde;
    }

    public Date getBeginDate() { return sde.beginDate; }
    public Date getEndDate() { return sde.endDate; }
    /**
     * Host and port go through accessor methods, unlike the other backed properties, which use
     * fields.
     */
    public String getEngineHost() {
        return sde.getEngineHost();
    }
    /**
     * Boxed, so it can be null; toMap then omits enginePort.
     */
    public Integer getEnginePort() {
        return sde.getEnginePort();
    }
    public String getId() {
        return sde.id;
    }
    public int getIter() {
        return sde.iter;
    }
    public String getLogClassName() {
        return sde.logClassName;
    }
    public String getLogName() {
        return sde.logName;
    }
    public String getLogType() {
        return sde.logType;
    }
    public String getMessage() {
        return sde.message;
    }
    public String getName() {
        return sde.name;
    }
    public int getStatus() {
        return sde.status;
    }
    public void setBeginDate(Date beginDate) { sde.beginDate = beginDate; }
    public void setEndDate(Date endDate) { sde.endDate = endDate; }
    public void setLogType(String logType) { sde.logType = logType; }
    public void setStatus(int status) {
        sde.status = status;
    }
    public void setEngineHost(String engineHost) {
        sde.setEngineHost(engineHost);
    }
    public void setEnginePort(Integer enginePort) {
        sde.setEnginePort(enginePort);
    }
    public void setLogName(String logName) {
        sde.logName = logName;
    }
    public void setId(String id) {
        sde.id = id;
    }
    public void setIter(int iter) {
        sde.iter = iter;
    }
    public void setLogClassName(String logClassName) {
        sde.logClassName = logClassName;
    }
    public void setMessage(String message) {
        sde.message = message;
    }
    public void setName(String name) {
        sde.name = name;
    }

    /**
     * Always null, so toMap never includes configuration.
     */
    public String getConfiguration() {
        return null;
    }

    public String getGuestHost() {
        return null;
    }

    public String getLaunchMode() {
        return null;
    }

    /**
     * Always false; no setter for this flag is shown.
     */
    public boolean isStartByCommand() {
        return false;
    }

    public void setConfiguration(String configuration) {

    }

    public void setGuestHost(String guestHost) {
        // Any call throws NoSuchMethodError, an Error rather than an Exception, so a catch of
        // Exception does not intercept it.
        throw new java.lang.NoSuchMethodError();
    }

    public void setLaunchMode(String launchMode) {

    }

    /**
     * status and iter are always present; every other key appears only when non-null. The
     * configuration and guestHost checks can never pass, because both getters return null. For
     * example, id "s1", iter 2 and status 1 with everything else null yields status=1, id=s1,
     * iter=2.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        if(getBeginDate() != null)
            map.put("beginDate", getBeginDate());
        if(getEndDate() != null)
            map.put("endDate", getEndDate());
        map.put("status", getStatus());
        if(getMessage() != null)
            map.put("message", getMessage());
        if(getName() != null)
            map.put("name", getName());
        if(getId() != null)
            map.put("id", getId());
        map.put("iter", getIter());
        if(getLogType() != null)
            map.put("logType", getLogType());
        if(getLogName() != null)
            map.put("logName", getLogName());
        if(getLogClassName() != null)
            map.put("logClassName", getLogClassName());
        if(getEngineHost() != null)
            map.put("engineHost", getEngineHost());
        if(getEnginePort() != null)
            map.put("enginePort", getEnginePort());
        if(getConfiguration() != null)
            map.put("configuration", getConfiguration());
        if(getGuestHost() != null)
            map.put("guestHost", getGuestHost());
        return map;
    }

    public void setExecutionMode(String executionMode) {

    }

    public String getExecutionMode() {
        return null;
    }

    public String getParentSessionId() {
        return null;
    }

    public void setParentSessionId(String sessionId) {

    }

    public void setParentSessionIter(int parentSessionIter) {

    }

    /**
     * Always 1, and setParentSessionIter stores nothing.
     */
    public int getParentSessionIter() {
        return 1;
    }

    public void setVersion(String version) {

    }

    public String getVersion() {
        return null;
    }

    public String getDeliveryId() {
        return null;
    }

    public String getProcessId() {
        return null;
    }

    public void setDeliveryId(String id) {

    }

    public void setProcessId(String id) {

    }

    public String getLaunchUser() {
        return null;
    }

    public void setLaunchUser(String name) {

    }

    public String getFailureCauseActionId() {
        return null;
    }

    /**
     * Returns null and stores nothing, so getFailureCauseActionId stays null.
     */
    public String setFailureCauseActionId(String actionId) {
        return null;
    }

    public void setDeliveryName(String name) {

    }

    public String getDeliveryName() {
        return null;
    }
}
