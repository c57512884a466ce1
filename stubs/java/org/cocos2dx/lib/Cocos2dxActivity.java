/*
 * Stand-in for the game engine's Java activity, which is not part of this project. It keeps the
 * running activity as the engine context, loads the engine's native library, and puts the
 * view from onCreateView() into a frame layout that becomes the content view.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
	private static Context sContext;
	protected FrameLayout mFrameLayout;

	public static Context getContext() {
		return sContext;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
		// The name is fixed here; cocos2d-x reads it from the manifest's android.app.lib_name
		// meta-data.
		System.loadLibrary("cocos2dcpp");
		mFrameLayout = new FrameLayout(this);
		mFrameLayout.addView(onCreateView());
		setContentView(mFrameLayout);
	}

	public Cocos2dxGLSurfaceView onCreateView() {
		return new Cocos2dxGLSurfaceView(this);
	}
}
