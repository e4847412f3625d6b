/*
 * Static helpers callable with any Context: plain-text clipboard read and write, the device id,
 * the package's first signature, and a download-then-install flow for an APK. StartDownLoad stores
 * the directory, the DownloadManager and the enqueued id in static fields, then registers the
 * shared receiver. When any download finishes, the receiver calls CheckStatus, which looks up that
 * stored id and, on success, launches the installer through installAPK. StartDownLoad must run
 * before the receiver fires, because CheckStatus reads sDownMgr. A second download overwrites the
 * stored id, so only the latest one is tracked.
 */
package com.ml.paw.tools;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;

public class ToolActivity{

	public static void copyToClipboard(Context activity, String strText) {
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clip holds a single plain-text item labelled "text", which replaces whatever was on
		// the clipboard.
		ClipData clip = ClipData.newPlainText("text", strText);
		clipboard.setPrimaryClip(clip);
	}

	/**
	 * Returns "" when there is no clipboard service, no primary clip, a clip that is not plain
	 * text, or a first item without text.
	 */
	public static String getTextToClipboard(Context activity) {
		String strResult = "";

		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		if (clipboard != null && clipboard.hasPrimaryClip()) {

			ClipDescription desc = clipboard.getPrimaryClipDescription();
			if (desc.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {

				ClipData clip = clipboard.getPrimaryClip(); // 如果多次复制，这里取最后一次复制的值

				// Only the first item of the clip is read.
				ClipData.Item item = clip.getItemAt(0);
				CharSequence text = item.getText();
				if (text != null) {
					strResult = text.toString();
				}
			}
		}

		return strResult;
	}
	
	/**
	 * 获取手机IEMI
	 */
	public static String GetIEMI(Context activity) {
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // Needs the READ_PHONE_STATE permission, and can return null on devices without telephony.
        return tm.getDeviceId();
	}
	
	/**
	 * 获取包的第一个签名的字符串形式
	 */
	public static String GetPackageSignMD5(Context activity){
		PackageInfo pi = null;
		String signMd5 = "";
		try {
			pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
			Signature[] sign = pi.signatures;
			signMd5 =sign[0].toCharsString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return signMd5;
	}
	
	/**
	 * Set by StartDownLoad and read later by installAPK to rebuild the file path.
	 */
	static String saveingPath;
	
	/**
	 * Id of the latest enqueued download, used by CheckStatus to filter the query.
	 */
	static long sDownId;
	
	static DownloadManager sDownMgr;
	static final String APK_TYPE="application/vnd.android.package-archive";

	public static void StartDownLoad(Context activity,String url,String show,String dir)
	{
		saveingPath=dir;
		// 获取下载管理器
		sDownMgr=(DownloadManager)activity.getSystemService(Context.DOWNLOAD_SERVICE);
		Uri uri=Uri.parse(url);
		DownloadManager.Request req = new DownloadManager.Request(uri);
		MimeTypeMap mp = MimeTypeMap.getSingleton();
		// For ".../game.apk" the extension is "apk", which maps to the APK MIME type; an unknown
		// extension gives a null type.
		String ext=MimeTypeMap.getFileExtensionFromUrl(url);
		String minetype=mp.getMimeTypeFromExtension(ext);
		
		req.setMimeType(minetype);
		
		req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		// The file is always named paw.apk inside the public directory named by dir, whatever the
		// URL's file name.
		req.setDestinationInExternalPublicDir(saveingPath, "paw.apk");
		new File(Environment.getExternalStoragePublicDirectory(saveingPath), "paw.apk").delete();// an old paw.apk would make the download manager save under another name
		req.setTitle(show);
		req.setVisibleInDownloadsUi(true);
		sDownId=sDownMgr.enqueue(req);//添加一个下载任务 
		// Registered on every call; it is unregistered only after an install attempt or a failed
		// download.
		activity.registerReceiver(receiver, new IntentFilter(
	                DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		
	}
	
	/**
	 * Fires for every completed download in the system, so CheckStatus filters by sDownId.
	 */
	static BroadcastReceiver receiver= new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("Unity","RecvState!");
			CheckStatus(context);
		}
	}; 
	
	static void CheckStatus(Context context) {
		  DownloadManager.Query q = new DownloadManager.Query();
		  q.setFilterById(sDownId);
		  Cursor cursor=sDownMgr.query(q);
		  // An empty cursor, for example after the download was removed, does nothing and leaves
		  // the receiver registered.
		  if (cursor.moveToFirst()) { 
			  int status=cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
		    switch (status) { 
		    // Paused, pending and running states take no action and keep the receiver waiting.
		    case DownloadManager.STATUS_PAUSED: 
		    break; 
		    case DownloadManager.STATUS_PENDING: 
		    break; 
		    case DownloadManager.STATUS_RUNNING: 
		    break; 
		    case DownloadManager.STATUS_SUCCESSFUL: 
		    // 完成 
		    installAPK(context);
		    break; 
		    case DownloadManager.STATUS_FAILED: 
		    context.unregisterReceiver(receiver);
		    break; 
		    } 
		  } 
		  // Closed on every path once the status has been handled.
		  cursor.close();
		
	}
	
	static void installAPK(Context context ) {
        // For dir "Download" this is the public Download directory plus "/paw.apk", the same place
        // StartDownLoad chose.
        String apkFilePath = Environment.getExternalStoragePublicDirectory(saveingPath) + "/paw.apk";
        Intent install = new Intent( Intent.ACTION_VIEW );
        install.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        try {
            File file = new File( apkFilePath );
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String authority = "com.ml.paw.fileProvider";
                uri = FileProvider.getUriForFile(context, authority, file);
                install.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile( file );
            }
            Log.d("unity","apk file path"+file.getAbsolutePath());
            Log.d("unity","uri file path"+uri.getPath());
            install.setDataAndType(uri, APK_TYPE);
            context.startActivity( install );
        }
        catch( Exception e ) {
            e.printStackTrace();
        }
        // Runs even when building or starting the install intent threw, so the receiver stops
        // listening after one attempt.
        context.unregisterReceiver(receiver);
    }
	
	/**
	 * Same launch as installAPK, but for a caller-given path; it does not touch the receiver or
	 * the stored download state.
	 */
	public static void installAPK1(Context context,String apkFilePath) {
        Intent install = new Intent( Intent.ACTION_VIEW );
        install.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        try {
            File file = new File( apkFilePath );
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String authority = "com.ml.paw.fileProvider";
                uri = FileProvider.getUriForFile(context, authority, file);
                install.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile( file );
            }
            Log.d("unity","apk file path"+file.getAbsolutePath());
            Log.d("unity","uri file path"+uri.getPath());
            install.setDataAndType(uri, APK_TYPE);
            context.startActivity( install );
        }
        catch( Exception e ) {
            e.printStackTrace();
        }
	}
	
}
