/*
 * Exercises ToolActivity's static helpers against a launched CustomActivity: clipboard text,
 * device id, package signature, and the download-then-install flow. Robolectric shadows play the
 * device's part. finishDownload starts a download through ToolActivity, writes the file the
 * download manager would write, sets the status and sends the completion broadcast; the test then
 * takes the next started activity. assertInstallerOpens checks that intent by reading the bytes
 * behind its Uri. finishDownload is static so UnityHostExample can reuse it.
 */
package com.ml.paw.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ToolActivityTest {

	private CustomActivity activity;

	@Before
	public void launch() {
		activity = CustomActivityTest.launch();
	}

	@Test
	public void clipboardGivesBackCopiedPlainTextOnly() {
		// With nothing copied yet, the helper is expected to give back the empty string, not null.
		assertEquals("", ToolActivity.getTextToClipboard(activity));

		ToolActivity.copyToClipboard(activity, "invite 42");
		assertEquals("invite 42", ToolActivity.getTextToClipboard(activity));

		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		// A raw-Uri clip carries no plain text, so the helper must give back "" here too.
		clipboard.setPrimaryClip(ClipData.newRawUri("link", Uri.parse("http://localhost/x")));
		assertEquals("", ToolActivity.getTextToClipboard(activity));
	}

	@Test
	public void deviceIdComesFromTelephonyManager() {
		// The id is set on the shadow before the call; GetIEMI is expected to pass it through
		// unchanged.
		shadowOf(activity.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
		assertEquals("860000000000001", ToolActivity.GetIEMI(activity));
	}

	@Test
	public void signatureIsTheFirstCertificateOrEmptyForAMissingPackage() {
		// Two signatures are installed and the expected result is the first one's own text, so
		// later entries play no part.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
				new Signature[] {new Signature("3082a1f0"), new Signature("0b0c")};
		assertEquals("3082a1f0", ToolActivity.GetPackageSignMD5(activity));

		// The wrapper keeps the activity's services but reports a package the package manager does
		// not know, so the lookup fails and the helper is expected to return "" rather than throw.
		Context other = new ContextWrapper(activity) {
			@Override
			public String getPackageName() {
				return "com.example.missing";
			}
		};
		assertEquals("", ToolActivity.GetPackageSignMD5(other));
	}

	@Test
	public void finishedDownloadIsInstalled() throws IOException {
		File apk = finishDownload(DownloadManager.STATUS_SUCCESSFUL);

		Intent install = shadowOf(activity).getNextStartedActivity();
		assertInstallerOpens(install, apk);
		// The install Uri must come from the app's file provider authority.
		assertEquals("com.ml.paw.fileProvider", install.getData().getAuthority());

		// the next update finds the previous paw.apk still in the folder
		apk = finishDownload(DownloadManager.STATUS_SUCCESSFUL);
		assertInstallerOpens(shadowOf(activity).getNextStartedActivity(), apk);
	}

	@Test
	public void failedDownloadStartsNoInstaller() throws IOException {
		finishDownload(DownloadManager.STATUS_FAILED);
		// A failed status must start nothing, so no next started activity is left.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void installApk1OpensTheGivenFile() throws IOException {
		File apk = new File(activity.getExternalFilesDir(null), "update.apk");
		write(apk, "given apk");

		ToolActivity.installAPK1(activity, apk.getPath());

		assertInstallerOpens(shadowOf(activity).getNextStartedActivity(), apk);
	}

	private File finishDownload(int status) throws IOException {
		return finishDownload(activity, "http://localhost/update/paw.apk", "Paw update", Environment.DIRECTORY_DOWNLOADS, status);
	}

	/** Starts the download, then plays the device's part: the file at the request's destination, the status and the broadcast. */
	static File finishDownload(CustomActivity activity, String url, String title, String dir, int status) throws IOException {
		ToolActivity.StartDownLoad(activity, url, title, dir);
		ShadowDownloadManager downloads = shadowOf(activity.getSystemService(DownloadManager.class));
		// sDownId is the id ToolActivity kept from the enqueue, so this finds the request the
		// helper built.
		DownloadManager.Request request = downloads.getRequest(ToolActivity.sDownId);
		File apk = new File(shadowOf(request).getDestination().getPath());
		if (apk.exists()) { // the download manager keeps a file that is there and saves beside it
			apk = new File(apk.getParent(), "paw-1.apk");
		}
		// The content includes the download id, so each run's file differs and the second install
		// check cannot pass on a stale paw.apk.
		write(apk, "downloaded apk " + ToolActivity.sDownId);
		shadowOf(request).setStatus(status);
		activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		// The completion broadcast is delivered on the main looper; idling it runs the receiver
		// before the caller looks for a started activity.
		ShadowLooper.idleMainLooper();
		return apk;
	}

	private void assertInstallerOpens(Intent install, File apk) throws IOException {
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// Reading through the content resolver checks that the provider maps the Uri back to this
		// exact file.
		try (InputStream in = activity.getContentResolver().openInputStream(install.getData())) {
			assertEquals(new String(Files.readAllBytes(apk.toPath())), new String(in.readAllBytes()));
		}
	}

	private static void write(File file, String text) throws IOException {
		// Creates the folders first, so writing under a fresh external files directory does not
		// fail.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(text.getBytes());
		}
	}
}
