// Stand-in for the app's backend (API code 1: the /v1 endpoints APIURLs builds) and for Google's token
// check (/oauth2/v1/userinfo), which can't be reached here. It keeps its state in memory and serves the
// catalogue in catalogue.json and the images next to it. Point the app at it with the system property
// courses.api.url = "http://127.0.0.1:" + start(port).
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer {
	private static final String[] COUNTS = { "questions_answered_count", "questions_correct_count",
			"questions_correct_first_time_count", "questions_correct_last_time_count" };

	private static HttpServer server;
	/** The address the server answers at, for the images it serves. */
	private static String base;
	private static JSONObject catalogue;
	private static final Map<String, JSONObject> courses = new LinkedHashMap<>(), topics = new HashMap<>();
	private static final Map<String, String> questionTopic = new HashMap<>();
	private static final Map<String, Set<String>> correctChoices = new HashMap<>();
	private static final List<User> users = new ArrayList<>();
	private static final Map<String, User> tokens = new HashMap<>();
	private static final Set<String> uuids = new HashSet<>();
	private static final List<Commit> commits = new ArrayList<>();

	private static class User {
		String id, username, email, password, name, store = "US", google, facebook;
		boolean guest, passwordRegistered;
		final Set<String> purchased = new LinkedHashSet<>();

		JSONObject json() throws JSONException {
			return new JSONObject().put("id", id).put("username", username).put("email", email)
					.put("display_name", name).put("store", store).put("guest", guest)
					.put("password_registered", passwordRegistered)
					.put("profile_image_url", base + "/images/avatar.png");
		}
	}

	private static class Commit {
		User user;
		String action, topic, question;
		JSONObject params;
		long ts;
		int order;
		boolean correct;
		final Set<String> answers = new HashSet<>();
	}

	private static class Failure extends RuntimeException {
		final int code;

		Failure(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** Starts the server on 127.0.0.1 with fresh state; port 0 picks a free port. Returns the port. */
	public static synchronized int start(int port) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		catalogue = new JSONObject(new String(ApiServer.class.getResourceAsStream("catalogue.json").readAllBytes(),
				StandardCharsets.UTF_8).replace("{base}", base));
		courses.clear();
		topics.clear();
		questionTopic.clear();
		correctChoices.clear();
		users.clear();
		tokens.clear();
		uuids.clear();
		commits.clear();
		JSONArray list = catalogue.getJSONArray("courses");
		for (int i = 0; i < list.length(); i++) {
			JSONObject course = list.getJSONObject(i);
			name(course, course.getString("id"));
			courses.put(course.getString("id"), course);
			for (JSONObject topic : all(course.getJSONArray("bundles"), "topics")) {
				JSONArray questions = topic.getJSONArray("questions");
				topic.put("number_of_questions", questions.length());
				topics.put(topic.getString("id"), topic);
				for (int j = 0; j < questions.length(); j++) {
					JSONObject question = questions.getJSONObject(j);
					Set<String> correct = new HashSet<>();
					JSONArray choices = question.getJSONArray("choices");
					for (int k = 0; k < choices.length(); k++) {
						if (choices.getJSONObject(k).optBoolean("correct")) {
							correct.add(choices.getJSONObject(k).getString("id"));
						}
					}
					questionTopic.put(question.getString("id"), topic.getString("id"));
					correctChoices.put(question.getString("id"), correct);
				}
			}
		}
		server.createContext("/", ApiServer::serve);
		server.start();
		return server.getAddress().getPort();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** Gives every object under a course that has no id one: its parent's id, the list's initial and its place, e.g. c1b1t2q1c3. */
	private static void name(JSONObject object, String id) throws JSONException {
		if (!object.has("id")) {
			object.put("id", id);
		}
		for (Iterator<String> keys = object.keys(); keys.hasNext();) {
			String key = keys.next();
			if (object.get(key) instanceof JSONArray) {
				JSONArray array = object.getJSONArray(key);
				for (int i = 0; i < array.length(); i++) {
					if (array.get(i) instanceof JSONObject) {
						name(array.getJSONObject(i), object.getString("id") + key.charAt(0) + (i + 1));
					}
				}
			} else if (key.equals("lesson")) {
				name(object.getJSONObject(key), object.getString("id") + "l");
			}
		}
	}

	/** The objects in the lists under key of each of the given objects. */
	private static List<JSONObject> all(JSONArray parents, String key) throws JSONException {
		List<JSONObject> result = new ArrayList<>();
		for (int i = 0; i < parents.length(); i++) {
			JSONArray children = parents.getJSONObject(i).getJSONArray(key);
			for (int j = 0; j < children.length(); j++) {
				result.add(children.getJSONObject(j));
			}
		}
		return result;
	}

	private static synchronized void serve(HttpExchange x) {
		String path = x.getRequestURI().getPath(), query = x.getRequestURI().getQuery();
		boolean post = x.getRequestMethod().equals("POST");
		int status = 200;
		Object out;
		try {
			if (path.startsWith("/images/") && !post) {
				InputStream image = ApiServer.class.getResourceAsStream(path.substring(1));
				if (image == null) {
					throw new Failure(404, "No such image");
				}
				x.getResponseHeaders().set("Content-Type", "image/png");
				send(x, 200, image.readAllBytes());
				return;
			}
			JSONObject body = post ? new JSONObject(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)) : null;
			String[] parts = path.split("/");
			String route = path, id = parts.length > 3 ? parts[3] : null;
			if (path.matches("/v1/(course|topic)/[^/]+/\\w+")) {
				route = "/v1/" + parts[2] + "/*/" + parts[4];
			} else if (path.startsWith("/v1/courses/search/")) {
				route = "/v1/courses/search/*";
			}
			switch (x.getRequestMethod() + " " + route) {
			case "POST /v1/users":
				User user = linked(body);
				if (user == null) {
					user = apply(new User(), body);
					users.add(user);
					user.id = "u" + users.size();
					status = 201;
				}
				out = user.json();
				break;
			case "POST /v1/authorizations":
				out = token(basic(x.getRequestHeaders().getFirst("Authorization")));
				status = 201;
				break;
			case "POST /v1/authorizations/google":
			case "POST /v1/authorizations/facebook":
				out = token(social(parts[3], body.optString(parts[3] + "_token")));
				status = 201;
				break;
			case "GET /v1/user":
				out = user(x).json();
				break;
			case "POST /v1/user":
				out = apply(user(x), body).json();
				break;
			case "POST /v1/user/reissue_password":
				if (find(body.getString("username_or_email")) == null) {
					throw new Failure(404, "No user has this username or email");
				}
				out = new JSONObject();
				status = 201;
				break;
			case "GET /v1/stores":
				out = catalogue.getJSONArray("stores");
				break;
			case "GET /v1/courses":
				out = courses(user(x), "");
				break;
			case "GET /v1/courses/popular":
			case "GET /v1/courses/new":
			case "GET /v1/courses/purchased":
				out = courses(user(x), id);
				break;
			case "GET /v1/courses/search/*":
				out = found(courses(user(x), ""), path.substring("/v1/courses/search/".length()).toLowerCase(Locale.ROOT));
				break;
			case "GET /v1/course/*/contents":
				out = courseContents(user(x), id);
				break;
			case "GET /v1/course/*/usage":
				out = courseUsage(user(x), course(id));
				break;
			case "GET /v1/topic/*/contents":
				user(x);
				out = topic(id);
				break;
			case "GET /v1/topic/*/stats":
				user(x);
				out = topicStats(topic(id));
				break;
			case "POST /v1/commits":
				push(user(x), body.getJSONArray("commits"));
				out = new JSONObject();
				status = 201;
				break;
			case "GET /oauth2/v1/userinfo":
				// Google's userinfo endpoint checks a real OAuth access token and answers with
				// that account's own profile. This stub reads the token only from the access_token
				// query and accepts any "gtoken-<account>" token. It returns the account text as
				// both id and email, and the part before any "@" as the name.
				String account = account("google", query == null ? "" : query.replaceFirst("^access_token=", ""));
				out = new JSONObject().put("id", account).put("email", account).put("name", account.replaceFirst("@.*", ""));
				break;
			default:
				throw new Failure(404, "Not found");
			}
		} catch (Exception e) {
			status = e instanceof Failure ? ((Failure) e).code : 400;
			out = "{\"message\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
		}
		byte[] bytes = out.toString().getBytes(StandardCharsets.UTF_8);
		if (status == 200 && !post) {
			String etag = etag(bytes);
			x.getResponseHeaders().set("Etag", etag);
			if (etag.equals(x.getRequestHeaders().getFirst("If-None-Match"))) {
				status = 304;
				bytes = null;
			}
		}
		x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		send(x, status, bytes);
	}

	private static void send(HttpExchange x, int status, byte[] bytes) {
		try {
			x.sendResponseHeaders(status, bytes == null ? -1 : bytes.length);
			if (bytes != null) {
				x.getResponseBody().write(bytes);
			}
		} catch (Exception ignored) {
		} finally {
			x.close();
		}
	}

	private static String etag(byte[] bytes) {
		try {
			StringBuilder hex = new StringBuilder("\"");
			for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) {
				hex.append(String.format("%02x", b));
			}
			return hex.append('"').toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static JSONObject token(User user) throws JSONException {
		String token = UUID.randomUUID().toString();
		tokens.put(token, user);
		return new JSONObject().put("token", token);
	}

	private static User user(HttpExchange x) {
		String header = x.getRequestHeaders().getFirst("Authorization");
		User user = header == null ? null : tokens.get(header.replaceFirst("^token ", ""));
		if (user == null) {
			throw new Failure(401, "Authorization token is missing or unknown");
		}
		return user;
	}

	private static User find(String usernameOrEmail) {
		for (User user : users) {
			if (usernameOrEmail.equalsIgnoreCase(user.email) || usernameOrEmail.equals(user.username)) {
				return user;
			}
		}
		return null;
	}

	private static User basic(String header) {
		if (header != null && header.startsWith("Basic ")) {
			String[] credentials = new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.UTF_8).split(":", 2);
			User user = find(credentials[0]);
			if (user != null && credentials.length == 2 && credentials[1].equals(user.password)) {
				return user;
			}
		}
		throw new Failure(401, "Wrong username, email or password");
	}

	/** The account a Google ("gtoken-<account>") or Facebook ("fbtoken-<user>") token the stand-ins hand out stands for. */
	private static String account(String platform, String token) {
		String prefix = platform.equals("google") ? "gtoken-" : "fbtoken-";
		if (!token.startsWith(prefix) || token.length() == prefix.length()) {
			throw new Failure(401, "Invalid " + platform + " token");
		}
		return token.substring(prefix.length());
	}

	/** The user a social token belongs to; one is made on the first login. */
	private static User social(String platform, String token) {
		String account = account(platform, token);
		for (User user : users) {
			if (account.equals(platform.equals("google") ? user.google : user.facebook)) {
				return user;
			}
		}
		User user = new User();
		if (platform.equals("google")) {
			user.google = user.email = account;
		} else {
			user.facebook = user.name = account;
		}
		users.add(user);
		user.id = "u" + users.size();
		return user;
	}

	/** The user already linked to the social token a registration carries, if any. */
	private static User linked(JSONObject body) {
		for (User user : users) {
			if ((body.has("google_token") && account("google", body.optString("google_token")).equals(user.google))
					|| (body.has("facebook_token") && account("facebook", body.optString("facebook_token")).equals(user.facebook))) {
				return user;
			}
		}
		return null;
	}

	/** Registration and update: applies the fields sent; a taken email or username is a conflict (422). */
	private static User apply(User user, JSONObject body) throws JSONException {
		String email = body.optString("email", null), username = body.optString("username", null);
		for (User other : users) {
			if (other != user && ((email != null && email.equalsIgnoreCase(other.email)) || (username != null && username.equals(other.username)))) {
				throw new Failure(422, "This email or username is already taken");
			}
		}
		if (body.has("google_token")) {
			user.google = account("google", body.getString("google_token"));
		}
		if (body.has("facebook_token")) {
			user.facebook = account("facebook", body.getString("facebook_token"));
		}
		user.email = email != null ? email : user.email != null ? user.email : user.google;
		user.username = username != null ? username : user.username;
		user.password = body.optString("password", user.password);
		user.name = body.optString("display_name", user.name);
		user.store = body.optString("store", user.store);
		user.guest = body.optBoolean("guest", user.guest);
		// a guest's generated password is no registered one
		user.passwordRegistered |= body.has("password") && !user.guest;
		return user;
	}

	private static JSONObject course(String id) {
		if (!courses.containsKey(id)) {
			throw new Failure(404, "No such course");
		}
		return courses.get(id);
	}

	private static JSONObject topic(String id) {
		if (!topics.containsKey(id)) {
			throw new Failure(404, "No such topic");
		}
		return topics.get(id);
	}

	private static int buyers(String courseId) {
		int count = 0;
		for (User user : users) {
			count += user.purchased.contains(courseId) ? 1 : 0;
		}
		return count;
	}

	/** popular: most users first; new: newest first; purchased: the courses whose contents the user fetched. */
	private static JSONArray courses(User user, String list) throws JSONException {
		List<JSONObject> result = new ArrayList<>();
		for (JSONObject course : courses.values()) {
			if (!list.equals("purchased") || user.purchased.contains(course.getString("id"))) {
				result.add(new JSONObject(course, new String[] { "id", "created_ts", "name", "desc", "icon_url", "rate",
						"number_of_users_rated", "author" }).put("number_of_users", buyers(course.getString("id"))));
			}
		}
		if (list.equals("popular")) {
			result.sort(Comparator.comparingInt(course -> -course.optInt("number_of_users")));
		} else if (list.equals("new")) {
			result.sort(Comparator.comparingLong(course -> -course.optLong("created_ts")));
		}
		return new JSONArray(result);
	}

	/** The courses of the list whose name or description holds the (lower-case) term, in any case. */
	private static JSONArray found(JSONArray list, String term) throws JSONException {
		JSONArray result = new JSONArray();
		for (int i = 0; i < list.length(); i++) {
			JSONObject course = list.getJSONObject(i);
			if (course.getString("name").toLowerCase(Locale.ROOT).contains(term) || course.getString("desc").toLowerCase(Locale.ROOT).contains(term)) {
				result.put(course);
			}
		}
		return result;
	}

	private static JSONObject courseContents(User user, String id) throws JSONException {
		JSONObject course = course(id);
		user.purchased.add(id);
		JSONArray bundles = new JSONArray();
		for (int i = 0; i < course.getJSONArray("bundles").length(); i++) {
			JSONObject bundle = course.getJSONArray("bundles").getJSONObject(i);
			JSONArray topics = new JSONArray();
			for (int j = 0; j < bundle.getJSONArray("topics").length(); j++) {
				topics.put(new JSONObject(bundle.getJSONArray("topics").getJSONObject(j), new String[] { "id", "name", "number_of_questions" }));
			}
			bundles.put(new JSONObject(bundle, new String[] { "id", "name" }).put("topics", topics));
		}
		return new JSONObject(course, new String[] { "id", "name", "desc", "created_ts", "icon_url" }).put("bundles", bundles);
	}

	private static JSONObject courseUsage(User user, JSONObject course) throws JSONException {
		JSONObject result = new JSONObject();
		JSONArray bundles = new JSONArray();
		int[] sums = new int[COUNTS.length];
		int questions = 0;
		for (int i = 0; i < course.getJSONArray("bundles").length(); i++) {
			JSONObject bundle = course.getJSONArray("bundles").getJSONObject(i);
			JSONArray topics = new JSONArray();
			for (int j = 0; j < bundle.getJSONArray("topics").length(); j++) {
				JSONObject topic = bundle.getJSONArray("topics").getJSONObject(j), usage = usage(user, topic);
				for (int k = 0; k < COUNTS.length; k++) {
					sums[k] += usage.getInt(COUNTS[k]);
				}
				questions += topic.getInt("number_of_questions");
				topics.put(new JSONObject().put("id", topic.getString("id")).put("usage", usage));
			}
			bundles.put(new JSONObject(bundle, new String[] { "id", "name" }).put("topics", topics));
		}
		for (int k = 0; k < COUNTS.length; k++) {
			result.put(COUNTS[k], sums[k]);
		}
		return result.put("course", new JSONObject(course, new String[] { "id", "name", "desc", "created_ts", "icon_url", "rate",
				"number_of_users_rated" }).put("number_of_questions", questions).put("number_of_users", buyers(course.getString("id"))))
				.put("bundles", bundles);
	}

	/**
	 * A user's usage of a topic from their commits. An attempt's score counts the questions whose latest answer up to
	 * that session's last one is correct, over all the topic's questions, as the app scores it.
	 */
	private static JSONObject usage(User user, JSONObject topic) throws JSONException {
		Map<String, List<Commit>> answers = new LinkedHashMap<>();
		List<Commit> attempts = new ArrayList<>();
		long time = 0, started = 0;
		for (Commit commit : commits) {
			if (commit.user == user && topic.getString("id").equals(commit.topic)) {
				started = started == 0 ? commit.ts : started;
				time += commit.params.optLong("time") + commit.params.optLong("explanation_time")
						+ commit.params.optLong("review_time") + commit.params.optLong("lesson_time");
				if (commit.action.equals("question_answered")) {
					answers.computeIfAbsent(commit.question, key -> new ArrayList<>()).add(commit);
				} else if (commit.action.equals("topic_attempted")) {
					attempts.add(commit);
				}
			}
		}
		int[] counts = new int[COUNTS.length];
		for (List<Commit> list : answers.values()) {
			counts[0]++;
			counts[1] += list.stream().anyMatch(commit -> commit.correct) ? 1 : 0;
			counts[2] += list.get(0).correct ? 1 : 0;
			counts[3] += list.get(list.size() - 1).correct ? 1 : 0;
		}
		JSONArray sessions = new JSONArray();
		int percents = 0, questions = topic.getInt("number_of_questions");
		for (Commit attempt : attempts) {
			String session = attempt.params.optString("session_key");
			int last = attempt.order, right = 0;
			double seconds = 0;
			for (List<Commit> list : answers.values()) {
				for (Commit commit : list) {
					if (session.equals(commit.params.optString("session_key"))) {
						last = Math.max(last, commit.order);
						seconds += commit.params.optLong("time") + commit.params.optLong("explanation_time");
					}
				}
			}
			for (List<Commit> list : answers.values()) {
				Commit latest = null;
				for (Commit commit : list) {
					latest = commit.order <= last ? commit : latest;
				}
				right += latest != null && latest.correct ? 1 : 0;
			}
			int percent = questions == 0 ? 0 : 100 * right / questions;
			percents += percent;
			sessions.put(new JSONObject().put("session_key", session).put("attempted_ts", attempt.ts)
					.put("correct_percent", percent).put("time", seconds));
		}
		JSONObject result = new JSONObject().put("topic", new JSONObject().put("number_of_questions", questions))
				.put("strength", attempts.isEmpty() ? 0 : percents / attempts.size());
		if (started != 0) {
			result.put("time", time);
		}
		for (int k = 0; k < COUNTS.length; k++) {
			result.put(COUNTS[k], counts[k]);
		}
		return result.put("started_ts", started).put("attempts", sessions);
	}

	/** Community stats of a topic over every user's commits. */
	private static JSONObject topicStats(JSONObject topic) throws JSONException {
		Set<User> players = new LinkedHashSet<>();
		for (Commit commit : commits) {
			if (topic.getString("id").equals(commit.topic) && !commit.action.equals("question_reviewed")
					&& !commit.action.equals("topic_lesson_viewed")) {
				players.add(commit.user);
			}
		}
		int percents = 0, attempts = 0;
		for (User user : players) {
			JSONArray sessions = usage(user, topic).getJSONArray("attempts");
			for (int i = 0; i < sessions.length(); i++, attempts++) {
				percents += sessions.getJSONObject(i).getInt("correct_percent");
			}
		}
		JSONArray questions = new JSONArray();
		for (int i = 0; i < topic.getJSONArray("questions").length(); i++) {
			JSONObject question = topic.getJSONArray("questions").getJSONObject(i);
			Map<User, Commit> latest = new HashMap<>();
			Map<String, Integer> selected = new HashMap<>();
			int answers = 0, correct = 0;
			for (Commit commit : commits) {
				if (commit.action.equals("question_answered") && question.getString("id").equals(commit.question)) {
					latest.put(commit.user, commit);
					answers++;
					for (String choice : commit.answers) {
						selected.merge(choice, 1, Integer::sum);
					}
				}
			}
			for (Commit commit : latest.values()) {
				correct += commit.correct ? 1 : 0;
			}
			int rate = latest.isEmpty() ? 0 : 100 * correct / latest.size();
			JSONArray choices = new JSONArray();
			for (int j = 0; j < question.getJSONArray("choices").length(); j++) {
				String choice = question.getJSONArray("choices").getJSONObject(j).getString("id");
				int times = selected.getOrDefault(choice, 0);
				choices.put(new JSONObject().put("id", choice).put("number_of_times_selected", times)
						.put("percent_in_question", answers == 0 ? 0 : 100 * times / answers));
			}
			questions.put(new JSONObject().put("id", question.getString("id")).put("number_of_users_played", latest.size())
					.put("number_of_users_correct", correct).put("difficulty", rate >= 70 ? "easy" : rate >= 40 ? "medium" : "hard")
					.put("correct_rate", rate).put("choices", choices));
		}
		return new JSONObject().put("id", topic.getString("id")).put("average_correct_percent", attempts == 0 ? 0 : percents / attempts)
				.put("number_of_users", players.size()).put("questions", questions);
	}

	/** Keeps each new commit (a uuid seen before is skipped), with the topic it belongs to and, for an answer, whether it is right. */
	private static void push(User user, JSONArray list) throws JSONException {
		for (int i = 0; i < list.length(); i++) {
			JSONObject json = list.getJSONObject(i);
			if (!uuids.add(json.getString("uuid"))) {
				continue;
			}
			Commit commit = new Commit();
			commit.user = user;
			commit.action = json.getString("action");
			commit.params = json.optJSONObject("params") != null ? json.getJSONObject("params") : new JSONObject();
			commit.question = commit.params.optString("question_id", null);
			commit.topic = commit.params.optString("topic_id", questionTopic.get(commit.question));
			JSONArray ids = commit.params.optJSONArray("answer_ids");
			for (int j = 0; ids != null && j < ids.length(); j++) {
				commit.answers.add(ids.getString(j));
			}
			commit.correct = commit.answers.equals(correctChoices.get(commit.question));
			commit.ts = System.currentTimeMillis() / 1000;
			commit.order = commits.size();
			commits.add(commit);
		}
	}
}
