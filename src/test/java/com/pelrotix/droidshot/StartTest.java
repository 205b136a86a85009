/*
 * Runs with Robolectric's own camera. Launching DroidShot must start the preview, choose an
 * 800x600 picture size and show only the pistol overlay.
 */
package com.pelrotix.droidshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StartTest {

	@Test
	public void launcherStartsThePreviewWithThePistolSight() {
		DroidShot activity = Launcher.start().get();

		// Reads DroidShot's mCamera field by name, so renaming that field breaks this test.
		Camera camera = ReflectionHelpers.getField(activity, "mCamera");
		assertTrue(shadowOf(camera).isPreviewing());
		Camera.Size picture = camera.getParameters().getPictureSize();
		assertEquals(800, picture.width);
		assertEquals(600, picture.height);

		assertEquals("mPistolOverlay", Launcher.shownOverlay(activity));
	}
}
