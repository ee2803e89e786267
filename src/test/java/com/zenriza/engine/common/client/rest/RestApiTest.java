/*
 * Exercises the REST client interfaces for deliveries, execution, common calls, administration and
 * scheduling against a RuntimeStandIn started for each test. The server gets a security file with
 * an admin user and an anonymous user. Clients made with call(url) carry no credentials, and
 * clients made with call(url, user, password) authenticate. Each test mixes both kinds, and the
 * checks show that what one client creates the other sees. Each test also writes a small delivery
 * file to its temp directory, and the server is stopped after every test.
 */
package com.zenriza.engine.common.client.rest;

import static com.zenriza.engine.common.scheduler.SchedulerConstant.*;
import static org.junit.jupiter.api.Assertions.*;

import com.zenriza.engine.core.rest.dto.admin.CommandDto;
import com.zenriza.engine.core.rest.dto.admin.EngineActionDto;
import com.zenriza.engine.core.rest.dto.admin.EngineStopDto;
import com.zenriza.engine.core.rest.dto.admin.RemoteSessionDto;
import com.zenriza.engine.core.rest.dto.delivery.DeliveryDto;
import com.zenriza.engine.core.rest.dto.execute.SessionDto;
import com.zenriza.engine.core.rest.dto.execute.SessionStateDto;
import com.zenriza.engine.core.rest.dto.execute.SessionStatusDto;
import com.zenriza.engine.core.rest.dto.execute.VariableActionDto;
import com.zenriza.engine.core.rest.dto.schedule.PurgeRulesDto;
import com.zenriza.engine.core.rest.dto.schedule.ScheduleDto;
import com.zenriza.engine.core.rest.dto.schedule.TriggerDto;
import com.zenriza.standin.RuntimeStandIn;

import feign.FeignException;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RestApiTest {

	@TempDir
	Path dir;
	RuntimeStandIn standIn;
	String url;
	File delivery;

	@BeforeEach
	void start() throws Exception {
		// Defines admin/secret and an anonymous entry. The credential-less call(url) clients below
		// run against this configuration, and a wrong admin password is refused.
		File security = Files.writeString(dir.resolve("security.xml"),
				"<security><user name=\"admin\" uncryptedPassword=\"secret\"/><user anonymous=\"true\"/></security>").toFile();
		standIn = RuntimeStandIn.start(0, 0, security);
		url = "http://localhost:" + standIn.getHttpPort();
		// The file's byte length is compared later with the size the server reports.
		delivery = Files.writeString(dir.resolve("d1.xml"), "<delivery/>").toFile();
	}

	@AfterEach
	void stop() throws Exception {
		standIn.stop();
	}

	/**
	 * Keeps the server's order, so the equality checks below also check ordering.
	 */
	static List<String> names(List<DeliveryDto> deliveries) {
		return deliveries.stream().map(d -> d.name).collect(Collectors.toList());
	}

	@Test
	void deliveries() throws Exception {
		IDeliveryApi api = IDeliveryApi.call(url, "admin", "secret");
		DeliveryDto put = api.putDelivery(delivery, "d1", "repo1");
		assertEquals("d1", put.name);
		// The reported size equals the uploaded file's length in bytes.
		assertEquals(delivery.length(), put.size);
		IDeliveryApi.call(url).putDelivery(delivery, "d2", "repo2");
		// Repositories come back in the order they were created, repo1 and then repo2.
		assertEquals(List.of("repo1", "repo2"), api.getRepositories().stream().map(r -> r.id).collect(Collectors.toList()));
		// Null arguments apply no filter, so filtering on repo2 alone leaves only d2.
		assertEquals(List.of("d2"), names(api.getDeliveries(null, "repo2", null)));
		assertEquals(List.of("d1", "d2"), names(api.getDeliveries(List.of("d1", "d2"), null, System.currentTimeMillis())));
		api.removeDelivery("d1", "repo1");
		// With every filter null, only d2 remains after d1 was removed.
		assertEquals(List.of("d2"), names(api.getDeliveries(null, null, null)));
	}

	@Test
	void sessions() throws Exception {
		IDeliveryApi.call(url).putDelivery(delivery, "d1", "repo1");
		IExecuteApi api = IExecuteApi.call(url, "admin", "secret");
		SessionDto night = new SessionDto();
		night.sessionName = "night";
		SessionStatusDto first = api.executeDelivery("d1", night);
		assertEquals("RUNNING", first.status);
		assertEquals("d1", first.deliveryName);
		// A credential-less client with an empty SessionDto still starts a session, and it gets a
		// different id from the first one.
		SessionStatusDto second = IExecuteApi.call(url).initSession("d1", new SessionDto());
		assertEquals("d1", second.deliveryName);
		assertNotEquals(first.sessionId, second.sessionId);
		SessionStatusDto streamed = api.initSessionWithStream(delivery, night);
		// A delivery sent as a stream is named after the uploaded file, "d1.xml", and not after
		// any registered delivery.
		assertEquals("d1.xml", streamed.deliveryName);

		SessionStateDto paused = new SessionStateDto();
		paused.state = "PAUSED";
		// The state change returns the new status, and waitSession then reports the same PAUSED
		// status.
		assertEquals("PAUSED", api.changeSessionState(second.sessionId, paused).status);
		assertEquals("PAUSED", api.waitSession(second.sessionId).status);
		VariableActionDto value = new VariableActionDto();
		value.value = "10";
		api.setActionVariableByName("count", first.sessionId, value);

		ICommonApi common = ICommonApi.call(url);
		// The engine name is the sessionName when one was set ("night"). When it was not, the
		// engine name is the delivery name ("d1").
		assertEquals("night", common.getEngineName(streamed.sessionId));
		assertEquals("d1", common.getEngineName(second.sessionId));
	}

	@Test
	void common() throws Exception {
		ICommonApi api = ICommonApi.call(url, "admin", "secret");
		assertEquals(url, api.getEngineHttpEndpoint());
		// The full version string is the API version with ".0" appended.
		assertEquals(api.getApiVersion() + ".0", ICommonApi.call(url).getVersion().version);
		assertTrue(api.isConnected());
		// setSemaphore returns an id that getIsSemaphore then reports as set.
		String id = api.setSemaphore(true, "lock");
		assertTrue(api.getIsSemaphore(id));
	}

	@Test
	void adminAndRefusal() throws Exception {
		IAdminApi api = IAdminApi.call(url, "admin", "secret");
		EngineActionDto action = new EngineActionDto();
		action.actionName = "soapCall";
		// An action started by a credential-less client shows up as the first remote session in
		// the admin's list, with status RUNNING.
		IAdminApi.call(url).startSoapAction(action);
		RemoteSessionDto remote = api.getRemoteSessions().get(0);
		assertEquals("soapCall", remote.actionName);
		assertEquals("RUNNING", remote.status);
		CommandDto command = new CommandDto();
		command.command = "version";
		// The "version" command outputs the same string that getVersion returns.
		assertEquals(ICommonApi.call(url).getVersion().version, api.invokeCommand(command).output);

		EngineStopDto stop = new EngineStopDto();
		stop.force = true;
		api.stopEngine(stop);

		// The server still answers HTTP after the forced stop. A wrong password yields a
		// FeignException with status 403 and this plain-text body.
		FeignException refused = assertThrows(FeignException.class, () -> IAdminApi.call(url, "admin", "wrong").getRemoteSessions());
		assertEquals(403, refused.status());
		assertEquals("Unable to connect to \"admin\"", refused.contentUTF8());
	}

	@Test
	void schedules() throws Exception {
		IDeliveryApi.call(url).putDelivery(delivery, "d1", "repo1");
		IScheduleApi api = IScheduleApi.call(url, "admin", "secret");
		ScheduleDto nightly = new ScheduleDto();
		nightly.triggerName = "nightly";
		nightly.deliveryName = "d1";
		nightly.cronExpression = "0 0 2 * * ?";
		// A credential-less client can schedule a delivery, and the call returns the OK status.
		assertEquals(SCHEDULE_STATUS_OK, IScheduleApi.call(url).scheduleDelivery(nightly).status);
		ScheduleDto daily = new ScheduleDto();
		// Only the cron expression is set, because this schedule serves as the purge timing.
		daily.cronExpression = "0 0 3 * * ?";

		ScheduleDto purge = api.scheduleLogsPurge("logs", List.of(daily), new PurgeRulesDto());
		assertEquals(SCHEDULE_STATUS_OK, purge.status);
		// The purge trigger name begins with PURGE_PREFIX_NAME followed by the given name "logs".
		assertTrue(purge.triggerName.startsWith(PURGE_PREFIX_NAME + "logs"));
		// Triggers are listed in creation order: the delivery schedule first, then the purge.
		assertEquals(List.of("nightly", purge.triggerName), api.getLstTriggers());

		TriggerDto trigger = new TriggerDto();
		trigger.triggerName = "nightly";
		trigger.cronExpression = "0 0 4 * * ?";
		api.updateTrigger(trigger);
		// updateTrigger replaces nightly's cron expression, and the change is visible through the
		// delivery's schedule list.
		assertEquals(trigger.cronExpression, api.getLstSchedules("d1").get(0).cronExpression);
		// A null delivery name lists every schedule, here nightly and the purge, for a total of 2.
		assertEquals(2, api.getLstSchedules(null).size());
		assertEquals(SCHEDULE_STATUS_OK, api.removeJobTrigger("nightly"));
	}

}
