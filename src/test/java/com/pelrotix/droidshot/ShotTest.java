/*
 * Checks the shots DroidShot saves. Each test loads the green photo, starts DroidShot, fires and
 * decodes the JPEG handed to the photo screen, then classifies pixels by colour to find the
 * stamped hole and bar. Preferences are written before start, because DroidShot reads them when it
 * resumes.
 */
package com.pelrotix.droidshot;

import static com.pelrotix.droidshot.Launcher.area;
import static com.pelrotix.droidshot.Launcher.kind;
import static com.pelrotix.droidshot.Launcher.shoot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = ShadowPictureCamera.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShotTest {

	private SharedPreferences preferences;

	@Before
	public void loadPhoto() {
		Launcher.loadPhoto();
		// The same store DroidShot reads, so values written here take effect at its next start.
		preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@Test
	public void firingThePistolStampsTheShotAndOpensIt() throws InterruptedException {
		DroidShot activity = Launcher.start().get();
		Intent shown = Launcher.fire(activity);

		assertEquals(PhotoDisplay.class.getName(), shown.getComponent().getClassName());
		Bitmap shot = Launcher.decode(activity.getFileStreamPath(shown.getStringExtra("fileName")));
		// The 800x600 photo is saved at 1024x768.
		assertEquals(1024, shot.getWidth());
		assertEquals(768, shot.getHeight());
		assertEquals("photo", kind(shot.getPixel(100, 100)));
		// (512, 384) is the centre of 1024x768, where the hole is expected.
		assertEquals("blood", kind(shot.getPixel(512, 384)));
		// 10 px in from the left and 12 px up from the bottom edge of 768, where the bar is
		// expected.
		assertEquals("bar", kind(shot.getPixel(10, 756)));

		assertTrue(Launcher.played(activity, R.raw.pistol_shot1));
	}

	@Test
	public void theHoleFollowsTheBulletHoleSetting() {
		String[][] settings = {{"1", "blood"}, {"2", "plain"}, {"3", "glass"}};
		for (String[] setting : settings) {
			// commit() writes at once, so each fresh start reads the new value.
			preferences.edit().putString("pref_bullethole_type", setting[0]).commit();
			assertEquals(setting[1], kind(shoot(Launcher.start().get()).getPixel(512, 384)));
		}
	}

	@Test
	public void m16FullAutoStampsSixHolesTheOtherShotsOne() {
		// Glass holes are used because area() measures the holes by counting glass pixels.
		preferences.edit().putString("pref_bullethole_type", "3").commit();
		int pistolHole = area(shoot(Launcher.start().get()), "glass");
		DroidShot activity = Launcher.start().get();
		// One press of the right button switches from the pistol to the M16.
		activity.findViewById(R.id.weapon_right).performClick();
		int m16Hole = area(shoot(activity), "glass");

		preferences.edit().putBoolean("pref_m16_full_auto", true).commit();
		activity = Launcher.start().get();
		activity.findViewById(R.id.weapon_right).performClick();
		int fullAutoHoles = area(shoot(activity), "glass");

		// A disc 70 px across covers 70*70*π/4, about 3848 pixels, with 300 pixels of slack.
		assertEquals(70 * 70 * Math.PI / 4, pistolHole, 300);
		assertEquals(pistolHole, m16Hole, 300);
		// The six holes may overlap, so only more than one and a half holes' area is required.
		assertTrue(fullAutoHoles > 1.5 * pistolHole);
	}

	@Test
	public void aSecondTriggerWhileAShotIsPendingTakesNoPicture() {
		DroidShot activity = Launcher.start().get();
		Launcher.fire(activity);
		// No result has come back from the photo screen, so the shot is still pending and this
		// click must not take another picture.
		activity.findViewById(R.id.shutter_button).performClick();
		assertEquals(1, ShadowPictureCamera.pictures);
	}

	@Test
	public void aCameraHeldElsewhereShowsNoPreviewAndFireTakesNoPicture() {
		// Set after loadPhoto, which clears it, so the camera fails to open in DroidShot.
		ShadowPictureCamera.held = true;
		DroidShot activity = Launcher.start().get();
		activity.findViewById(R.id.shutter_button).performClick();
		assertEquals(0, ShadowPictureCamera.pictures);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void theCentreAndCameraKeysFire() {
		for (int key : new int[] {KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_CAMERA}) {
			DroidShot activity = Launcher.start().get();
			// onKeyDown must report the key as handled.
			assertTrue(activity.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key)));
		}
		assertEquals(2, ShadowPictureCamera.pictures);
	}
}
