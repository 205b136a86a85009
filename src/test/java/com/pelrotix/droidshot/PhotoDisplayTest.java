/*
 * Checks the photo screen that a pistol shot opens. Setup fires in DroidShot, pauses and stops it,
 * then builds PhotoDisplay from the very intent the shot started. The tests read the shown bitmap,
 * press save, share and return, and check external storage, the chooser intent and the private
 * file. ShadowFileMediaStore is installed so that any MediaStore bitmap read decodes the file
 * itself.
 */
package com.pelrotix.droidshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi",
		shadows = {ShadowPictureCamera.class, ShadowFileMediaStore.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoDisplayTest {

	private ActivityController<DroidShot> droidShot;
	private Intent shown;
	private ActivityController<PhotoDisplay> displayed;
	private PhotoDisplay display;

	@Before
	public void fireAndShow() {
		Launcher.loadPhoto();
		droidShot = Launcher.start();
		shown = Launcher.fire(droidShot.get());
		// DroidShot is paused and stopped before the photo screen is built, as it would be when
		// that screen covers it.
		droidShot.pause().stop();
		displayed = Robolectric.buildActivity(PhotoDisplay.class, shown).setup();
		display = displayed.get();
	}

	@Test
	public void showsTheShotWithTheAd() {
		Bitmap bitmap = shownPhoto(display);
		// The loaded photo is 800x600, so a width of 1024 shows the enlarged shot rather than the
		// raw camera JPEG.
		assertEquals(1024, bitmap.getWidth());
		assertEquals("photo", Launcher.kind(bitmap.getPixel(100, 100)));

		LinearLayout layout = display.findViewById(R.id.photo_layout);
		// The ad must be the last child of the photo layout.
		assertTrue(layout.getChildAt(layout.getChildCount() - 1) instanceof AdView);
	}

	@Test
	public void aRecreatedScreenStillShowsTheShot() {
		// recreate() rebuilds the activity from the same intent and saved state, and the shot must
		// still appear at full width.
		assertEquals(1024, shownPhoto(displayed.recreate().get()).getWidth());
	}

	@Test
	public void saveAndShareDoNothingWhenThePhotoCouldNotBeRead() {
		// Points the intent at a file that was never written, so reading the photo fails.
		shown.putExtra("fileName", "missing.jpg");
		display = Robolectric.buildActivity(PhotoDisplay.class, shown).setup().get();
		// Clears what setup started, so the final null check sees only what save and share start.
		shadowOf(display).clearNextStartedActivities();
		shadowOf(display).clickMenuItem(PhotoDisplay.MENU_SAVE);
		shadowOf(display).clickMenuItem(PhotoDisplay.MENU_SHARE);

		assertNull(shadowOf(display).getNextStartedActivity());
	}

	@Test
	public void saveWritesTheJpegToExternalStorage() {
		shadowOf(display).clickMenuItem(PhotoDisplay.MENU_SAVE);

		Bitmap saved = Launcher.decode(savedFile());
		// Save must write the full 1024x768 shot into the droidshot folder of external storage.
		assertEquals(1024, saved.getWidth());
		assertEquals(768, saved.getHeight());
	}

	@Test
	public void shareSendsTheSavedJpeg() {
		shadowOf(display).clickMenuItem(PhotoDisplay.MENU_SHARE);

		Intent chooser = shadowOf(display).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// Only the path is compared; the Uri's scheme is not checked.
		assertEquals(savedFile().getPath(), stream.getPath());
	}

	@Test
	public void returnDeletesThePhotoAndTheNextShotFires() {
		File photo = display.getFileStreamPath(shown.getStringExtra("fileName"));
		assertTrue(photo.exists());

		shadowOf(display).clickMenuItem(PhotoDisplay.MENU_RETURN);
		// Return must delete the private photo and finish the screen.
		assertFalse(photo.exists());
		assertTrue(display.isFinishing());

		AudioManager audio = (AudioManager) droidShot.get().getSystemService(Context.AUDIO_SERVICE);
		// DroidShot must mute the system stream once it receives the cancelled result. Before
		// that, the stream is unmuted.
		assertFalse(audio.isStreamMute(AudioManager.STREAM_SYSTEM));
		shadowOf(droidShot.get()).receiveResult(shown, Activity.RESULT_CANCELED, null);
		assertTrue(audio.isStreamMute(AudioManager.STREAM_SYSTEM));

		// After restart and resume, a second fire must take a second picture, which shows the
		// first shot no longer counts as pending.
		droidShot.restart().resume();
		Launcher.fire(droidShot.get());
		assertEquals(2, ShadowPictureCamera.pictures);
	}

	private static Bitmap shownPhoto(PhotoDisplay display) {
		ImageView photo = (ImageView) ((FrameLayout) display.findViewById(R.id.photo)).getChildAt(0);
		return ((BitmapDrawable) photo.getDrawable()).getBitmap();
	}

	private static File savedFile() {
		// listFiles gives null when the folder was never made, so a missing save throws here
		// rather than failing the count check.
		File[] saved = new File(Environment.getExternalStorageDirectory(), "droidshot").listFiles();
		assertEquals(1, saved.length);
		return saved[0];
	}
}
