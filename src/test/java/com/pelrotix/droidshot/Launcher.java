package com.pelrotix.droidshot;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Surface;
import android.view.SurfaceHolder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;

/**
 * Starts DroidShot from the launcher intent and plays the host's part that Robolectric leaves
 * out: it never creates the preview surface, so the callbacks are called here with a holder that
 * reports a surface being created.
 */
final class Launcher {

	static final int PHOTO_COLOUR = Color.rgb(0, 160, 0);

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

	/** Loads the camera with an 800x600 photo of PHOTO_COLOUR. */
	static void loadPhoto() {
		Bitmap photo = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		photo.eraseColor(PHOTO_COLOUR);
		ShadowPictureCamera.load(photo);
	}

	/** Presses fire and returns the intent that opens the photo screen. */
	static Intent fire(DroidShot activity) {
		activity.findViewById(R.id.shutter_button).performClick();
		return shadowOf(activity).getNextStartedActivityForResult().intent;
	}

	/** Presses fire and decodes the photo that the photo screen is opened with. */
	static Bitmap shoot(DroidShot activity) {
		return decode(activity.getFileStreamPath(fire(activity).getStringExtra("fileName")));
	}

	static Bitmap decode(File file) {
		try (InputStream in = new FileInputStream(file)) {
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Names what a pixel of a shot shows, by the colours of the test photo and the art. */
	static String kind(int pixel) {
		int r = Color.red(pixel), g = Color.green(pixel), b = Color.blue(pixel);
		if (g > 120 && r < 60 && b < 60) return "photo";
		if (r > 120 && g < 60 && b < 60) return "blood";
		if (r < 80 && g < 80 && b < 80) return "plain";
		if (r > 120 && g > 180 && b > 200) return "glass";
		if (r > 200 && g > 160 && b < 60) return "bar";
		return "other";
	}

	/** Counts the pixels of one kind. */
	static int area(Bitmap shot, String kind) {
		int count = 0;
		for (int y = 0; y < shot.getHeight(); y++) {
			for (int x = 0; x < shot.getWidth(); x++) {
				if (kind(shot.getPixel(x, y)).equals(kind)) count++;
			}
		}
		return count;
	}
}
