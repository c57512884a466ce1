/*
 * A one-field holder: the constructor sets the layout reference once, and because the field is
 * final it cannot be swapped afterwards.
 */
package com.tencent.tmgp.padc;

import android.widget.FrameLayout;

/**
 * Holds the activity's frame layout, where the web views the engine opens are placed.
 */
public class Cocos2dxWebViewHelper {
	private final FrameLayout mLayout;

	public Cocos2dxWebViewHelper(FrameLayout layout) {
		mLayout = layout;
	}
}
