/*
 * Extends the Unity player activity: it logs once when created and handles activity results
 * itself. Only the gallery request code is matched in the switch; results for any other request
 * code are left untouched.
 */
package com.ml.paw.tools;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.utils.Log;
import com.unity3d.player.UnityPlayerActivity;

public class CustomActivity extends UnityPlayerActivity {
	
	/**
	 * Request codes that tell camera, gallery and crop results apart in onActivityResult.
	 */
	private static final int PHOTO_REQUEST_CAREMA = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 结果
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("Unity", "FuckUnity!");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		
		case PHOTO_REQUEST_GALLERY:
			if (data != null) {
				data.getData();
			}
			break;
		}
		
	}
}
