/*
 * Covers the activity's start-up, intent handling and shutdown, seen through the static fields the
 * SDK classes record, and its conversion of text to UCS-2. Each test builds a fresh activity with
 * Robolectric's setup().
 */
package com.tencent.tmgp.padc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.msdk.api.WGPlatform;
import com.tencent.unipay.plugsdk.UnipayPlugAPI;

import java.io.File;
import java.lang.reflect.Field;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

	@Test
	public void startLaysOutViewsAndStartsServices() throws Exception {
		ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
		AppActivity activity = controller.get();

		// The content view's first child is the frame layout the engine activity builds; its child
		// 0 is the GL view, and child 1 starts hidden.
		ViewGroup frame = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(frame.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
		assertEquals(View.INVISIBLE, frame.getChildAt(1).getVisibility());
		assertSame(activity, WGPlatform.activity);
		assertEquals("YOUR_OFFER_ID", WGPlatform.baseInfo.offerId);
		assertTrue(UnipayPlugAPI.bound);
		// Start-up must create padc/layout under external storage as a folder, not a plain file.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "padc/layout").isDirectory());
		// This reads the private downloader field by name, so renaming pBgDlMan breaks the test;
		// its thread must already be running after setup().
		Field downloader = AppActivity.class.getDeclaredField("pBgDlMan");
		downloader.setAccessible(true);
		assertTrue(((Thread) downloader.get(activity)).isAlive());

		Intent intent = new Intent(Intent.ACTION_VIEW);
		// A new intent must reach the platform's callback handler as the very same object.
		controller.newIntent(intent);
		assertSame(intent, WGPlatform.lastIntent);

		// Stopping unbinds the pay service; destroy() comes only after the bound flag has been
		// checked.
		controller.pause().stop();
		assertFalse(UnipayPlugAPI.bound);
		controller.destroy();
	}

	@Test
	public void izUtf8GetUcs2CodeReplacesCodePointsAboveUcs2() {
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

		// Each surrogate pair is one code point above U+FFFF and becomes a single U+25A0, so six
		// chars in give four out.
		assertEquals("a\u25A0b\u25A0", activity.izUtf8GetUcs2Code("a\uD83D\uDE00b\uD83D\uDE01"));
		// A lone surrogate is below U+10000 and is copied as it is.
		assertEquals("\uD800x", activity.izUtf8GetUcs2Code("\uD800x"));
	}
}
