/*
 * Declares report and administration operations on sessions, actions, variables and logs, each
 * tagged through PrivilegeAnnotation with the Role it requires. Unlike the other client interfaces
 * here, it has no Feign request annotations and no call factory, and most results are generic maps
 * keyed by string. Reading methods require View; setActionVariableByName requires Execute,
 * invokeCommand requires Connect, and purgeLogs and deleteSession require Admin.
 */
package com.zenriza.engine.common.client.rest;

import com.zenriza.engine.core.security.PrivilegeAnnotation;
import com.zenriza.engine.core.security.Role;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXException;

public interface IReportApi {

    @PrivilegeAnnotation(role = Role.View)
    public Map<String, Object> getLogProperties(Map<String, Object> pParameters) throws Exception;

    @PrivilegeAnnotation(role = Role.View)
    public String getActionId(String pSessionId, String pActionLbl) throws Exception;

    @PrivilegeAnnotation(role = Role.View)
    public Map<String, Object> getActionInfo(String pSessionId, String pActionId) throws Exception;

    @PrivilegeAnnotation(role = Role.View)
    public int getActionStatus(String pActionId, String pSessionReference) throws Exception;

    @PrivilegeAnnotation(role = Role.View)
    public List<String> getLstChildIds(String pActionId, String pSessionReference) throws Exception;

    /********************************** SESSION DETAILS **********************************/
    @PrivilegeAnnotation(role = Role.View)
    public Map<String, Map<String, Object>> getLstRootSessionVariables(String pSessionReference) throws Exception;

    /**
     * A generic request entry point that takes and returns a parameter map; it is the only method
     * here that also lists UnknownHostException, SAXException and IOException.
     */
    @PrivilegeAnnotation(role = Role.View)
    public Map<String, Object> get(Map<String, Object> pRequest) throws Exception, UnknownHostException, SAXException, IOException;

    @PrivilegeAnnotation(role = Role.View)
    public Map<String, Map<String, Object>> getLstSession(Map<String, Object> pParameters) throws Exception;

    @PrivilegeAnnotation(role = Role.View)
    public Map<String, Map<String, Object>> getLstSessionErrors(String pSessionReference) throws Exception;

    @PrivilegeAnnotation(role = Role.View)
    public Map<String, Map<String, Object>> getLstSessionWarnings(String pSessionReference) throws Exception;

    @PrivilegeAnnotation(role = Role.View)
    public Map<String, Object> getSessionInfo(String pDeliveryName) throws Exception;

    /********************************** ACTION DETAILS **********************************/
    @PrivilegeAnnotation(role = Role.View)
    public Map<String, Map<String, Object>> getLstInstanciatedIds(String pActionId, String pSessionReference) throws Exception;

    @PrivilegeAnnotation(role = Role.View)
    public Map<String, Object> aggregateVariable(String pActionId, String pSessionId, String pVariableName, int pType, String pFormatHandle) throws Exception;

    @PrivilegeAnnotation(role = Role.View)
    public String getActionCode(String pActionHandle, String pSessionReference) throws Exception;

    @PrivilegeAnnotation(role = Role.View)
    public String getActionExecutedCode(String pActionHandle, String pSessionReference) throws Exception;

    @PrivilegeAnnotation(role = Role.View)
    public Map<String, Map<String, Object>> getActionLstVariables(String pActionId, String pSessionReference) throws Exception;

    /**
     * Shares its name and first two parameter types with the IExecuteApi version; the third
     * parameter type differs, so IEngineRestAPI carries both as overloads, and this map form
     * requires Execute.
     */
    @PrivilegeAnnotation(role = Role.Execute)
    public void setActionVariableByName(String pVariableName, String pSessionId, Map<String, Object> pVariable) throws Exception;

    /**
     * The only method here declared without the public modifier, which changes nothing, since
     * interface methods are public.
     */
    @PrivilegeAnnotation(role = Role.View)
    boolean isRunningSession(String pSessionReference) throws Exception;

    @PrivilegeAnnotation(role = Role.View)
    public Map<String, Map<String, Object>> getLstSessionVariables(String pSessionReference) throws Exception;

    @PrivilegeAnnotation(role = Role.View)
    public Map<String, Object> getActionExtInfo(String pSessionReference, String pActionHandle) throws Exception;

    @PrivilegeAnnotation(role = Role.View)
    public Map<String, Object> getActionVariable(String pActionHandle, String pSessionReference, String pVariableName) throws Exception;

    /**
     * The longer overload adds pFlowHandles; the other parameters match the shorter one.
     */
    @PrivilegeAnnotation(role = Role.View)
    public Map<String, Map<String, Object>> aggregateVariables(String pActionId, String pSessionReference,
                                                                 List<String> pListVariableNames, int pType, String pFormatHandle, String pFlowHandles) throws Exception;

    @PrivilegeAnnotation(role = Role.View)
    public Map<String, Map<String, Object>> aggregateVariables(String pActionId, String pSessionReference,
                                                                 List<String> pListVariableNames, int pType, String pFormatHandle) throws Exception;

    /**
     * IAdminApi also declares invokeCommand, taking a CommandDto, so the combined interface
     * overloads it; this map form requires only the Connect role.
     */
    @PrivilegeAnnotation(role = Role.Connect)
    public Map<String, Object> invokeCommand(Map<String, Object> pRequest) throws Exception;

    /**
     * An overload of getActionInfo that takes a single request map instead of session and action
     * ids.
     */
    @PrivilegeAnnotation(role = Role.View)
    public Map<String, Object> getActionInfo(Map<String, Object> pRequest) throws Exception;

    /**
     * purgeLogs takes either an end date or a parameter map; both overloads return an int and
     * require Admin.
     */
    @PrivilegeAnnotation(role = Role.Admin)
    public int purgeLogs(Date pEndDate) throws Exception;

    @PrivilegeAnnotation(role = Role.Admin)
    public int purgeLogs(Map<String, Object> pParameters) throws Exception;

    /**
     * Takes a session reference and, like purgeLogs, requires the Admin role.
     */
    @PrivilegeAnnotation(role = Role.Admin)
    public int deleteSession(String pSessionReference) throws Exception;

}
