/*
 * Drives DroidShot the way the tests need. loadPhoto primes the camera with the JPEG it will hand
 * back, start brings the activity up with a live surface, and fire and shoot press the shutter and
 * follow the started intent to the saved photo. kind and area then classify that photo's pixels by
 * colour. loadPhoto also resets the camera's shared counters, so each test calls it before
 * starting. Activity fields are read by name through ReflectionHelpers, so renaming them in
 * DroidShot breaks these helpers.
 */
package com.pelrotix.droidshot;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.SoundPool;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;

/**
 * The steps the tests share. start() launches DroidShot from the launcher intent and plays the
 * host's part that Robolectric leaves out: it never creates the preview surface, so the callbacks
 * are called here with a holder that reports a surface being created.
 */
final class Launcher {

	/**
	 * Green with no red or blue, so kind() reads every pixel of the loaded photo as "photo": g is
	 * 160 > 120, and r and b are 0 < 60.
	 */
	private static final int PHOTO_COLOUR = Color.rgb(0, 160, 0);

	static ActivityController<DroidShot> start() {
		// Goes through the package manager, so the launch follows the manifest's launcher entry as
		// a home screen would.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.pelrotix.droidshot");
		// setup() runs create, start, postCreate, resume and visible, so the surface callbacks
		// below arrive after onResume.
		ActivityController<DroidShot> controller =
				Robolectric.buildActivity(DroidShot.class, launch).setup();
		createSurface(controller.get());
		return controller;
	}

	private static void createSurface(DroidShot activity) {
		Surface surface = new Surface();
		SurfaceHolder real = ((VideoPreview) activity.findViewById(R.id.preview)).getHolder();
		// The proxy answers only isCreating and getSurface. Every other call, such as addCallback,
		// goes on to the view's real holder.
		SurfaceHolder creating = (SurfaceHolder) Proxy.newProxyInstance(
				SurfaceHolder.class.getClassLoader(), new Class<?>[] {SurfaceHolder.class},
				(proxy, method, args) -> method.getName().equals("isCreating") ? Boolean.TRUE
						: method.getName().equals("getSurface") ? surface : method.invoke(real, args));
		activity.surfaceCreated(creating);
		// Reports an 800x480 RGBA surface, the same size as the tests' w800dp-h480dp mdpi screen.
		activity.surfaceChanged(creating, PixelFormat.RGBA_8888, 800, 480);
	}

	/** Names the one overlay that is visible, or null when none is. */
	static String shownOverlay(DroidShot activity) {
		String shown = null;
		for (String overlay : new String[] {"mPistolOverlay", "mM16Overlay", "mScopeOverlay",
				"mBarrelOverlay", "mCrosshairs"}) {
			// assertNull fails as soon as a second visible overlay is found, and its message names
			// both overlays.
			if (((View) ReflectionHelpers.getField(activity, overlay)).getVisibility() == View.VISIBLE) {
				assertNull(shown + " and " + overlay + " are both visible", shown);
				shown = overlay;
			}
		}
		return shown;
	}

	/** Draws the viewfinder's layout as the screen shows it. */
	static Bitmap screen(DroidShot activity) {
		// Runs pending main-looper work first, so that layout and visibility changes from clicks
		// are applied before drawing.
		shadowOf(Looper.getMainLooper()).idle();
		View layout = activity.findViewById(R.id.layout);
		// Sized from the laid-out view, so layout must be finished. A zero width or height makes
		// createBitmap throw.
		Bitmap screen = Bitmap.createBitmap(layout.getWidth(), layout.getHeight(), Bitmap.Config.ARGB_8888);
		layout.draw(new Canvas(screen));
		return screen;
	}

	/** Waits for the sound thread that a shot starts, and tells whether it played the sound. */
	static boolean played(DroidShot activity, int rawId) throws InterruptedException {
		SoundPool sounds = ReflectionHelpers.getField(activity, "mSoundPool");
		// The sound plays on another thread, so this polls every 100 ms for up to 50 tries, about
		// five seconds. The final check gives the answer whether or not the time ran out.
		for (int wait = 0; wait < 50 && !shadowOf(sounds).wasResourcePlayed(rawId); wait++) {
			Thread.sleep(100);
		}
		return shadowOf(sounds).wasResourcePlayed(rawId);
	}

	/** Loads the camera with an 800x600 photo of PHOTO_COLOUR. */
	static void loadPhoto() {
		Bitmap photo = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		photo.eraseColor(PHOTO_COLOUR);
		// load also sets the picture count to zero and clears held, so each test starts with a
		// free camera and no pictures taken.
		ShadowPictureCamera.load(photo);
	}

	/** Presses fire and returns the intent that opens the photo screen. */
	static Intent fire(DroidShot activity) {
		activity.findViewById(R.id.shutter_button).performClick();
		// Reads the intent that was started for a result, so the shot must have started one before
		// performClick returns.
		return shadowOf(activity).getNextStartedActivityForResult().intent;
	}

	/** Presses fire and decodes the photo that the photo screen is opened with. */
	static Bitmap shoot(DroidShot activity) {
		// The shot sits in app-private storage, under the name carried in the intent's fileName
		// extra.
		return decode(activity.getFileStreamPath(fire(activity).getStringExtra("fileName")));
	}

	static Bitmap decode(File file) {
		try (InputStream in = new FileInputStream(file)) {
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			// Turns a read failure into a test failure, so callers need not handle IOException.
			// Undecodable data gives null instead.
			throw new AssertionError(e);
		}
	}

	/** Names what a pixel of a shot shows, by the colours of the test photo and the art. */
	static String kind(int pixel) {
		// The checks run in order and the first match wins. For example, (40,40,40) falls through
		// to "plain", (150,200,230) is "glass" and (230,200,20) is "bar".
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
		// Passes every pixel through kind(), so one 1024x768 shot costs 786,432 classifications.
		int count = 0;
		for (int y = 0; y < shot.getHeight(); y++) {
			for (int x = 0; x < shot.getWidth(); x++) {
				if (kind(shot.getPixel(x, y)).equals(kind)) count++;
			}
		}
		return count;
	}
}
