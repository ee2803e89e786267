/*
 * Declares a Feign HTTP client for the schedule service. Each method's RequestLine binds it to a
 * verb and a path under /schedule, with @Param values filling the braces, and each carries a
 * PrivilegeAnnotation role: View for reads, Admin for changes. The static call factories build a
 * proxy for a base URL that encodes bodies with JsonEncoder and decodes responses with
 * JsonDecoder, and the second adds HTTP Basic credentials to every request.
 */
package com.zenriza.engine.common.client.rest;

import com.zenriza.engine.core.rest.dto.schedule.PurgeRulesDto;
import com.zenriza.engine.core.rest.dto.schedule.ScheduleDto;
import com.zenriza.engine.core.rest.dto.schedule.TriggerDto;
import com.zenriza.engine.core.security.PrivilegeAnnotation;
import com.zenriza.engine.core.security.Role;

import feign.Feign;
import feign.Param;
import feign.RequestLine;
import feign.auth.BasicAuthRequestInterceptor;

import java.util.List;

public interface IScheduleApi {

	@RequestLine("GET /schedule/trigger")
	@PrivilegeAnnotation(role = Role.View)
	public List<String> getLstTriggers() throws Exception;
	
	@RequestLine("GET /schedule/trigger/{triggerName}")
	@PrivilegeAnnotation(role = Role.View)
	public ScheduleDto getTriggerDetail(@Param("triggerName") String triggerName) throws Exception;

	/**
	 * decodeSlash is false, so a slash inside deliveryName stays percent-encoded in the query
	 * instead of being turned back into '/'.
	 */
	@RequestLine(value = "GET /schedule?deliveryName={deliveryName}", decodeSlash = false)
	@PrivilegeAnnotation(role = Role.View)
	public List<ScheduleDto> getLstSchedules(@Param("deliveryName") String deliveryName) throws Exception;
	
	@RequestLine("DELETE /schedule/trigger/{triggerName}")
	@PrivilegeAnnotation(role = Role.Admin)
	public int removeJobTrigger(@Param("triggerName") String triggerName) throws Exception;
	
	@RequestLine("PUT /schedule/trigger")
	@PrivilegeAnnotation(role = Role.Admin)
	public void updateTrigger(final TriggerDto trigger) throws Exception;
	
	@RequestLine("POST /schedule")
	@PrivilegeAnnotation(role = Role.Admin)
	public ScheduleDto scheduleLogsPurge(@Param("name") final String name, @Param("lstSchedules") final List<ScheduleDto> lstSchedules, @Param("purgeRules") final PurgeRulesDto purgeRules)
			throws Exception;

	@RequestLine("POST /schedule")
	@PrivilegeAnnotation(role = Role.Admin)
	public ScheduleDto scheduleDelivery(final ScheduleDto schedule) throws Exception;
	
	
	public static IScheduleApi call(final String url) {
		return Feign.builder()
				.encoder(new JsonEncoder())
				.decoder(new JsonDecoder())
				.target(IScheduleApi.class, url);
	}

	public static IScheduleApi call(final String url, final String username, final String password) {
		return Feign.builder()
				.encoder(new JsonEncoder())
				.decoder(new JsonDecoder())
				.requestInterceptor(new BasicAuthRequestInterceptor(username, password))
				.target(IScheduleApi.class, url);
	}

}
