/*
 * Draws a fixed crosshair: a faint circle 240 pixels across, centered in the width and height
 * given to the constructor, with a 4-pixel vertical bar and a 4-pixel horizontal bar, each 240
 * long, crossing at its center. The constructor computes every position once and stores it as
 * drawable bounds. onDraw only paints them, so a later change of size does not move them.
 */
package com.pelrotix.droidshot;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.view.View;

class Crosshairs extends View {

	private Resources mResources;
	private int mDisplayWidth = 0;
	private int mDisplayHeight = 0;
	private int mSelectedOverlay = 0;
	
	private ShapeDrawable circle;
	private ShapeDrawable horizontalHair;
	private ShapeDrawable verticalHair;
	
	private Bitmap overlay;

	public Crosshairs(Context context, Resources resources, int w, int h){
		super(context);
		
		//save resources outside local scope
		mResources = resources;
		mDisplayWidth = w;
		mDisplayHeight = h;
		
		//set up the circle
		final int circleDiameter = 240;
		final int horizontalHairWidth = 4;
		final int horizontalHairLength = circleDiameter;
		final int verticalHairWidth = 4;
		final int verticalHairLength = circleDiameter;

		// Centering subtracts the size from the span and halves the rest: for 800x480 the circle's
		// box runs from (280, 120) to (520, 360).
		final int circleXOffset = (w - circleDiameter) / 2;
		final int circleYOffset = (h - circleDiameter) / 2;
		
		final int horizontalHairXOffset = (w - circleDiameter) / 2;
		// Top of the circle plus its radius, less half the bar's thickness: for height 480 this is
		// 120 + 120 - 2 = 238, so the bar covers 238 to 242.
		final int horizontalHairYOffset = ((h - circleDiameter) / 2) + (circleDiameter / 2) - (horizontalHairWidth / 2);
				
		final int verticalHairXOffset = (w / 2) - (verticalHairWidth / 2);
		final int verticalHairYOffset = (h / 2) - (verticalHairLength / 2);
		
		circle = new ShapeDrawable(new OvalShape());
		circle.getPaint().setColor(0xff74ac23);
		// Alpha runs from 0 to 255, so the circle at 60 stays fainter than the two bars at 125.
		circle.setAlpha(60);
		circle.setBounds(circleXOffset, circleYOffset, circleXOffset + circleDiameter, circleYOffset + circleDiameter);
		
		verticalHair = new ShapeDrawable(new RectShape());
		verticalHair.getPaint().setColor(0xff74ac23);
		verticalHair.setAlpha(125);
		verticalHair.setBounds(verticalHairXOffset, verticalHairYOffset, verticalHairXOffset + verticalHairWidth, verticalHairYOffset + verticalHairLength);
		
		horizontalHair = new ShapeDrawable(new RectShape());
		horizontalHair.getPaint().setColor(0xff74ac23);
		horizontalHair.setAlpha(125);
		horizontalHair.setBounds(horizontalHairXOffset, horizontalHairYOffset, horizontalHairXOffset + horizontalHairLength, horizontalHairYOffset + horizontalHairWidth);	
	}
	
	@Override
	protected void onDraw(Canvas canvas){
		// The circle is drawn first so the bars are painted over it.
		circle.draw(canvas);
		verticalHair.draw(canvas);
		horizontalHair.draw(canvas);
		
		// call onDraw() of parent
		super.onDraw(canvas);
	}
}
