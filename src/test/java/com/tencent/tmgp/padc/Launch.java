/*
 * Prints, after start-up, each child of the content frame with its class and visibility code, then
 * the pay instance and the download folder. It asserts nothing, so it fails only if start-up
 * throws.
 */
package com.tencent.tmgp.padc;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs AppActivity as Android would and prints what came up. Run it with
 * {@code mvn -q test -Dtest=Launch}.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void launch() {
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		ViewGroup frame = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		System.out.println("AppActivity started: " + activity.getPackageName());
		for (int i = 0; i < frame.getChildCount(); i++) {
			// Visibility prints as Android's number: 0 is visible, 4 invisible and 8 gone.
			System.out.println("  view " + i + ": " + frame.getChildAt(i).getClass().getName()
					+ " visibility " + frame.getChildAt(i).getVisibility());
		}
		System.out.println("  pay service instance: " + AppActivity.getMsdkPayInstance());
		System.out.println("  download folder: " + activity.getMountSD());
	}
}
