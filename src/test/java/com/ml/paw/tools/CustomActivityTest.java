/*
 * Robolectric tests that start the app through its launcher intent and check what CustomActivity
 * logs on start and which activity results it reads. The launch helper is shared: the other test
 * classes get their activity from it.
 */
package com.ml.paw.tools;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CustomActivityTest {

	/**
	 * Resolving the package's launch intent makes every caller fail early if the manifest's
	 * launcher is any class other than CustomActivity; setup() then takes the activity through
	 * create, start and resume before it is returned.
	 */
	static CustomActivity launch() {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(CustomActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(CustomActivity.class, intent).setup().get();
	}

	@Test
	public void launchStartsCustomActivityAndLogs() {
		launch();
		assertEquals("FuckUnity!", ShadowLog.getLogsForTag("Unity").get(0).msg);
	}

	@Test
	public void galleryResultReadsThePickedImageOnly() {
		CustomActivity activity = launch();
		final List<Uri> read = new ArrayList<>();
		// The subclass records each getData() call, so the final assertion can tell which results
		// the activity actually looked into.
		Intent data = new Intent() {
			@Override
			public Uri getData() {
				read.add(super.getData());
				return super.getData();
			}
		};
		Uri picked = Uri.parse("content://media/external/images/media/7");
		data.setData(picked);

		// Only this first call should read the data: the same request code with null data and
		// request code 1 both leave the list untouched, so it ends with exactly the one picked
		// Uri.
		activity.onActivityResult(2, Activity.RESULT_OK, data);
		activity.onActivityResult(2, Activity.RESULT_OK, null);
		activity.onActivityResult(1, Activity.RESULT_OK, data);

		assertEquals(Collections.singletonList(picked), read);
	}
}
