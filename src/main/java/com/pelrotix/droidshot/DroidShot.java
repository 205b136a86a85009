/*
 * Runs a camera screen that overlays a weapon sight on the live preview and stamps bullet holes
 * onto each photo it takes. A shot comes from the fire button, the centre or camera key, or a tap
 * on the preview when the touch preference is on. doShot starts the capture, and
 * JpegPictureCallback scales the JPEG to 1024 pixels wide, draws a logo and one or six hole
 * bitmaps, saves it privately and opens PhotoDisplay. mSelectedWeapon is shared state: setWeapon
 * derives the sound and shot count from it, drawOverlay shows the matching overlay, and
 * setBulletHole picks the hole bitmap. mStatus and mPreviewing gate shots. setViewFinder clears
 * them once a preview runs, and the lifecycle and surface callbacks stop the preview and release
 * the camera. The system sound stream is muted while this screen is in front.
 */
package com.pelrotix.droidshot;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

 /**
  * Implements SurfaceHolder.Callback so that the preview surface's create, change and destroy
  * events drive when the camera opens, when the preview starts and when the camera is released.
  */
 public class DroidShot extends Activity implements 
	SurfaceHolder.Callback {

	private static final String TAG = "DroidShot";
	
	// Weapon Types
	public static final int WEAPON_PISTOL 		= 0;
	/**
	 * Weapon ids must stay contiguous from WEAPON_PISTOL to WEAPON_LASER, because
	 * incrementWeaponView and decrementWeaponView cycle through them with ++ and -- and wrap at
	 * those two ends.
	 */
	public static final int WEAPON_M16 			= 1;
	public static final int WEAPON_LASER 		= 2;
		
	/**
	 * Values for mStatus. doShot moves it to SNAPSHOT_IN_PROGRESS, and only a successful
	 * setViewFinder puts it back to IDLE.
	 */
	protected static final int IDLE = 1;
 	protected static final int SNAPSHOT_IN_PROGRESS = 2;

    /**
     * Compared with the string stored under pref_perspective. In drawOverlay any value other than
     * VIEW_SIGHTS takes the barrel branch.
     */
    private static final String VIEW_SIGHTS = "1";
    private static final String VIEW_BARREL = "2";
 
 	/**
 	 * Compared with the pref_bullethole_type preference. In setBulletHole any value that is
 	 * neither blood nor plain selects a glass bitmap.
 	 */
 	public static final String BULLETHOLE_BLOOD = "1";
 	public static final String BULLETHOLE_PLAIN = "2";
 	public static final String BULLETHOLE_GLASS = "3";
 	
 	/**
 	 * Bullet-hole bitmaps are decoded in onCreate, and setBulletHole chooses one of them per shot
 	 * from the weapon and the hole type.
 	 */
 	private Bitmap m160BloodHoleBitmap01;
 	
 	private Bitmap m70BloodHoleBitmap01;
 	private Bitmap m70BloodHoleBitmap02;
 	private Bitmap m70BloodHoleBitmap03;
 	private Bitmap m70BloodHoleBitmap05;

 	private Bitmap m70PlainHoleBitmap01;
 	private Bitmap m70PlainHoleBitmap02;
 	private Bitmap m70PlainHoleBitmap03;
 	private Bitmap m70PlainHoleBitmap04;
 	
 	private Bitmap m70GlassHoleBitmap01;
 	private Bitmap m70GlassHoleBitmap02;
 	
	// Sound Constants
	public static final int SOUND_EXPLOSION 	= 0;
	/**
	 * Keys into mSoundPoolMap. loadSounds maps each key to a SoundPool sample id, and playSound
	 * looks the key up.
	 */
	public static final int SOUND_PISTOL_SHOT 	= 1;
	public static final int SOUND_PISTOL_SILENCED	= 2;
	public static final int SOUND_LASER_SHOT	= 3;
	public static final int SOUND_M16_SHOT	 	= 4;
	public static final int SOUND_M16_6_SHOT_FULL_AUTO	= 5;

	// menus
	public static final int MENU_SETTINGS = Menu.FIRST;

	/**
	 * Starts IDLE so the first shot is accepted once a preview is running.
	 */
	private int mStatus = IDLE;

	private Crosshairs mCrosshairs;
	private WeaponOverlay mPistolOverlay;
	private WeaponOverlay mM16Overlay;
	private WeaponOverlay mScopeOverlay;

	/**
	 * Drawable ids that setWeapon copies into mSelectedOverlay, depending on the weapon and the
	 * scope preference.
	 */
	private int mM16OverlayInt = R.drawable.m16sight_72;
	private int mPistolOverlayInt = R.drawable.pistolsight_72;
	private int mScopeOverlayInt = R.drawable.advancedscope_72;
	
	private WeaponOverlay mBarrelOverlay;
	
	private ImageButton mFireButton;
	private ImageButton mIncrementWeaponButton;
	private ImageButton mDecrementWeaponButton;
	
    /**
     * Set in onPause and cleared in onResume and onActivityResult. While it is true, setViewFinder
     * returns at once, so a late surface change cannot reopen the camera.
     */
    private boolean mPausing;

	private Camera mCamera;
		
	/**
	 * Checked in setViewFinder to skip a restart when the preview already runs at the requested
	 * size.
	 */
	private int mViewFinderWidth;
	private int mViewFinderHeight;

	/**
	 * Recorded on the first preview start only. restartPreview passes these back to setViewFinder.
	 */
	private int mOriginalViewFinderWidth;
	private int mOriginalViewFinderHeight;

	/**
	 * True only between a successful startPreview and the next stopPreview or closeCamera. doShot
	 * refuses to fire while it is false.
	 */
	private boolean mPreviewing;
	
	private int mSupportedHeight;
	private int mSupportedWidth;

	// stores the length and width of the picture
	private int mPictureWidth;
	/**
	 * Both stay 0 until setViewFinder finds an 800x600 picture size or falls back to it. They keep
	 * their values across later calls.
	 */
	private int mPictureHeight;

	/**
	 * Refreshed from SharedPreferences by readPreference in onCreate, onResume and setViewFinder.
	 */
	private boolean mPlaySounds;
	private boolean mShowWeapons;
	
	private boolean mM16FullAuto;
	private boolean mM16UseScope;
	
	private boolean mSilencePistol;
	
	private boolean mTouchScreenToShoot;
	
	/**
	 * Created in loadSounds before any shot can call playSound.
	 */
	private SoundPool mSoundPool;
	private HashMap<Integer, Integer> mSoundPoolMap;

	private AudioManager mAudioService;

	private ContentResolver mContentResolver;
	private SurfaceHolder mSurfaceHolder = null;
	private SharedPreferences mPreferences;
	
	private Resources mResources;

	private int mCurrentZoomIndex = 0;
	private LocationManager mLocationManager = null;

	/**
	 * These two callbacks are reused for every capture, while a new JpegPictureCallback is built
	 * for each shot.
	 */
	private ShutterCallback mShutterCallback = new ShutterCallback();
	private RawPictureCallback mRawPictureCallback = new RawPictureCallback();
	
	private final class ShutterCallback implements android.hardware.Camera.ShutterCallback
	{
		public void onShutter() {
		}
	}

	/**
	 * Ignores the raw data. All image work happens in JpegPictureCallback.
	 */
	private final class RawPictureCallback implements Camera.PictureCallback  {
		public void onPictureTaken(byte [] rawData, Camera camera) {
		}
	}

	/**
	 * Turns one captured JPEG into the stamped, saved photo, then hands control to PhotoDisplay.
	 * doShot creates a fresh instance for each shot.
	 */
	private final class JpegPictureCallback implements Camera.PictureCallback {

		private Bitmap mUrlBitmap;
		private Bitmap mDataAsBitmap;
		private Bitmap mMutablePhoto;
		private Canvas mCanvas;
		private Bitmap mHole;
		
		public JpegPictureCallback() {
			// Decodes the logo resource again for each shot, because each shot builds a new
			// callback.
			mUrlBitmap = BitmapFactory.decodeResource(mResources, R.drawable.droidshot_72);
		}
		
		public void onPictureTaken(byte[] data, Camera camera) {
			
			// Must run before any drawing, because it sets mSelectedHoleBitmap from the weapon and
			// hole type that are current at capture time.
			setBulletHole();
			
			mDataAsBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

	        final int targetWidth = 1024;
	        // Keeps the aspect ratio. A 800x600 JPEG gives (1024/800)*600 = 768. The float cast
	        // matters, because integer 1024/800 would be 1 and give 600.
	        final int targetHeight = (int)(((float)targetWidth / mDataAsBitmap.getWidth()) * mDataAsBitmap.getHeight());

	        // The Canvas below draws into this scaled bitmap, and it is the bitmap that gets
	        // saved.
	        mMutablePhoto = Bitmap.createScaledBitmap(mDataAsBitmap, targetWidth, targetHeight, false);

			// we have a copy of the bitmap now, so lets get rid of the old non-mutable
	        mDataAsBitmap.recycle();
			
			// The logo and the holes below are all drawn onto mMutablePhoto through this canvas.
			mCanvas = new Canvas(mMutablePhoto);

			// draw url in bottom corner
			mCanvas.drawBitmap(mUrlBitmap, 0, mCanvas.getHeight() - 22, null);

			// draw bullethole
			Random randomGenerator = new Random();
			
			// setWeapon sets mNumShots to 6 only for the M16 in full auto, and to 1 otherwise. A
			// value of 0 or less draws no hole.
			if (mNumShots == 1) {
				
				if (mSelectedWeapon == DroidShot.WEAPON_M16) {

				}
				
				// single hole in the centre of the photo
				mCanvas.save();
				// Centres the hole by subtracting half its size. For example, a 70x70 hole on a
				// 1024x768 canvas lands at (477, 349).
				mCanvas.drawBitmap(mSelectedHoleBitmap, 
	   					(mCanvas.getWidth()/2) - (mSelectedHoleBitmap.getWidth() / 2), 
	   					(mCanvas.getHeight()/2) - (mSelectedHoleBitmap.getHeight() / 2), 
	   					null);
				
      	 		mCanvas.restore();
			}
			else if (mNumShots > 1) {
				// full auto: scatter the holes around the centre
	        	for (int count = 0; count < mNumShots; count++) {
	        		mCanvas.save();
		        	// nextInt(150) yields 0..149, so each top-left corner falls between centre-150
		        	// and centre-1 on each axis. On 1024x768 that gives x 362..511 and y 234..383.
		        	// Holes may overlap.
		        	mCanvas.drawBitmap(mSelectedHoleBitmap, 
		        					(mCanvas.getWidth()/2) - 150 + (randomGenerator.nextInt(150)), 
		        					(mCanvas.getHeight()/2) - 150 + (randomGenerator.nextInt(150)), 
		        					null);
	      	 		mCanvas.restore();
	        	}
			}

			// save photo to context
			savePhotoToContext(mMutablePhoto);
			
			// Leaves mPreviewing false, so further shots are dropped until onResume restarts the
			// preview after PhotoDisplay returns.
			stopPreview();
			
			displayPhoto();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// mPreferences must be assigned before readPreference, and loadSounds must run before any
		// shot plays a sound.
		super.onCreate(savedInstanceState);
		
		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		mContentResolver = getContentResolver();
		
		// Android requires window features to be requested before setContentView, which follows
		// below.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// Locked to landscape, so the display width and height passed to the overlays below
		// describe the landscape screen.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		readPreference();
		loadSounds();

		setContentView(R.layout.main);
			
		mAudioService =(AudioManager)getSystemService(Context.AUDIO_SERVICE);  
		// Mutes the system stream while this screen is active. displayPhoto, onPause and onStop
		// unmute it, and onResume and onActivityResult mute it again.
		mAudioService.setStreamMute(AudioManager.STREAM_SYSTEM, true);		
		
		// Must be set before the hole bitmaps are decoded and before any JpegPictureCallback is
		// constructed, since both read mResources.
		mResources = getResources();
		
		mSurfaceView = (VideoPreview) findViewById(R.id.preview);
        // restartPreview sets this same 4:3 ratio again.
        mSurfaceView.setAspectRatio(4f/3f);
        		
		// The display size is passed to each overlay so it can size itself to the screen.
		final WindowManager w = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		final Display d = w.getDefaultDisplay(); 

		final RelativeLayout rl = (RelativeLayout)findViewById(R.id.layout);
		
		// Every overlay starts hidden. drawOverlay later hides all of them and then makes exactly
		// one visible.
		mCrosshairs = new Crosshairs(this, mResources, d.getWidth(), d.getHeight());
		mCrosshairs.setVisibility(View.GONE);
		rl.addView(mCrosshairs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		mPistolOverlay = new WeaponOverlay(this, mResources, R.drawable.pistolsight_72, d.getWidth(), d.getHeight());
		mPistolOverlay.setVisibility(View.GONE);
		rl.addView(mPistolOverlay, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		mM16Overlay = new WeaponOverlay(this, mResources, R.drawable.m16sight_72, d.getWidth(), d.getHeight());
		mM16Overlay.setVisibility(View.GONE);
		rl.addView(mM16Overlay, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		mBarrelOverlay = new WeaponOverlay(this, mResources, R.drawable.barrel_72, d.getWidth(), d.getHeight());
		mBarrelOverlay.setVisibility(View.GONE);
		rl.addView(mBarrelOverlay, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		mScopeOverlay = new WeaponOverlay(this, mResources, R.drawable.advancedscope_72, d.getWidth(), d.getHeight());
		mScopeOverlay.setVisibility(View.GONE);
		rl.addView(mScopeOverlay, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		mFireButton = (ImageButton)findViewById(R.id.shutter_button);
		mIncrementWeaponButton = (ImageButton)findViewById(R.id.weapon_right);
		mDecrementWeaponButton = (ImageButton)findViewById(R.id.weapon_left);
		
		
		// Re-add the buttons so they are drawn above the overlays
		rl.removeView(mFireButton);
		rl.removeView(mIncrementWeaponButton);
		rl.removeView(mDecrementWeaponButton);
		
		rl.addView(mFireButton);
		rl.addView(mIncrementWeaponButton);
		rl.addView(mDecrementWeaponButton);
		
		// Decoded once here and reused for every photo.
		m160BloodHoleBitmap01 = BitmapFactory.decodeResource(mResources, R.drawable.bullethole160_blood01_72);
		m70BloodHoleBitmap01 = BitmapFactory.decodeResource(mResources, R.drawable.bullethole70_blood01_72);
		m70BloodHoleBitmap02 = BitmapFactory.decodeResource(mResources, R.drawable.bullethole70_blood02_72);
		m70BloodHoleBitmap05 = BitmapFactory.decodeResource(mResources, R.drawable.bullethole70_blood05_72);
		
		m70PlainHoleBitmap01 = BitmapFactory.decodeResource(mResources, R.drawable.bullethole70_plain01_72);
		m70PlainHoleBitmap02 = BitmapFactory.decodeResource(mResources, R.drawable.bullethole70_plain02_72);
		m70PlainHoleBitmap03 = BitmapFactory.decodeResource(mResources, R.drawable.bullethole70_plain03_72);
		
		m70GlassHoleBitmap01 = BitmapFactory.decodeResource(mResources, R.drawable.bullethole70_glass01_72);
		m70GlassHoleBitmap02 = BitmapFactory.decodeResource(mResources, R.drawable.bullethole70_glass02_72);
		
		// Default hole until setBulletHole replaces it on the first capture.
		mSelectedHoleBitmap = m70BloodHoleBitmap01;
		
		mFireButton.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				doShot();
			}
		});
				
		// onResume also sets or removes this listener after re-reading the preference.
		if (mTouchScreenToShoot) {		
			setSurfaceListener();
		}
			
		mDecrementWeaponButton.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				decrementWeaponView();
			}
		});
		
		mIncrementWeaponButton.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				incrementWeaponView();
			}
		});

		// The activity only learns about the surface through these callbacks.
		// SURFACE_TYPE_PUSH_BUFFERS is the surface type early Android camera previews required.
		SurfaceHolder holder = mSurfaceView.getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/**
	 * Makes a tap on the preview go through the same doShot gate as the fire button.
	 */
	private void setSurfaceListener() {
		mSurfaceView.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				doShot();
			}
		});
	}
	
	/**
	 * Initialised in onCreate. restartPreview and onResume rely on it.
	 */
	private VideoPreview mSurfaceView;
	
	private void doShot() {
		// Drops repeated taps, keys and screen touches while a picture is pending or no preview
		// runs. mStatus is set to IDLE again only in setViewFinder.
		if (mStatus == SNAPSHOT_IN_PROGRESS || !mPreviewing) {
			return;
		}
		
		mStatus = SNAPSHOT_IN_PROGRESS;

		// The sound plays on its own thread, and takePicture is called without waiting for it.
		if (mPlaySounds) {
			Thread startSoundThread = new Thread(new Runnable() {
				public void run() {
					// Uses the sound chosen by setWeapon, so it reflects the pistol silencer and
					// M16 full-auto preferences.
					playSound(mSelectedSound);
				}
			});
			startSoundThread.start();			
		}
		
		// The JPEG callback later stops the preview and opens PhotoDisplay. mStatus stays
		// SNAPSHOT_IN_PROGRESS until setViewFinder succeeds again.
		mCamera.takePicture(mShutterCallback, mRawPictureCallback, new JpegPictureCallback());
	}
	
	
	/**
	 * Defaults describe the pistol. setWeapon recomputes them from mSelectedWeapon and the
	 * preferences in onResume and on each weapon change.
	 */
	private int mSelectedSound = SOUND_PISTOL_SHOT;
	private int mSelectedWeapon = WEAPON_PISTOL;
	private int mSelectedOverlay = R.drawable.pistolsight_72;
	private int mNumShots = 1;
	private String mSelectedPerspective = VIEW_SIGHTS;
	
	private Bitmap mSelectedHoleBitmap;
	private String mSelectedBulletholeType = BULLETHOLE_BLOOD;
	
	/**
	 * Hides every overlay first, so switching weapon or view never leaves two overlays showing at
	 * once.
	 */
	private void drawOverlay() {
		mPistolOverlay.setVisibility(View.GONE);
		mM16Overlay.setVisibility(View.GONE);
		mCrosshairs.setVisibility(View.GONE);
		mBarrelOverlay.setVisibility(View.GONE);
		mScopeOverlay.setVisibility(View.GONE);
		
		if (mShowWeapons) {
			if (mSelectedPerspective.equals(VIEW_SIGHTS)) {
				if (mSelectedWeapon == WEAPON_LASER) {
					mCrosshairs.setVisibility(View.VISIBLE);
				}
				else if (mSelectedWeapon == WEAPON_PISTOL) {
					mPistolOverlay.setVisibility(View.VISIBLE);
				}
				else {
					if (mM16UseScope) {
						mScopeOverlay.setVisibility(View.VISIBLE);
					}
					else {
						mM16Overlay.setVisibility(View.VISIBLE);
					}
				}
			}
			else {
				// Barrel view shows the barrel for pistol and M16, but the laser keeps the
				// crosshairs.
				if (mSelectedWeapon != WEAPON_LASER) {
					mBarrelOverlay.setVisibility(View.VISIBLE);
				}
				else {
					mCrosshairs.setVisibility(View.VISIBLE);
				}
			}
		}
		else {
			// With weapons turned off, the crosshairs show whatever weapon is selected.
			mCrosshairs.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * Picks mSelectedHoleBitmap from the weapon and hole type. For a weapon id outside the three
	 * known ones, the previous bitmap is kept.
	 */
	private void setBulletHole() {
		Random randomGenerator = new Random();
		
		// select pistol bullethole randomly
		if (mSelectedWeapon == WEAPON_PISTOL) {
			if (mSelectedBulletholeType.equals(BULLETHOLE_BLOOD)) {
				// nextInt(2) returns 0 or 1, so each of the two pistol blood holes has an even
				// chance.
				int pistolRandom = randomGenerator.nextInt(2);
				if (pistolRandom == 1) {
					mSelectedHoleBitmap = m70BloodHoleBitmap02;
				}
				else {
					mSelectedHoleBitmap = m70BloodHoleBitmap05;
				}
			}
			else if (mSelectedBulletholeType.equals(BULLETHOLE_PLAIN)) {
				mSelectedHoleBitmap = m70PlainHoleBitmap02;				
			}
			else {
				mSelectedHoleBitmap = m70GlassHoleBitmap02;
			}
		}
		else if (mSelectedWeapon == WEAPON_LASER) {
			if (mSelectedBulletholeType.equals(BULLETHOLE_BLOOD)) {
				mSelectedHoleBitmap = m70BloodHoleBitmap01;
			}
			else if (mSelectedBulletholeType.equals(BULLETHOLE_PLAIN)) {
				mSelectedHoleBitmap = m70PlainHoleBitmap03;				
			}
			else {
				mSelectedHoleBitmap = m70GlassHoleBitmap02;
			}
		}
		else if (mSelectedWeapon == WEAPON_M16) { 
			if (mSelectedBulletholeType.equals(BULLETHOLE_BLOOD)) {
				mSelectedHoleBitmap = m160BloodHoleBitmap01;
			}
			else if (mSelectedBulletholeType.equals(BULLETHOLE_PLAIN)) {
				mSelectedHoleBitmap = m70PlainHoleBitmap01;				
			}
			else {
				mSelectedHoleBitmap = m70GlassHoleBitmap01;
			}
		}
	}
	
	/**
	 * Does nothing until the view has been laid out with a nonzero size. Before that,
	 * surfaceChanged starts the preview instead.
	 */
	private void restartPreview() {
		if ((mSurfaceView != null) && (mSurfaceView.getWidth() != 0) && (mSurfaceView.getHeight() != 0)) {	
			mSurfaceView.setAspectRatio(4f/3f);
			
			// The sizes passed here only affect the same-size check in setViewFinder. The preview
			// size actually used is chosen from the camera's list.
			setViewFinder(mOriginalViewFinderWidth, mOriginalViewFinderHeight, true);
		}
	}
	
	/**
	 * Opens the camera if needed, picks the preview and picture sizes, binds the surface and
	 * starts the preview. On success it re-enables shooting and redraws the overlay.
	 */
	private void setViewFinder(int previewwidth, int previewheight, boolean startPreview) {
        if (mPausing == true) {
            // We're pausing, the screen is off and we already stopped
            // the camera. We don't want to start the camera again
            // in this case in order to conserve power.
            return;
        }	

		// mSurfaceHolder is null before surfaceCreated and after surfaceDestroyed, and there is
		// nothing to preview onto then.
		if (!ensureCameraDevice() || isFinishing() || mSurfaceHolder == null) {
			return;
		}
		
        // Nothing to do if we're already previewing at this size.
		if (mPreviewing) {
			if (previewwidth == mViewFinderWidth && previewheight == mViewFinderHeight) {
				return;
			}
		}

		// surfaceChanged passes holder.isCreating(), so only the change that arrives while the
		// surface is being created starts a preview from there.
		if (!startPreview) {
			return;
		}

		Camera.Parameters p = mCamera.getParameters();
		
		// When the list is null, the width and height passed in are used as the preview size.
		List<Camera.Size> sizes = CameraReflect.getSupportedPreviewSizes(p);

		Iterator<Camera.Size> itSizes;

		// take the first preview size above 300x220, otherwise the last one listed
		if (sizes != null) {
			itSizes = sizes.listIterator();
			while (itSizes.hasNext()) {
				Camera.Size size = itSizes.next();
					
				previewheight = size.height;
				previewwidth = size.width;
					
				// Each pass overwrites the size, so the last entry remains if none passes. For
				// example, from 176x144, 320x240, 640x480, the 320x240 entry fails because its
				// height 240 is not above 300, and 640x480 is used.
				if ((previewheight > 300) && (previewwidth > 220)) {
					break;
				}
			}
		}
		
		sizes = CameraReflect.getSupportedPictureSizes(p);

		if (sizes != null) {
			Camera.Size size;
			int sizeCameraWidth, sizeCameraHeight;
			itSizes = sizes.listIterator(); 
			while( itSizes.hasNext()) {
				size = itSizes.next();
				sizeCameraWidth = size.width;
				sizeCameraHeight = size.height;
				
				// Only an exact 800x600 entry is accepted. Other sizes are skipped.
				if (sizeCameraWidth == 800 &&
						sizeCameraHeight == 600) {
					mPictureWidth = sizeCameraWidth;
					mPictureHeight = sizeCameraHeight;
					break;
				}
			}
		}
		
		// fall back to 800x600
		if (mPictureHeight < 1 && mPictureWidth < 1) {
			// Applies only when both values are still 0, which means no earlier call set them and
			// no 800x600 entry was found.
			mPictureWidth = 800;
			mPictureHeight = 600;
		}
		
		readPreference();
		
		mViewFinderWidth = mSupportedWidth;
		mViewFinderHeight = mSupportedHeight;
		
		// The zero check means the first successful pass defines the size that restartPreview
		// reuses later.
		if (mOriginalViewFinderHeight == 0) {
			mOriginalViewFinderWidth = mSupportedWidth;
			mOriginalViewFinderHeight = mSupportedHeight;
		}
		
        // A running preview is stopped before the surface and parameters change.
        if (mPreviewing) {
        	stopPreview();
        }
        
        try {
			mCamera.setPreviewDisplay(mSurfaceHolder);
		} catch (IOException e) {
			// Releases the camera and leaves mCamera null, so the next setViewFinder reopens it
			// through ensureCameraDevice.
			mCamera.release();
			mCamera = null;
			return;
		}
		
		// Parameters are applied with setParameters before startPreview, in this order.
		p.setPreviewFrameRate(24);

		p.setPictureSize(mPictureWidth, mPictureHeight);
		p.setPreviewSize(previewwidth, previewheight);
		mCamera.setParameters(p);

		try {
            mCamera.startPreview();
        } catch (Throwable ex) {
        	// On failure mPreviewing stays false and mStatus keeps its old value, so shooting
        	// stays blocked.
        	return;
        }
		
		// This is the only place that re-enables doShot after a shot, by setting mPreviewing and
		// putting mStatus back to IDLE.
		mPreviewing = true;
		
		mStatus = IDLE;
		
		drawOverlay();
	}
	
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		if (holder.getSurface() == null) {
			Log.d(TAG, "holder.getSurface() == null");
			return;
		}
		// Is true while the surface is still being created, so later size changes do not start a
		// preview here.
		boolean preview = holder.isCreating();
		setViewFinder(w, h, preview);
	}
	
	/**
	 * Only stores the holder. The preview starts from surfaceChanged, which follows creation.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		mSurfaceHolder = holder;
	}
	
	/**
	 * Stops and releases the camera before the surface goes away, and clears the holder so
	 * setViewFinder will not use it.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		stopPreview();		
		closeCamera();
		mSurfaceHolder = null;
	}

	/**
	 * Also clears mPreviewing, so doShot stays blocked until a new preview starts.
	 */
	private void closeCamera() {
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
			mPreviewing = false;
		}
	}
			
	/**
	 * Opens the camera lazily. Returns true only when a Camera object is held.
	 */
	private boolean ensureCameraDevice() {
		if (mCamera == null)
		{
			try {
				mCamera = Camera.open();
			} catch (RuntimeException e) {
				// Another app holds the camera; mCamera stays null.
			}
		}
		return mCamera != null;
	}

	/**
	 * Resets mPreviewing even when there is no camera, so doShot stays blocked.
	 */
	private void stopPreview() {
		if (mCamera != null) {
			mCamera.stopPreview();
	        mCamera.setPreviewCallback(null);
        }
		mPreviewing = false;
	}
	
	
//	 Sound pool defines
	
	public void playSound(int soundID) {
		float streamVolumeCurrent = mAudioService.getStreamVolume(AudioManager.STREAM_MUSIC);
		float streamVolumeMax = mAudioService.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Scales playback to the music stream's current level. For example, level 6 of a maximum
		// of 15 gives 0.4, used for both channels.
		float volume = streamVolumeCurrent / streamVolumeMax;
		
		mSoundPool.play(mSoundPoolMap.get(soundID), volume, volume, 1, 0, 1f);
	}
	
	/**
	 * Unmutes the system stream before leaving. onActivityResult mutes it again on return.
	 */
	private void displayPhoto() {
		mAudioService.setStreamMute(AudioManager.STREAM_SYSTEM, false);
		
		Intent photoIntent = new Intent(this, PhotoDisplay.class);
		Bundle dataBundle = new Bundle();
		dataBundle.putString("fileName", mFileName);
		photoIntent.putExtras(dataBundle);

		// The same file name is sent under two extra keys, "fileName" in the bundle and this
		// package-qualified key.
		photoIntent.putExtra("com.pelrotix.droidshot.PhotoFileName", mFileName);
		
		// The request code matches its case in onActivityResult, which mutes the system stream
		// again on return.
		startActivityForResult(photoIntent, ACTIVITY_PHOTO_DISPLAY);
	}
	
    public static final int ACTIVITY_PHOTO_DISPLAY = 0;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (mCamera != null)
		{
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}
	
    /**
     * savePhotoToContext sets it just before displayPhoto reads it, both inside the JPEG callback.
     */
    private String mFileName ="";
    
    private void savePhotoToContext(Bitmap bitmap) {
    	// The name is the current time in milliseconds followed by ".jpg".
    	mFileName = String.format("%d.jpg", System.currentTimeMillis());
    	
		try {
			// Writes into the app's private files directory. MODE_PRIVATE replaces any existing
			// file with the same name.
			FileOutputStream outStream = this.getApplicationContext().openFileOutput(mFileName, MODE_PRIVATE);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
			outStream.close();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
	}
    
    /**
     * Set by installIntentFilter and cleared in onPause.
     */
    private boolean mDidRegister = false;

    void installIntentFilter() {
        // build an intent filter for SD card related events.
        IntentFilter intentFilter =
                new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        intentFilter.addAction(Intent.ACTION_MEDIA_CHECKING);
        intentFilter.addDataScheme("file");
        mDidRegister = true;
    }
    
	/**
	 * The pool plays at most 4 streams at once on the music stream. Loading is asynchronous, so a
	 * sound may not be ready for a shot fired right after start-up.
	 */
	private void loadSounds() {
		mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
		mSoundPoolMap = new HashMap<Integer, Integer>();
		
		mSoundPoolMap.put(SOUND_PISTOL_SHOT, mSoundPool.load(this, R.raw.pistol_shot1, 1));
		mSoundPoolMap.put(SOUND_PISTOL_SILENCED, mSoundPool.load(this, R.raw.pistol_silenced1, 1));		
		mSoundPoolMap.put(SOUND_EXPLOSION, mSoundPool.load(this, R.raw.explosive, 1));
		mSoundPoolMap.put(SOUND_LASER_SHOT, mSoundPool.load(this, R.raw.laser_shot1, 1));
		mSoundPoolMap.put(SOUND_M16_SHOT, mSoundPool.load(this, R.raw.m16_shot1, 1));
		mSoundPoolMap.put(SOUND_M16_6_SHOT_FULL_AUTO, mSoundPool.load(this, R.raw.m16_6fullauto1, 1));
	}

    /**
     * Defaults apply when a key is missing: sounds and weapons on, all other flags off, sights
     * view and blood holes.
     */
    void readPreference() {
    	mPlaySounds = mPreferences.getBoolean("pref_play_sounds", true);
    	mShowWeapons = mPreferences.getBoolean("pref_show_weapons", true);
    	mM16FullAuto = mPreferences.getBoolean("pref_m16_full_auto", false);
    	mM16UseScope = mPreferences.getBoolean("pref_m16_use_scope", false);
    	mSilencePistol = mPreferences.getBoolean("pref_pistol_silence", false);
    	mTouchScreenToShoot = mPreferences.getBoolean("pref_touch_screen_shoot", false);
    	mSelectedPerspective = mPreferences.getString("pref_perspective", VIEW_SIGHTS);
    	mSelectedBulletholeType = mPreferences.getString("pref_bullethole_type", BULLETHOLE_BLOOD);
    }

    /**
     * Cycles backwards, wrapping from the pistol to the laser. It then refreshes the sound, shot
     * count and overlay.
     */
    private void decrementWeaponView() {
    	if (mSelectedWeapon == WEAPON_PISTOL) {
    		mSelectedWeapon = WEAPON_LASER;
    	}
    	else {
    		mSelectedWeapon--;
    	}
    	
    	setWeapon();
    	drawOverlay();
    }
    
    /**
     * Cycles forwards, wrapping from the laser back to the pistol.
     */
    private void incrementWeaponView() {
    	if (mSelectedWeapon < WEAPON_LASER) {
    		mSelectedWeapon++;
    	}
    	else {
    		mSelectedWeapon = WEAPON_PISTOL;
    	}
    	
    	setWeapon();
    	drawOverlay();
    }
    
    /**
     * Derives the overlay id, sound and shot count from mSelectedWeapon and the preferences. Call
     * it after readPreference so the preference flags are current.
     */
    private void setWeapon() {
    	switch (mSelectedWeapon) {
    	case WEAPON_PISTOL: 
    		mSelectedOverlay = mPistolOverlayInt;
    		if (mSilencePistol) {
        		mSelectedSound = SOUND_PISTOL_SILENCED;
    		}
    		else {
        		mSelectedSound = SOUND_PISTOL_SHOT;    			
    		}
    		mNumShots = 1;
    		break;
    	case WEAPON_M16: 
    		if (mM16UseScope) {
    			mSelectedOverlay = mScopeOverlayInt;
    		}
    		else {
    			mSelectedOverlay = mM16OverlayInt;
    		}
    		if (mM16FullAuto) {
        		mSelectedSound = SOUND_M16_6_SHOT_FULL_AUTO;
        		// Six matches the six-shot sound, and JpegPictureCallback scatters this many
        		// holes.
        		mNumShots = 6;
    		}
    		else {
        		mSelectedSound = SOUND_M16_SHOT;
        		mNumShots = 1;
    		}
    		break;
    	case WEAPON_LASER: 
    		mSelectedOverlay = 0;
    		mSelectedSound = SOUND_LASER_SHOT;
    		mNumShots = 1;

    		break;
    		
    	}
    }
    
    @Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onPause() {
		// Set before the camera is stopped, so setViewFinder cannot restart the preview during
		// shutdown.
		mPausing = true;
		mAudioService.setStreamMute(AudioManager.STREAM_SYSTEM, false);
		
		stopPreview();		
        closeCamera();
      
        if (mDidRegister) {
            mDidRegister = false;
        }
        
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		mAudioService.setStreamMute(AudioManager.STREAM_SYSTEM, false);
		
		stopPreview();
		closeCamera();
		super.onStop();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		mAudioService.setStreamMute(AudioManager.STREAM_SYSTEM, true);
		mPausing = false;

		readPreference();
		
		if (mTouchScreenToShoot) {		
			setSurfaceListener();
		}
		else {
			mSurfaceView.setOnClickListener(null);
		}
				
		setWeapon();
		drawOverlay();
		
        restartPreview();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) 
    {
        super.onActivityResult(requestCode, resultCode, intent);
        
        switch (requestCode) 
        {
            case ACTIVITY_PHOTO_DISPLAY:
        		mAudioService.setStreamMute(AudioManager.STREAM_SYSTEM, true);
                break;
            default: 
        }

		mPausing = false;
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        // The item id MENU_SETTINGS is what onOptionsItemSelected switches on.
        menu.add(0, MENU_SETTINGS, 0, "Settings");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
        	case MENU_SETTINGS:
                // create base intent
                Intent settingsActivity = new Intent(getBaseContext(), Preferences.class);
                
                startActivity(settingsActivity);
        		return true;
        	default:
        		return false;
        }
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_CAMERA:
			doShot();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

}
