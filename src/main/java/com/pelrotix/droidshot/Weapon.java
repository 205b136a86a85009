/*
 * Holds four int values for one weapon: a shot count, a total bullet count, and ids named for a
 * drawable and a sound, with a getter and setter for each. The constructor and setters store
 * values exactly as given, with no range checks.
 */
package com.pelrotix.droidshot;

public class Weapon {
	private int mNumberOfShots;
	private int mNumberOfTotalBullets;
	private int mDrawableId;
	private int mSoundId;
	
	public Weapon(int numberOfShots, int numberOfTotalBullets, int drawableId, int soundId){
		mNumberOfShots = numberOfShots;
		mNumberOfTotalBullets = numberOfTotalBullets;
		mDrawableId = drawableId;
		mSoundId = soundId;
	}

	public int getNumberOfShots() {
		return mNumberOfShots;
	}

	public void setNumberOfShots(int mNumberOfShots) {
		this.mNumberOfShots = mNumberOfShots;
	}

	public int getNumberOfTotalBullets() {
		return mNumberOfTotalBullets;
	}

	public void setNumberOfTotalBullets(int mNumberOfTotalBullets) {
		this.mNumberOfTotalBullets = mNumberOfTotalBullets;
	}

	public int getDrawableId() {
		return mDrawableId;
	}

	public void setDrawableId(int mDrawableId) {
		this.mDrawableId = mDrawableId;
	}

	public int getSoundId() {
		return mSoundId;
	}

	public void setSoundId(int mSoundId) {
		this.mSoundId = mSoundId;
	}	
}
