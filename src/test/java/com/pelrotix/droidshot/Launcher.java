package com.pelrotix.droidshot;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.Surface;
import android.view.SurfaceHolder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Proxy;

/**
 * Starts DroidShot from the launcher intent and plays the host's part that Robolectric leaves
 * out: it never creates the preview surface, so the callbacks are called here with a holder that
 * reports a surface being created.
 */
final class Launcher {

	static ActivityController<DroidShot> start() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.pelrotix.droidshot");
		ActivityController<DroidShot> controller =
				Robolectric.buildActivity(DroidShot.class, launch).setup();
		createSurface(controller.get());
		return controller;
	}

	static void createSurface(DroidShot activity) {
		Surface surface = new Surface();
		SurfaceHolder real = ((VideoPreview) activity.findViewById(R.id.preview)).getHolder();
		SurfaceHolder creating = (SurfaceHolder) Proxy.newProxyInstance(
				SurfaceHolder.class.getClassLoader(), new Class<?>[] {SurfaceHolder.class},
				(proxy, method, args) -> method.getName().equals("isCreating") ? Boolean.TRUE
						: method.getName().equals("getSurface") ? surface : method.invoke(real, args));
		activity.surfaceCreated(creating);
		activity.surfaceChanged(creating, PixelFormat.RGBA_8888, 800, 480);
	}
}
