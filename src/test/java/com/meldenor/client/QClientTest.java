/*
 * Exercises QClient end to end against the API: account calls, course lists with ETags, and commit
 * pushes that feed usage and stats. Before each test, the default client logs out and registers a
 * new guest, so each test starts from its own guest account, which the default QUser reflects. The
 * helpers check that a response is a 200 and decode it into JSON or a list of ids.
 */
package com.meldenor.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.meldenor.client.internal.Client.MeldenorRequestException;
import com.meldenor.client.internal.Client.MeldenorResponse;
import com.meldenor.courses.jobs.Jobs;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** QClient against the API stand-in: each test starts as a newly registered guest. */
@RunWith(RobolectricTestRunner.class)
public class QClientTest extends Jobs {
	private QClient client;
	private QUser user;

	@Before
	public void registerGuest() throws Exception {
		client = QClient.getDefault(app);
		// Logging out first drops any account a previous test left signed in on the default
		// client.
		client.logout();
		client.register(null, null, null, null, true, null, null);
		user = QUser.getDefault(app);
	}

	@Test
	public void guestLogsInByUsernameAndAWrongPasswordBringsTheServersMessage() throws Exception {
		assertTrue(user.isLoggedIn() && user.isGuest());
		String token = user.getAuthToken(), id = user.getServerId();
		client.login(user.getUsername(), user.getPassword());
		// A second login issues a new token but keeps the same server id, which shows it is the
		// account the registration created.
		assertNotEquals(token, user.getAuthToken());
		assertEquals(id, user.getServerId());
		try {
			client.login(user.getUsername(), "wrong");
			fail();
		} catch (MeldenorRequestException e) {
			// The server's own error text reaches errorMessage unchanged.
			assertEquals("Wrong username, email or password", e.errorMessage);
		}
	}

	@Test
	public void anErrorStatusWithoutBodyBringsTheGenericMessage() throws Exception {
		// Port 0 lets the system choose a free port, which is read back through getAddress for the
		// request URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			// A length of -1 sends the 503 with no body at all, which is the case under test.
			x.sendResponseHeaders(503, -1);
			x.close();
		});
		server.start();
		try {
			client.makeRequestSimple("http://127.0.0.1:" + server.getAddress().getPort() + "/v1/stores", null);
			fail();
		} catch (MeldenorRequestException e) {
			assertEquals(503, e.responseCode);
			// With no body to read, the client falls back to the err_request string.
			assertEquals(app.getString(R.string.err_request), e.errorMessage);
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void updateChangesTheUserAndItsStoreTitle() throws Exception {
		assertEquals("United States", user.getStoreCountryTitle());
		client.updateUser("ann@example.com", null, "secret", "Ann", "DE");
		assertEquals("Ann", user.getName());
		assertEquals("Deutschland", user.getStoreCountryTitle());
		// Logging in with the new email and password shows the update changed the server's
		// credentials, not only local fields.
		client.login("ann@example.com", "secret");
		assertEquals("ann@example.com", user.getEmail());
	}

	@Test
	public void courseListsAndARepeatedEtag() throws Exception {
		MeldenorResponse top = client.getCoursesTop(null, false);
		assertEquals(3, ids(top).size());
		// Sending back the first response's ETag gets a 304, because the list has not changed
		// since.
		assertEquals(304, client.getCoursesTop(top.getEtag(), false).getResponseCode());
		assertEquals(Arrays.asList("c3", "c2", "c1"), ids(client.getCoursesNew(null, false)));
		assertEquals(Arrays.asList(), ids(client.getCoursesPurchased(null, false)));
		// Fetching c3's content with the third argument true is what moves it into the purchased
		// list checked next.
		client.getCourseContent("c3", null, true, false);
		assertEquals(Arrays.asList("c3"), ids(client.getCoursesPurchased(null, false)));
	}

	@Test
	public void pushedCommitsChangeUsageAndStats() throws Exception {
		JSONObject course = json(client.getCourseContent("c2", null, true, false));
		String topicId = course.getJSONArray("bundles").getJSONObject(0).getJSONArray("topics").getJSONObject(0).getString("id");
		MeldenorResponse usage = client.getCourseUsage("c2", null, false);
		assertEquals(0, json(usage).getInt("questions_answered_count"));
		JSONArray questions = json(client.getTopicContent(topicId, null, true, false)).getJSONArray("questions");
		MeldenorResponse stats = client.getTopicStats(topicId, null, false);
		assertEquals(0, json(stats).getInt("number_of_users"));

		// Three commits in session s1: answers to the topic's first two questions, picking choice
		// 0 and choice 1, and one topic_attempted.
		String commits = new JSONObject().put("commits", new JSONArray().put(answer("a1", questions.getJSONObject(0), 0))
				.put(answer("a2", questions.getJSONObject(1), 1)).put(new JSONObject().put("uuid", "a3").put("action", "topic_attempted")
						.put("params", new JSONObject().put("topic_id", topicId).put("session_key", "s1")))).toString();
		client.pushCommits(commits);
		// The second push repeats the same uuids, so the counts below stay at 2 answered instead
		// of 4.
		client.pushCommits(commits);

		// Passing the old ETag still yields a 200, which json() asserts, because the usage has
		// changed since that ETag.
		JSONObject after = json(client.getCourseUsage("c2", usage.getEtag(), false));
		assertEquals(2, after.getInt("questions_answered_count"));
		assertEquals(1, after.getInt("questions_correct_count"));
		JSONArray attempts = after.getJSONArray("bundles").getJSONObject(0).getJSONArray("topics").getJSONObject(0)
				.getJSONObject("usage").getJSONArray("attempts");
		assertEquals(1, attempts.length());
		// One correct answer out of two gives 50 for the single attempt that session s1 forms.
		assertEquals(50, attempts.getJSONObject(0).getInt("correct_percent"));
		JSONObject topicStats = json(client.getTopicStats(topicId, stats.getEtag(), false));
		assertEquals(1, topicStats.getInt("number_of_users"));
		// The guest is now the topic's only user, so its 50 percent is also the average.
		assertEquals(50, topicStats.getInt("average_correct_percent"));
	}

	/**
	 * Builds a question_answered commit in session s1 that answers with the id of the question's
	 * choice at index choice.
	 */
	private static JSONObject answer(String uuid, JSONObject question, int choice) throws JSONException {
		return new JSONObject().put("uuid", uuid).put("action", "question_answered").put("params", new JSONObject()
				.put("question_id", question.getString("id")).put("session_key", "s1").put("time", 5).put("explanation_time", 1)
				.put("answer_ids", new JSONArray().put(question.getJSONArray("choices").getJSONObject(choice).getString("id"))));
	}

	private static JSONObject json(MeldenorResponse response) throws JSONException {
		// Fails the test on anything but a 200 before parsing, so a 304 or an error body never
		// reaches the JSON parser.
		assertEquals(200, response.getResponseCode());
		return new JSONObject(response.getResponseData());
	}

	private static List<String> ids(MeldenorResponse response) throws JSONException {
		// Collects the id of each element of the top-level array, in the server's order; an empty
		// array gives an empty list.
		JSONArray array = new JSONArray(response.getResponseData());
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) {
			ids.add(array.getJSONObject(i).getString("id"));
		}
		return ids;
	}
}
