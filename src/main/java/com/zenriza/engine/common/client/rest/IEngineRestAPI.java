/*
 * Gathers admin, execute, schedule, report, common and delivery operations in one type.
 */
package com.zenriza.engine.common.client.rest;

public interface IEngineRestAPI extends IAdminApi, IExecuteApi, IScheduleApi, IReportApi, ICommonApi, IDeliveryApi {
}
