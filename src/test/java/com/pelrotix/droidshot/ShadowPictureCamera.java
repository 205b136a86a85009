// Stands in for the device's camera when a picture is taken: Robolectric's camera hands the JPEG
// callback an empty array, this one hands over a real JPEG of the photo the test loads, and
// counts the pictures taken. While held is set, opening it fails as when another app holds it.
package com.pelrotix.droidshot;

import android.graphics.Bitmap;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

@Implements(Camera.class)
public class ShadowPictureCamera extends ShadowCamera {

	/**
	 * Static and shared by every test in the run, so load() must run first to reset them.
	 */
	static byte[] jpeg;
	/**
	 * Counts takePicture calls, so tests can check how many shots really reached the camera.
	 */
	static int pictures;
	static boolean held;

	static void load(Bitmap photo) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
		jpeg = out.toByteArray();
		pictures = 0;
		held = false;
	}

	@Implementation
	protected static Camera open() {
		if (held) {
			// Throws only while held is set. Otherwise Robolectric's own camera opens.
			throw new RuntimeException("Fail to connect to camera service");
		}
		return ShadowCamera.open();
	}

	@Override
	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
			Camera.PictureCallback jpegCallback) {
		// Calls the callbacks at once on the caller's thread, in the order shutter, raw, then
		// JPEG. All three callbacks must be non-null, and raw always receives null data.
		pictures++;
		shutter.onShutter();
		raw.onPictureTaken(null, null);
		// jpeg stays null until load() runs.
		jpegCallback.onPictureTaken(jpeg, null);
	}
}
