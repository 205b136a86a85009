/*
 * Checks weapon switching and the effect of each preference. Weapon tests click the left and right
 * buttons, then inspect which overlay is visible and where its colour lands on the drawn screen.
 * Settings tests store a value, then take DroidShot through pause, stop, restart and resume, as
 * leaving for the settings screen and coming back would. DroidShot picks the value up on resume.
 * Each test begins with loadPhoto, which resets the camera's shared counters.
 */
package com.pelrotix.droidshot;

import static com.pelrotix.droidshot.Launcher.shownOverlay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = ShadowPictureCamera.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeaponsAndSettingsTest {

	/**
	 * Matched exactly against screen pixels, so the sight art must draw these colours unblended at
	 * the bottom edge.
	 */
	private static final int PISTOL_SIGHT = Color.rgb(64, 64, 64);
	private static final int M16_SIGHT = Color.rgb(85, 107, 47);

	private SharedPreferences preferences;

	@Before
	public void loadPhoto() {
		Launcher.loadPhoto();
		preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@Test
	public void weaponButtonsCycleTheWeaponsAndDrawTheirOverlays() {
		DroidShot activity = Launcher.start().get();
		View right = activity.findViewById(R.id.weapon_right);

		// The right button cycles pistol, M16, crosshairs, then back to the pistol.
		right.performClick();
		assertEquals("mM16Overlay", shownOverlay(activity));
		assertCentredOnTheBottomEdge(Launcher.screen(activity), M16_SIGHT);
		right.performClick();
		assertEquals("mCrosshairs", shownOverlay(activity));
		// (400, 240) is the centre of the 800x480 screen. Green must be the strongest channel
		// there.
		int centre = Launcher.screen(activity).getPixel(400, 240);
		assertTrue(Color.green(centre) > Color.red(centre) && Color.green(centre) > Color.blue(centre));
		right.performClick();
		assertEquals("mPistolOverlay", shownOverlay(activity));
		assertCentredOnTheBottomEdge(Launcher.screen(activity), PISTOL_SIGHT);

		// The left button goes the other way, from the pistol to the crosshairs.
		activity.findViewById(R.id.weapon_left).performClick();
		assertEquals("mCrosshairs", shownOverlay(activity));

		ViewGroup layout = activity.findViewById(R.id.layout);
		// The buttons must be the last three children, so they are drawn above the overlays and
		// receive touches before them.
		int last = layout.getChildCount() - 1;
		assertEquals(R.id.weapon_left, layout.getChildAt(last).getId());
		assertEquals(R.id.weapon_right, layout.getChildAt(last - 1).getId());
		assertEquals(R.id.shutter_button, layout.getChildAt(last - 2).getId());
	}

	private static void assertCentredOnTheBottomEdge(Bitmap screen, int colour) {
		// Scans the row 5 px above the bottom, where the sight art meets the edge.
		int y = screen.getHeight() - 5, sum = 0, count = 0;
		for (int x = 0; x < screen.getWidth(); x++) {
			if (screen.getPixel(x, y) == colour) {
				sum += x;
				count++;
			}
		}
		assertTrue("the overlay's shape is on the bottom edge", count > 20);
		// The mean x of the matching pixels must be within 2 px of the middle, which is 400 on an
		// 800-wide screen. Both values are truncated by integer division.
		assertEquals(screen.getWidth() / 2, sum / count, 2);
	}

	@Test
	public void settingsMenuOpensTheScreenWithEveryPreference() {
		DroidShot activity = Launcher.start().get();
		// RoboMenu lets the test build and query the options menu without a window.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		MenuItem settings = menu.findItem(DroidShot.MENU_SETTINGS);
		assertEquals("Settings", settings.getTitle().toString());
		activity.onOptionsItemSelected(settings);

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Preferences.class.getName(), started.getComponent().getClassName());
		Preferences screen = Robolectric.buildActivity(Preferences.class, started).setup().get();
		// Eight preferences, the same number as the defaults checked below.
		assertEquals(8, screen.getPreferenceScreen().getPreferenceCount());

		// The screen stores each preference's default, which must be the one readPreference reads.
		Map<String, Object> defaults = new HashMap<>();
		defaults.put("pref_play_sounds", true);
		defaults.put("pref_show_weapons", true);
		defaults.put("pref_m16_full_auto", false);
		defaults.put("pref_m16_use_scope", false);
		defaults.put("pref_pistol_silence", false);
		defaults.put("pref_touch_screen_shoot", false);
		defaults.put("pref_perspective", "1");
		defaults.put("pref_bullethole_type", "1");
		// Comparing the whole map also proves that no other key was stored.
		assertEquals(defaults, preferences.getAll());
	}

	/** Returns to DroidShot from the settings screen, which left the given value. */
	private void returnWith(ActivityController<DroidShot> droidShot, String key, Object value) {
		SharedPreferences.Editor editor = preferences.edit();
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		}
		else {
			editor.putString(key, (String) value);
		}
		editor.commit();
		// Pause and stop mirror leaving for the settings screen; restart and resume mirror coming
		// back, which is when DroidShot rereads preferences.
		droidShot.pause().stop().restart().resume();
	}

	@Test
	public void overlaySettingsTakeEffectOnReturn() {
		ActivityController<DroidShot> droidShot = Launcher.start();
		DroidShot activity = droidShot.get();

		// The scope replaces the M16 sight, so it shows only after switching to the M16.
		returnWith(droidShot, "pref_m16_use_scope", true);
		activity.findViewById(R.id.weapon_right).performClick();
		assertEquals("mScopeOverlay", shownOverlay(activity));

		// Perspective 2 must change the overlay to the barrel without another weapon click.
		returnWith(droidShot, "pref_perspective", "2");
		assertEquals("mBarrelOverlay", shownOverlay(activity));

		// With weapons hidden, only the crosshairs remain.
		returnWith(droidShot, "pref_show_weapons", false);
		assertEquals("mCrosshairs", shownOverlay(activity));
	}

	@Test
	public void silencerAndFullAutoChangeTheSound() throws InterruptedException {
		ActivityController<DroidShot> droidShot = Launcher.start();
		returnWith(droidShot, "pref_pistol_silence", true);
		Launcher.fire(droidShot.get());
		// played waits for the sound thread. With the silencer on, the silenced pistol sound must
		// play.
		assertTrue(Launcher.played(droidShot.get(), R.raw.pistol_silenced1));

		returnWith(droidShot, "pref_m16_full_auto", true);
		droidShot.get().findViewById(R.id.weapon_right).performClick();
		Launcher.fire(droidShot.get());
		// Full auto on the M16 must play the six-shot burst sound.
		assertTrue(Launcher.played(droidShot.get(), R.raw.m16_6fullauto1));
	}

	@Test
	public void touchingThePreviewFiresOnlyWhileTouchToShootIsOn() {
		ActivityController<DroidShot> droidShot = Launcher.start();
		View preview = droidShot.get().findViewById(R.id.preview);
		// While touch to shoot is off, touching the preview must take no picture.
		preview.performClick();
		assertEquals(0, ShadowPictureCamera.pictures);

		returnWith(droidShot, "pref_touch_screen_shoot", true);
		preview.performClick();
		assertEquals(1, ShadowPictureCamera.pictures);

		returnWith(droidShot, "pref_touch_screen_shoot", false);
		preview.performClick();
		// Turning the setting off again must stop the preview from firing.
		assertEquals(1, ShadowPictureCamera.pictures);
	}
}
