/*
 * Stand-in for the sign-in SDK's platform entry point, which is not part of this project. It
 * signs nobody in; it keeps what the activity hands it and nothing more.
 */
package com.tencent.msdk.api;

import android.app.Activity;
import android.content.Intent;

public class WGPlatform {
	public static Activity activity;
	public static MsdkBaseInfo baseInfo;
	public static Intent lastIntent;

	public static void Initialized(Activity act, MsdkBaseInfo info) {
		activity = act;
		baseInfo = info;
	}

	public static void handleCallback(Intent intent) {
		lastIntent = intent;
	}

	public static void onPause() {
	}

	public static void onResume() {
	}

	public static void onDestory(Activity act) {
	}
}
