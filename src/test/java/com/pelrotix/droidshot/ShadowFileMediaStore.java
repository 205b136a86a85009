// Stands in for the device's media store: Robolectric's getBitmap returns a blank 100x100 bitmap
// whatever the Uri, this one decodes the file that the Uri names.
package com.pelrotix.droidshot;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;

/**
 * Replaces MediaStore.Images.Media's static getBitmap only in tests that name this class in their
 * Config shadows.
 */
@Implements(MediaStore.Images.Media.class)
public class ShadowFileMediaStore {

	@Implementation
	protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
		// Opens the Uri through the resolver and always closes the stream. A null stream or
		// undecodable data gives a null bitmap.
		try (InputStream in = resolver.openInputStream(uri)) {
			return BitmapFactory.decodeStream(in);
		}
	}
}
