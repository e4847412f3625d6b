/*
 * Runs the whole ToolActivity call sequence once on one activity and prints each result instead of
 * asserting, with inputs taken from system properties. Launch, download and installer lookup reuse
 * the helpers of the two test classes. Order matters: each shadow value is set just before the
 * call that reads it, and each installer lookup consumes the intent it prints.
 */
package com.ml.paw.tools;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.Signature;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as Android does, then makes the calls that the game's scripts make, with the -D values
 * that README.md gives. Robolectric has no device: the device id, the signing certificate and the
 * finished download are played here.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

	@Test
	public void run() throws IOException {
		CustomActivity activity = CustomActivityTest.launch();
		// Entry 0 is the first message logged under the Unity tag, written during launch.
		System.out.println("launched " + activity.getLocalClassName() + ", log: " + ShadowLog.getLogsForTag("Unity").get(0).msg);

		// An unset -D value makes System.getProperty return null, which is passed on as is.
		ToolActivity.copyToClipboard(activity, System.getProperty("text"));
		System.out.println("clipboard: " + ToolActivity.getTextToClipboard(activity));

		shadowOf(activity.getSystemService(TelephonyManager.class)).setDeviceId(System.getProperty("deviceId"));
		System.out.println("device id: " + ToolActivity.GetIEMI(activity));

		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
				new Signature[] {new Signature(System.getProperty("certificate"))};
		System.out.println("signature: " + ToolActivity.GetPackageSignMD5(activity));

		File apk = ToolActivityTest.finishDownload(activity, System.getProperty("url"), System.getProperty("title"),
				System.getProperty("dir"), DownloadManager.STATUS_SUCCESSFUL);
		// The request is read back so the printout shows the Uri and title as the download manager
		// received them.
		DownloadManager.Request request = shadowOf(activity.getSystemService(DownloadManager.class)).getRequest(ToolActivity.sDownId);
		System.out.println("download: " + shadowOf(request).getUri() + " \"" + shadowOf(request).getTitle() + "\" to " + apk);
		// getNextStartedActivity removes the intent it returns, so the later lookup sees only what
		// installAPK1 starts.
		System.out.println("installer after download: " + installer(activity));

		ToolActivity.installAPK1(activity, System.getProperty("apk"));
		System.out.println("installer for " + System.getProperty("apk") + ": " + installer(activity));
	}

	private static String installer(CustomActivity activity) {
		Intent install = shadowOf(activity).getNextStartedActivity();
		// Null means no activity was started; it is printed as text rather than failing the run.
		return install == null ? "none started" : install.getAction() + " " + install.getData() + " " + install.getType();
	}
}
