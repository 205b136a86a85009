package com.pelrotix.droidshot;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.view.View;

/**
 * Draws the selected weapon bitmap scaled to the display height, centered across and resting on
 * the bottom edge.
 */
class WeaponOverlay extends View {

	private Resources mResources;
	private int mDisplayWidth = 0;
	private int mDisplayHeight = 0;
	private int mSelectedOverlay = 0;
	
	private ShapeDrawable circle;
	private ShapeDrawable horizontalHair;
	private ShapeDrawable verticalHair;
	
	private Bitmap overlay;

	public WeaponOverlay(Context context, Resources resources, int selectedOverlay, int w, int h){
		super(context);
		
		//save resources outside of local scope
		mResources = resources;
		mDisplayWidth = w;
		mDisplayHeight = h;
		mSelectedOverlay = selectedOverlay;
	}
	
	@Override
	protected void onDraw(Canvas canvas){
		
		int width = mDisplayWidth;
		int height = mDisplayHeight;
		
		// mSelectedOverlay must name a decodable bitmap resource; otherwise decodeResource returns
		// null and getWidth throws.
		overlay = BitmapFactory.decodeResource(mResources, mSelectedOverlay);
		
		int bwidth = overlay.getWidth();
		int bheight = overlay.getHeight();
		
		// Scale the bitmap to the height of the display
	    float scaleByHeight = ((float) height) / bheight; 
	    
	    // Create a matrix for the manipulation
	    Matrix matrix = new Matrix();
	    
	    // Scale the bitmap
	    matrix.postScale(scaleByHeight, scaleByHeight); 

	    Paint paint = new Paint();  
	    paint.setFilterBitmap(true); 
	    canvas.setMatrix(matrix);
	    // For an 800x480 display and a 300x200 bitmap the scale is 2.4 and the scaled width 720,
	    // so x = -((720 - 800) / 2) = 40 and y = 480 - 480 = 0 on screen. The matrix scales the
	    // offsets too, so they are given in the bitmap's own units: x = 40 / 2.4.
	    canvas.drawBitmap(overlay, -(((bwidth * scaleByHeight) - width) / 2.0f) / scaleByHeight, (height - (bheight * scaleByHeight)) / scaleByHeight, paint);

		// call onDraw() of parent
		super.onDraw(canvas);
	}
}
