/*
 * REST endpoints of the runtime stand-in, which stands in for the runtime server this project does not rebuild.
 * They answer the calls of the REST clients (com.zenriza.engine.common.client.rest) from the stand-in's own memory:
 * deliveries, sessions, schedules, remote sessions and the semaphore live as long as the server they are registered on.
 */
package com.zenriza.standin;

import static com.zenriza.engine.common.scheduler.SchedulerConstant.*;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zenriza.engine.common.monitoring.EngineStatusGlobalVar;
import com.zenriza.engine.common.security.ConnectionException;
import com.zenriza.engine.core.rest.dto.admin.CommandDto;
import com.zenriza.engine.core.rest.dto.admin.CommandResultDto;
import com.zenriza.engine.core.rest.dto.admin.EngineActionDto;
import com.zenriza.engine.core.rest.dto.admin.EngineStopDto;
import com.zenriza.engine.core.rest.dto.admin.RemoteSessionDto;
import com.zenriza.engine.core.rest.dto.common.EngineVersion;
import com.zenriza.engine.core.rest.dto.delivery.DeliveryDto;
import com.zenriza.engine.core.rest.dto.delivery.RepositoryDto;
import com.zenriza.engine.core.rest.dto.execute.SessionDto;
import com.zenriza.engine.core.rest.dto.execute.SessionStateDto;
import com.zenriza.engine.core.rest.dto.execute.SessionStatusDto;
import com.zenriza.engine.core.rest.dto.schedule.ScheduleDto;
import com.zenriza.engine.core.rest.dto.schedule.TriggerDto;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiPredicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Answers the runtime's REST calls on the admin, common, delivery, execute and schedule contexts
 * from in-memory maps, checking each request against the given credentials and handling it under
 * one lock on the instance. Nothing is executed: a started session only gets an id and the RUNNING
 * status until a PUT on its state changes it, an uploaded delivery keeps its name, repository and
 * size but not its content, session variables are not stored, and invoke understands only the
 * version command. Unmatched requests get 404, refusals their own status, and other failures 400
 * with the first line of the exception.
 */
public class RestEndpoints {

	/** The API version and the version the stand-in gives for the runtime it stands in for. */
	public static final String API_VERSION = "1.2";
	public static final String VERSION = API_VERSION + ".0";

	static final ObjectMapper MAPPER = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
			.setDefaultPropertyInclusion(JsonInclude.Include.NON_NULL);
	static final String RUNNING = EngineStatusGlobalVar.getStringEngineStatus(EngineStatusGlobalVar.ENGINE_RUNNING);
	static final String KILLED = EngineStatusGlobalVar.getStringEngineStatus(EngineStatusGlobalVar.ENGINE_KILLED);
	static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?");

	final Map<String, DeliveryDto> deliveries = new LinkedHashMap<>(); // by repository + '/' + name
	final Map<String, SessionStatusDto> sessions = new LinkedHashMap<>();
	final Map<String, String> engineNames = new HashMap<>(); // session id -> engine (session) name
	final Map<String, ScheduleDto> schedules = new LinkedHashMap<>(); // by trigger name
	final Map<String, RemoteSessionDto> remoteSessions = new LinkedHashMap<>();
	boolean stopped;
	String semaphoreId, semaphorePassword;

	/** An HTTP error status with its one-line message. */
	static class Refusal extends Exception {
		final int code;

		Refusal(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	public static void register(HttpServer server, BiPredicate<String, String> credentialsCheck) {
		RestEndpoints endpoints = new RestEndpoints();
		for (String context : new String[] { "/admin", "/common", "/delivery", "/execute", "/schedule" })
			server.createContext(context, exchange -> endpoints.handle(exchange, credentialsCheck));
	}

	void handle(HttpExchange exchange, BiPredicate<String, String> credentialsCheck) throws IOException {
		int code = 200;
		byte[] answer;
		try {
			String[] credentials = RuntimeStandIn.basicCredentials(exchange);
			if (!credentialsCheck.test(credentials[0], credentials[1]))
				throw new Refusal(403, new ConnectionException(credentials[0]).getMessage());
			Object result;
			synchronized (this) {
				result = answer(exchange, exchange.getRequestURI().getPath(), exchange.getRequestBody().readAllBytes());
			}
			answer = result == null ? new byte[0] : MAPPER.writeValueAsBytes(result);
		} catch (Refusal e) {
			code = e.code;
			answer = e.getMessage().getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			code = 400;
			answer = String.valueOf(e).split("\n")[0].getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", code == 200 ? "application/json" : "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(code, answer.length == 0 ? -1 : answer.length);
		exchange.getResponseBody().write(answer);
		exchange.close();
	}

	Object answer(HttpExchange exchange, String path, byte[] body) throws Exception {
		String request = exchange.getRequestMethod() + " " + path;
		String[] segments = path.split("/");
		String last = segments[segments.length - 1];
		Map<String, List<String>> query = query(exchange.getRequestURI().getRawQuery());
		// admin
		if (request.equals("GET /admin/remote/session"))
			return new ArrayList<>(remoteSessions.values());
		if (request.equals("POST /admin/remote/start")) {
			RemoteSessionDto session = new RemoteSessionDto();
			session.sessionId = UUID.randomUUID().toString();
			session.actionName = read(body, EngineActionDto.class).actionName;
			session.status = RUNNING;
			remoteSessions.put(session.sessionId, session);
			return null;
		}
		if (request.equals("POST /admin/remote/stop")) {
			List<RemoteSessionDto> running = remoteSessions.values().stream().filter(s -> RUNNING.equals(s.status)).collect(Collectors.toList());
			if (!running.isEmpty() && !read(body, EngineStopDto.class).force)
				throw new Refusal(409, running.size() + " remote session(s) still running");
			running.forEach(s -> s.status = KILLED);
			stopped = true;
			return null;
		}
		if (request.equals("POST /admin/invoke")) {
			String command = read(body, CommandDto.class).command;
			CommandResultDto result = new CommandResultDto();
			result.output = "version".equals(command) ? VERSION : "Unknown command: " + command;
			return result;
		}
		// common
		if (request.equals("GET /common/engine/endpoint"))
			return "http://" + exchange.getRequestHeaders().getFirst("Host");
		if (request.equals("GET /common/version/api"))
			return API_VERSION;
		if (request.equals("GET /common/engine/connected"))
			return !stopped;
		if (request.matches("GET /common/engine/[^/]+"))
			return engineNames.get(session(last).sessionId);
		if (request.equals("GET /common/version")) {
			EngineVersion version = new EngineVersion();
			version.version = VERSION;
			return version;
		}
		if (request.matches("GET /common/semaphore/[^/]+"))
			return last.equals(semaphoreId);
		if (request.equals("POST /common/semaphore")) {
			String password = exchange.getRequestHeaders().getFirst("X-Pwd");
			if (password == null || semaphoreId != null && !semaphorePassword.equals(password))
				throw new Refusal(403, "Wrong semaphore password (X-Pwd)");
			boolean enable = read(body, Boolean.class);
			if (!enable && semaphoreId == null)
				throw new Refusal(409, "The semaphore is not set");
			String id = semaphoreId == null ? UUID.randomUUID().toString() : semaphoreId;
			semaphoreId = enable ? id : null;
			semaphorePassword = password;
			return id;
		}
		// delivery
		if (request.equals("GET /delivery/repository"))
			return deliveries.values().stream().map(d -> d.repository).distinct().map(id -> {
				RepositoryDto repository = new RepositoryDto();
				repository.id = id;
				return repository;
			}).collect(Collectors.toList());
		if (request.equals("GET /delivery")) {
			List<String> ids = query.get("id");
			String repository = first(query, "repository");
			return deliveries.values().stream().filter(d -> (ids == null || ids.contains(d.name))
					&& (repository == null || repository.equals(d.repository))).collect(Collectors.toList());
		}
		if (request.equals("DELETE /delivery")) {
			if (deliveries.remove(required(query, "repository") + "/" + required(query, "name")) == null)
				throw new Refusal(404, "Unknown delivery: " + first(query, "name"));
			return null;
		}
		if (request.equals("PUT /delivery")) {
			DeliveryDto delivery = new DeliveryDto();
			delivery.name = required(query, "name");
			delivery.repository = required(query, "repository");
			delivery.size = multipart(exchange, body).get("file")[1].length();
			deliveries.put(delivery.repository + "/" + delivery.name, delivery);
			return delivery;
		}
		// execute
		if (request.matches("POST /execute/(delivery|session)/[^/]+")) {
			if (deliveries.values().stream().noneMatch(d -> d.name.equals(last)))
				throw new Refusal(404, "Unknown delivery: " + last);
			return start(last, read(body, SessionDto.class).sessionName);
		}
		if (request.equals("POST /execute/delivery")) {
			Map<String, String[]> parts = multipart(exchange, body);
			String[] name = parts.get("sessionName");
			return start(parts.get("file")[0], name == null ? null : new String(name[1].getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
		if (request.matches("PUT /execute/state/[^/]+")) {
			SessionStatusDto session = session(last);
			session.status = read(body, SessionStateDto.class).state;
			return session;
		}
		if (request.matches("GET /execute/session/[^/]+"))
			return session(last);
		if (request.matches("POST /execute/session/[^/]+/variables/[^/]+")) {
			session(segments[3]);
			return null;
		}
		// schedule
		if (request.equals("GET /schedule/trigger"))
			return new ArrayList<>(schedules.keySet());
		if (request.matches("GET /schedule/trigger/[^/]+"))
			return trigger(last);
		if (request.matches("DELETE /schedule/trigger/[^/]+"))
			return schedules.remove(last) == null ? SCHEDULE_STATUS_UNKNOWN_ERROR : SCHEDULE_STATUS_OK;
		if (request.equals("GET /schedule")) {
			String delivery = first(query, "deliveryName");
			return schedules.values().stream().filter(s -> delivery == null || delivery.equals(s.deliveryName)).collect(Collectors.toList());
		}
		if (request.equals("PUT /schedule/trigger")) {
			TriggerDto trigger = read(body, TriggerDto.class);
			trigger(trigger.triggerName).cronExpression = trigger.cronExpression;
			return null;
		}
		if (request.equals("POST /schedule"))
			return schedule(MAPPER.readTree(body));
		throw new Refusal(404, "No such endpoint: " + request);
	}

	/** Schedules a delivery (a ScheduleDto) or a log purge ({name, lstSchedules, purgeRules}); the status tells why not. */
	ScheduleDto schedule(JsonNode json) throws Exception {
		boolean purge = json.has("name") || json.has("lstSchedules");
		List<ScheduleDto> list = !purge ? List.of(MAPPER.treeToValue(json, ScheduleDto.class))
				: json.has("lstSchedules") ? MAPPER.convertValue(json.get("lstSchedules"), new TypeReference<List<ScheduleDto>>() {}) : List.of();
		ScheduleDto result = list.isEmpty() ? new ScheduleDto() : list.get(0);
		result.status = status(list, purge);
		for (int i = 0; i < list.size() && result.status == SCHEDULE_STATUS_OK; i++) {
			ScheduleDto schedule = list.get(i);
			if (purge) {
				schedule.triggerName = PURGE_PREFIX_NAME + json.path("name").asText() + "." + i;
				schedule.deliveryName = null;
			} else if (schedule.triggerName == null)
				schedule.triggerName = CRON_TRIGGER + "." + UUID.randomUUID();
			schedule.status = SCHEDULE_STATUS_OK;
			schedules.put(schedule.triggerName, schedule);
		}
		return result;
	}

	int status(List<ScheduleDto> list, boolean purge) {
		if (stopped)
			return SCHEDULE_STATUS_SCHEDULER_NOT_STARTED;
		if (list.isEmpty())
			return SCHEDULE_STATUS_SCHEDULE_LIST_EMPTY;
		for (ScheduleDto schedule : list) {
			if (schedule.cronExpression == null || schedule.cronExpression.isBlank())
				return SCHEDULE_STATUS_CRON_EXPRESSION_EMPTY;
			if (!purge && deliveries.values().stream().noneMatch(d -> d.name.equals(schedule.deliveryName)))
				return SCHEDULE_STATUS_NO_DELIVERY_FOUND;
		}
		return SCHEDULE_STATUS_OK;
	}

	ScheduleDto trigger(String name) throws Refusal {
		if (!schedules.containsKey(name))
			throw new Refusal(404, "Unknown trigger: " + name);
		return schedules.get(name);
	}

	SessionStatusDto start(String deliveryName, String sessionName) {
		SessionStatusDto session = new SessionStatusDto();
		session.sessionId = UUID.randomUUID().toString();
		session.deliveryName = deliveryName;
		session.status = RUNNING;
		sessions.put(session.sessionId, session);
		engineNames.put(session.sessionId, sessionName == null ? deliveryName : sessionName);
		return session;
	}

	SessionStatusDto session(String id) throws Refusal {
		if (!sessions.containsKey(id))
			throw new Refusal(404, "Unknown session: " + id);
		return sessions.get(id);
	}

	static <T> T read(byte[] body, Class<T> type) throws IOException {
		return MAPPER.readValue(body, type);
	}

	static Map<String, List<String>> query(String raw) {
		Map<String, List<String>> query = new HashMap<>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0)
				query.computeIfAbsent(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8), k -> new ArrayList<>())
						.add(URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
		}
		return query;
	}

	static String first(Map<String, List<String>> query, String name) {
		return query.containsKey(name) ? query.get(name).get(0) : null;
	}

	static String required(Map<String, List<String>> query, String name) throws Refusal {
		if (first(query, name) == null)
			throw new Refusal(400, "Missing parameter: " + name);
		return first(query, name);
	}

	/** The parts of a multipart/form-data body: name -> { file name, content (one char a byte) }. */
	static Map<String, String[]> multipart(HttpExchange exchange, byte[] body) throws Refusal {
		String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		if (!type.contains("boundary="))
			throw new Refusal(400, "Not a multipart/form-data request");
		Map<String, String[]> parts = new HashMap<>();
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
			int headersEnd = part.indexOf("\r\n\r\n");
			Matcher name = PART_NAME.matcher(headersEnd < 0 ? "" : part.substring(0, headersEnd));
			if (name.find())
				parts.put(name.group(1), new String[] { name.group(3), part.substring(headersEnd + 4, part.length() - 2) });
		}
		if (!parts.containsKey("file"))
			throw new Refusal(400, "Missing part: file");
		return parts;
	}

}
