/*
 * Both public getters go through one reflective lookup by method name. Adding another size list
 * needs only a one-line wrapper that passes the getter's exact public name.
 */
package com.pelrotix.droidshot;

import android.hardware.Camera;

import java.util.List;

/**
 * Reaches the size lists of Camera.Parameters by reflection, since the early platforms lack them.
 * Each returns null where the platform has none.
 */
class CameraReflect {

	public static List<Camera.Size> getSupportedPreviewSizes(Camera.Parameters p) {
		return getSizes(p, "getSupportedPreviewSizes");
	}

	public static List<Camera.Size> getSupportedPictureSizes(Camera.Parameters p) {
		return getSizes(p, "getSupportedPictureSizes");
	}

	@SuppressWarnings("unchecked")
	private static List<Camera.Size> getSizes(Camera.Parameters p, String methodName) {
		try {
			// getMethod finds only public getters that take no arguments. A null p makes invoke
			// throw, and that also ends in null.
			return (List<Camera.Size>) Camera.Parameters.class.getMethod(methodName).invoke(p);
		} catch (Exception e) {
			return null;
		}
	}
}
