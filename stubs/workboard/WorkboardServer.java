/*
 * Backend stand-in: a small working replacement for the app's own task service (the .svc endpoints on
 * www.workboard.example, workboard.example, www.service-host.example and service-host.example), which
 * cannot be had here. JDK only, in memory, on 127.0.0.1:80; stubs/hosts maps the four names to it.
 * Email, SMS and push are not sent anywhere: each goes into the outbox, and is printed.
 * Run it alone with: java stubs/workboard/WorkboardServer.java
 */
package workboard;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class WorkboardServer {

	static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("EEEE, MMM dd, yyyy", Locale.US);
	static final DateTimeFormatter DUE = DateTimeFormatter.ofPattern("MM-dd-yyyy");
	static final DateTimeFormatter SUMMARY = DateTimeFormatter.ofPattern("MM/dd/yyyy");

	public static class User {
		public String id, name, password, email, mobile, deviceId, isAdmin, sectionId;

		User(String id, String name, String password, String email, String mobile, String deviceId, String isAdmin, String sectionId) {
			this.id = id; this.name = name; this.password = password; this.email = email;
			this.mobile = mobile; this.deviceId = deviceId; this.isAdmin = isAdmin; this.sectionId = sectionId;
		}
	}

	public static class Task {
		public String id, title, description, status, sectionId, userId, createdBy;
		public LocalDate created, due;
	}

	public final Map<String, String[]> sections = new LinkedHashMap<>();
	public final Map<String, User> users = new LinkedHashMap<>();
	public final Map<String, Task> tasks = new LinkedHashMap<>();
	public final List<String> outbox = new CopyOnWriteArrayList<>();
	int nextTaskId = 1;
	HttpServer http;

	public WorkboardServer() {
		sections.put("1", new String[] {"Development", "Code and fixes"});
		sections.put("2", new String[] {"Design", "Screens and artwork"});
		addUser(new User("1", "admin", "admin123", "admin@workboard.example", "5550100", "", "1", ""));
		addUser(new User("2", "john", "john123", "john@workboard.example", "5550102", "device-john", "0", "1"));
		addUser(new User("3", "mary", "mary123", "mary@workboard.example", "5550103", "", "0", "2"));
		addTask("Fix login bug", "The login fails on slow networks", "2", "1", "In Progress", LocalDate.of(2026, 12, 1), LocalDate.of(2026, 12, 15));
		addTask("Design logo", "A new logo for the app", "3", "2", "In Progress", LocalDate.of(2026, 12, 2), LocalDate.of(2026, 12, 20));
		addTask("Write release notes", "Notes for version 2", "2", "1", "Completed", LocalDate.of(2026, 12, 3), null);
	}

	void addUser(User user) {
		users.put(user.id, user);
	}

	Task addTask(String title, String description, String userId, String sectionId, String status, LocalDate created, LocalDate due) {
		Task task = new Task();
		task.id = String.valueOf(nextTaskId++);
		task.createdBy = "1";
		task.created = created;
		update(task, title, description, userId, sectionId, status, due);
		tasks.put(task.id, task);
		return task;
	}

	static void update(Task task, String title, String description, String userId, String sectionId, String status, LocalDate due) {
		task.title = title; task.description = description; task.userId = userId;
		task.sectionId = sectionId; task.status = status; task.due = due;
	}

	public static WorkboardServer start() throws IOException {
		WorkboardServer server = new WorkboardServer();
		server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.http.createContext("/", server::handle);
		server.http.start();
		return server;
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("Workboard backend stand-in on http://127.0.0.1:80");
	}

	void handle(HttpExchange exchange) throws IOException {
		Map<String, String> q = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		String path = exchange.getRequestURI().getPath();
		String answer;
		synchronized (this) {
			answer = answer(path.substring(path.lastIndexOf('/') + 1), q);
		}
		System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + answer);
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	String answer(String call, Map<String, String> q) {
		switch (call) {
		case "UserLogin": {
			User user = userNamed(q.get("user"));
			if (user == null || !user.password.equals(q.get("pass"))) {
				return error("true");
			}
			if (!q.getOrDefault("deviceid", "").isEmpty()) {
				user.deviceId = q.get("deviceid");
			}
			return json(List.of(map("error", "false", "userid", user.id, "username", user.name, "is_admin", user.isAdmin)));
		}
		case "ForgotPassword": {
			User user = userNamed(q.get("user"));
			if (user == null) {
				return error("true");
			}
			send("email", user.email, "Your password is " + user.password);
			return error("false");
		}
		case "GetUserTaskList": {
			User admin = users.get(q.get("adminid"));
			List<String> userIds = Arrays.asList(q.getOrDefault("user_id", "").split(","));
			LocalDate from = LocalDate.parse(q.get("start_date"), SUMMARY);
			LocalDate to = LocalDate.parse(q.get("end_date"), SUMMARY);
			StringBuilder text = new StringBuilder("Summary of tasks from " + q.get("start_date") + " to " + q.get("end_date") + ":");
			int count = 0;
			for (Task task : tasks.values()) {
				if (userIds.contains(task.userId) && !task.created.isBefore(from) && !task.created.isAfter(to)) {
					text.append("\n").append(task.title).append(" - ").append(users.get(task.userId).name).append(" - ").append(task.status);
					count++;
				}
			}
			if (admin == null || count == 0) {
				return error("true");
			}
			send("email", admin.email, text.toString());
			return error("false");
		}
		case "GetSectionList": {
			List<Map<String, String>> rows = new ArrayList<>();
			for (Map.Entry<String, String[]> section : sections.entrySet()) {
				rows.add(map("section_id", section.getKey(), "section_title", section.getValue()[0], "section_description", section.getValue()[1]));
			}
			return json(rows);
		}
		case "GetUserSection": {
			String sectionId = q.getOrDefault("section_id", "");
			List<Map<String, String>> rows = new ArrayList<>();
			for (User user : users.values()) {
				if (sectionId.isEmpty() || sectionId.equals(user.sectionId)) {
					rows.add(map("user_id", user.id, "user_name", user.name));
				}
			}
			return json(rows);
		}
		case "GetTaskList":
		case "GetTaskByUser": {
			String adminId = q.getOrDefault("adminid", "0");
			List<Map<String, String>> rows = new ArrayList<>();
			for (Task task : tasks.values()) {
				if ((adminId.equals("0") || adminId.equals(task.createdBy))
						&& (call.equals("GetTaskList") || task.userId.equals(q.get("user_id")))) {
					rows.add(row(task));
				}
			}
			int from = Math.min(Integer.parseInt(q.getOrDefault("index_no", "0")), rows.size());
			int to = Math.min(from + Integer.parseInt(q.getOrDefault("count_no", "100")), rows.size());
			return from == to ? error("true") : json(rows.subList(from, to));
		}
		case "TaskAdd":
		case "TaskEdit": {
			User user = users.get(q.get("user_id"));
			Task task = call.equals("TaskAdd") ? null : tasks.get(q.get("taskid"));
			if (user == null || !sections.containsKey(q.get("section_id")) || (call.equals("TaskEdit") && task == null)) {
				return error("true");
			}
			String status = "1".equals(q.get("task_status")) ? "Completed" : "In Progress";
			String dueDate = q.getOrDefault("due_date", "");
			LocalDate due = dueDate.isEmpty() ? null : LocalDate.parse(dueDate, DUE);
			if (task == null) {
				task = addTask(q.get("task_name"), q.get("task_desc"), user.id, q.get("section_id"), status, LocalDate.now(), due);
				task.createdBy = q.get("created_userid");
			} else {
				update(task, q.get("task_name"), q.get("task_desc"), user.id, q.get("section_id"), status, due == null ? task.due : due);
			}
			return json(List.of(map("error", "false", "task_id", task.id, "user_id", user.id, "device_id", user.deviceId)));
		}
		case "TaskStatus": {
			Task task = tasks.get(q.get("tskid"));
			if (task == null) {
				return error("true");
			}
			task.status = "1".equals(q.get("stus")) ? "Completed" : "In Progress";
			return error("false");
		}
		case "DeleteTask":
			return error(tasks.remove(q.get("task_id")) == null ? "true" : "false");
		case "EmailMulatiTask":
		case "SMSTask": {
			String[] taskIds = q.getOrDefault("task_id", "").split(",");
			String[] userIds = q.getOrDefault("user_id", "").split(",");
			if (taskIds.length != userIds.length) {
				return error("true");
			}
			for (int i = 0; i < taskIds.length; i++) {
				if (!tasks.containsKey(taskIds[i]) || !users.containsKey(userIds[i])) {
					return error("true");
				}
			}
			for (int i = 0; i < taskIds.length; i++) {
				Task task = tasks.get(taskIds[i]);
				User user = users.get(userIds[i]);
				String text = "Task: " + task.title + " - " + task.description + (task.due == null ? "" : " - due " + task.due.format(SHOWN));
				if (call.equals("SMSTask")) {
					send("sms", user.mobile, text);
				} else {
					send("email", user.email, text);
				}
			}
			return error("false");
		}
		case "GCMNoti": {
			String deviceId = q.getOrDefault("dev_id", "");
			if (deviceId.isEmpty()) {
				return error("true");
			}
			send("push", deviceId, q.getOrDefault("msg", ""));
			return error("false");
		}
		default:
			return error("true");
		}
	}

	User userNamed(String name) {
		for (User user : users.values()) {
			if (user.name.equals(name)) {
				return user;
			}
		}
		return null;
	}

	Map<String, String> row(Task task) {
		User user = users.get(task.userId);
		return map("error", "false", "task_id", task.id, "task_title", task.title, "task_description", task.description,
				"task_status", task.status, "task_createddate", task.created.format(SHOWN),
				"task_duedate", task.due == null ? "null" : task.due.format(SHOWN),
				"task_section", sections.get(task.sectionId)[0], "task_sectionid", task.sectionId, "user_id", user.id,
				"user_name", user.name, "mobileno", user.mobile, "deviceId", user.deviceId.isEmpty() ? "null" : user.deviceId);
	}

	void send(String kind, String to, String text) {
		String message = kind + " to " + to + ": " + text;
		outbox.add(message);
		System.out.println("OUTBOX " + message);
	}

	static Map<String, String> map(String... pairs) {
		Map<String, String> map = new LinkedHashMap<>();
		for (int i = 0; i < pairs.length; i += 2) {
			map.put(pairs[i], pairs[i + 1]);
		}
		return map;
	}

	static String error(String error) {
		return json(List.of(map("error", error)));
	}

	static String json(List<Map<String, String>> rows) {
		StringBuilder out = new StringBuilder("[");
		for (Map<String, String> row : rows) {
			out.append(out.length() > 1 ? ",{" : "{");
			int n = 0;
			for (Map.Entry<String, String> field : row.entrySet()) {
				out.append(n++ > 0 ? "," : "").append(quote(field.getKey())).append(':').append(quote(field.getValue()));
			}
			out.append('}');
		}
		return out.append(']').toString();
	}

	static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
	}
}
