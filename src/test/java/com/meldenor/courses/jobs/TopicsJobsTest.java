package com.meldenor.courses.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import host.Device;

import com.actionbarsherlock.widget.SearchView;

import com.meldenor.courses.R;
import com.meldenor.courses.db.Session;
import com.meldenor.courses.ui.topics.TopicsActivity;
import com.meldenor.courses.views.TopicGraphView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** D. My courses / topics. */
@RunWith(RobolectricTestRunner.class)
public class TopicsJobsTest extends Jobs {
	private TopicsActivity screen;

	/** The topics screen of a guest who installed these courses, the first one current. */
	private void open(String... installed) throws Exception {
		guestWith(installed);
		user.setCurrentCourseId(app, course(installed[0]));
		screen = Robolectric.buildActivity(TopicsActivity.class).setup().get();
		Device.runServices(app);
	}

	private ListView list(String fragment) {
		return (ListView) screen.getSupportFragmentManager().findFragmentByTag(TopicsActivity.class.getName() + fragment).getView().findViewById(R.id.list_V);
	}

	private void tap(ListView list, int position) throws Exception {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		Device.settle();
	}

	/** Long-presses a course in the drawer and taps an item of the action mode it starts. */
	private void pressAndChoose(int position, int item) throws Exception {
		ListView drawer = list(".FRAGMENT_DRAWER");
		drawer.getOnItemLongClickListener().onItemLongClick(drawer, drawer.getChildAt(position), position, drawer.getAdapter().getItemId(position));
		Device.settle();
		screen.findViewById(item).performClick();
		Device.settle();
	}

	private void closeActionMode() throws Exception {
		screen.findViewById(screen.getResources().getIdentifier("action_mode_close_button", "id", "android")).performClick();
		Device.settle();
	}

	private static SearchView search(View view) {
		if (view instanceof SearchView) return (SearchView) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			SearchView found = search(((ViewGroup) view).getChildAt(i));
			if (found != null) return found;
		}
		return null;
	}

	/** J20: the topics show under their modules; a module folds; a topic opens. */
	@Test
	public void browseTopics() throws Exception {
		open("Shapes and Angles");
		ListView topics = list(".FRAGMENT_TOPICS");
		assertEquals(Arrays.asList("Shapes", "Polygons", "Circles", "Angles", "Kinds of angle"), rows(topics, R.id.title_TV));
		tap(topics, 0);
		assertEquals(Arrays.asList("Shapes", "Angles", "Kinds of angle"), rows(topics, R.id.title_TV));
		tap(topics, 2);
		assertEquals("TopicActivity", nextScreen());
	}

	/** J21: typing in search keeps the topics whose title holds the text. */
	@Test
	public void filterTopics() throws Exception {
		open("Shapes and Angles");
		screen.findViewById(R.id.menu_search).performClick();
		Device.settle();
		search(screen.getWindow().getDecorView()).setQuery("CIRC", false);
		Device.settle();
		assertEquals(Arrays.asList("Shapes", "Circles"), rows(list(".FRAGMENT_TOPICS"), R.id.title_TV));
	}

	/** J22: tapping another course in the drawer makes it current and shows its topics. */
	@Test
	public void switchCourseInTheDrawer() throws Exception {
		open("Shapes and Angles", "Colour Basics");
		ListView drawer = list(".FRAGMENT_DRAWER");
		assertEquals(Arrays.asList("Colour Basics", "Shapes and Angles"), rows(drawer, R.id.title_TV));
		tap(drawer, 0);
		assertEquals(course("Colour Basics"), user.getCurrentCourseId());
		assertEquals(Arrays.asList("Colours", "Primary colours"), rows(list(".FRAGMENT_TOPICS"), R.id.title_TV));
	}

	/** J23: Remove then Undo all keeps the course; Remove alone uninstalls it when the mode ends. */
	@Test
	public void removeAndUndoInTheDrawer() throws Exception {
		open("Shapes and Angles", "Colour Basics");
		pressAndChoose(0, R.id.menu_remove);
		screen.findViewById(R.id.menu_undo_all).performClick();
		Device.settle();
		assertNull(shadowOf(app).getNextStartedService());

		pressAndChoose(0, R.id.menu_remove);
		closeActionMode();
		Device.runServices(app);
		assertEquals(Arrays.asList("Shapes and Angles"), rows(list(".FRAGMENT_DRAWER"), R.id.title_TV));
	}

	/** J24: the drawer's last row opens the store. */
	@Test
	public void goToTheStoreFromTheDrawer() throws Exception {
		open("Shapes and Angles");
		tap(list(".FRAGMENT_DRAWER"), 1);
		assertEquals("StoreActivity", nextScreen());
	}

	/** J25: the drawer's profile row reads MY PROFILE for a guest and opens the profile. */
	@Test
	public void openTheProfileFromTheDrawer() throws Exception {
		open("Shapes and Angles");
		TextView profile = (TextView) screen.findViewById(R.id.drawerProfile_V).findViewById(R.id.title_TV);
		assertEquals("MY PROFILE", profile.getText().toString());
		screen.findViewById(R.id.drawerProfile_V).performClick();
		assertEquals("ProfileActivity", nextScreen());
	}

	/** J25: a signed-in user's profile row shows the name alone. */
	@Test
	public void theDrawerShowsASignedInUsersName() throws Exception {
		signUp("ann@example.com");
		screen = Robolectric.buildActivity(TopicsActivity.class).setup().get();
		Device.runServices(app);
		ViewGroup row = (ViewGroup) screen.findViewById(R.id.drawerProfile_V);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < row.getChildCount(); i++) {
			if (row.getChildAt(i).getVisibility() == View.VISIBLE) shown.add(((TextView) row.getChildAt(i)).getText().toString());
		}
		assertEquals(Arrays.asList("ANN"), shown);
	}

	/** A topic's graph takes the worst score and the time to the best from the attempts up to the best, of a second each. */
	@Test
	public void theTopicGraphLabelsTheAttemptsUpToTheBest() throws Exception {
		Object[][] runs = {
				{ new int[] { 50, 30, 80 }, Arrays.asList("80%", "30%", "00:03", "3 attempts") },
				{ new int[] { 50, 80, 30 }, Arrays.asList("80%", "50%", "00:02", "00:03", "2 attempts") } };
		for (Object[] run : runs) {
			List<Session> sessions = new ArrayList<Session>();
			for (int percent : (int[]) run[0]) sessions.add(new Session(sessions.size(), 0, percent, 1000, 0));
			TopicGraphView graph = new TopicGraphView(app);
			graph.bind(sessions);
			graph.measure(MeasureSpec.makeMeasureSpec(600, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			graph.layout(0, 0, graph.getMeasuredWidth(), graph.getMeasuredHeight());
			final List<String> labels = new ArrayList<String>();
			graph.draw(new Canvas(Bitmap.createBitmap(600, graph.getMeasuredHeight(), Bitmap.Config.ARGB_8888)) {
				@Override
				public void drawTextOnPath(String text, Path path, float hOffset, float vOffset, Paint paint) {
					labels.add(text);
				}
			});
			assertEquals(run[1], labels);
		}
	}
}
