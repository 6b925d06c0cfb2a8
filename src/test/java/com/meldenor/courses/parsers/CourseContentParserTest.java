package com.meldenor.courses.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.meldenor.courses.providers.CoursesProvider;
import com.meldenor.courses.jobs.Jobs;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CourseContentParserTest extends Jobs {

	@Test
	public void storesTopicsUnderTheirStoredModule() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		JSONObject json = new JSONObject("{id:'c1', name:'Maths', desc:'', created_ts:1, icon_url:'',"
				+ " bundles:[{id:'m1', name:'Algebra', topics:[{id:'t1', name:'Fractions', number_of_questions:4}]}]}");

		new CourseContentParser(3, "etag").parseAndStore(context, json);

		// The topics query joins each topic to its module, so the row shows only if the module
		// server id was turned into the module's local id.
		Cursor c = context.getContentResolver().query(CoursesProvider.uriCourseTopics(context, 3),
				new String[] { "topics_title", "modules_title" }, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("Fractions", c.getString(0));
		assertEquals("Algebra", c.getString(1));
		assertEquals(1, c.getCount());
		c.close();
	}
}
