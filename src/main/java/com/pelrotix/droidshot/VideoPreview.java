/*
 * Shrinks one side of the space it is measured in, so that width divided by height matches the
 * ratio set on it.
 */
package com.pelrotix.droidshot;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The camera viewfinder. When measured it keeps the aspect ratio set on it, within the space it
 * is given.
 */
public class VideoPreview extends SurfaceView {

	private float mAspectRatio = 0;

	public VideoPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAspectRatio(float aspectRatio) {
		// Asks for a new layout only when the ratio actually changes.
		if (mAspectRatio != aspectRatio) {
			mAspectRatio = aspectRatio;
			requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		// A ratio of zero or below keeps the full space given.
		if (mAspectRatio > 0) {
			// Example: in 800x480 at ratio 1.333, 480*1.333 is 640, which is less than 800, so the
			// width becomes 640. At ratio 2, 960 is more than 800, so the height becomes 800/2,
			// which is 400.
			if (width > height * mAspectRatio) {
				width = (int) (height * mAspectRatio);
			}
			else {
				height = (int) (width / mAspectRatio);
			}
		}
		setMeasuredDimension(width, height);
	}
}
