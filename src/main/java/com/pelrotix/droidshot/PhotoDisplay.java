/*
 * Shows one photo full screen in landscape with an ad banner, and lets the user save it as a JPEG
 * on external storage, share that JPEG, or return. onCreate decodes the file named by the
 * launching intent's "fileName" extra from the app's private files into photoBitmap. saveFile
 * writes that bitmap to saveFileName, and Share only sends once saveFile succeeds. The private
 * file is deleted when the screen finishes, from onPause, onStop or Return.
 */
package com.pelrotix.droidshot;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoDisplay extends Activity {

    private static final String TAG = "PhotoDisplay";

    // Menu item ids
    public static final int MENU_SHARE = 0;
    public static final int MENU_RETURN = 1;
    public static final int MENU_SAVE = 2;
    
    private String fileName = "";
    /**
     * Built once per instance from the current time in milliseconds: a time of 1000 gives
     * <external storage>/droidshot/1000.jpg, so every Save and Share on this screen writes the
     * same file.
     */
    private String saveFileName = String.format(Environment.getExternalStorageDirectory() +"/droidshot/%d.jpg", System.currentTimeMillis());
    
    private ImageView photo;
    private Bitmap photoBitmap;
    private FrameLayout photoFrame;
    
    private File photoFile;
    private Uri imageUri;
           
    @Override
    public void onCreate(Bundle savedInstanceState){
    	super.onCreate(savedInstanceState); 
    	
    	// The launching intent must carry extras holding "fileName", a name inside the app's
    	// private file directory.
    	fileName = getIntent().getExtras().getString("fileName");
        
        // Hide the window title.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Go fullscreen
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //Lock our orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);        
        
        // This comes after requestWindowFeature, which Android requires to be called before
        // content is set.
        setContentView(R.layout.photo_display);
        
        // Create the ad
        AdView adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");

        // Add AdView to the view hierarchy
        LinearLayout layout = (LinearLayout) findViewById(R.id.photo_layout);
        layout.addView(adView);
        
        // Initiate an ad request
        AdRequest request = new AdRequest();
        adView.loadAd(request);
        
        // Grab the image file named in the intent
        photoFile = getFileStreamPath(fileName);
    	
    	imageUri = Uri.fromFile(photoFile);
    	
    	photo = new ImageView(this);
    	
    	try {
    		// If decoding fails the bitmap stays null: the ImageView shows nothing and saveFile
    		// returns false, so Save and Share do nothing.
    		photoBitmap = MediaStore.Images.Media.getBitmap(
                    this.getContentResolver(), imageUri);
    	} catch (FileNotFoundException e) {
    		e.printStackTrace();
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
    	
    	photo.setImageBitmap(photoBitmap);
    	
    	photoFrame = (FrameLayout) findViewById(R.id.photo);
    	
    	photoFrame.addView(photo);
    	
    	Log.d(TAG, "onCreate'd");
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
    }
    @Override
    protected void onPause(){
    	// The temporary file goes once the screen is finishing; a recreated screen decodes it
    	// again. Deleting an already missing file just returns false, so repeating it in onStop
    	// and Return is harmless.
    	if (photoFile != null && isFinishing()) {
    		photoFile.delete();
    	}
        super.onPause();
    }
    
    @Override
    protected void onResume(){
        super.onResume();
    }
    
    @Override
    protected void onStop(){
    	if (photoFile != null && isFinishing()) {
    		photoFile.delete();
    	}
        super.onStop();
    }
    
    public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);
    	menu.add(0,MENU_SHARE,0,"Share");
    	menu.add(0,MENU_SAVE,0,"Save");
    	menu.add(0,MENU_RETURN,0,"Return");
    	return true;
	}
    
    public boolean onOptionsItemSelected(MenuItem item) {
    	super.onOptionsItemSelected(item);
    	boolean ret = true;
    	
    	switch (item.getItemId()) {
    	
    	case MENU_SAVE:	    		
			saveFile();
			break;
    	
    	case MENU_RETURN:
    		if (photoFile != null) {
        		photoFile.delete();
        	}
    		finish();
    		break;
    	
    	case MENU_SHARE:
    		if (!saveFile()) {
    			break;
    		}
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
	        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+saveFileName));
	        sendIntent.setType("image/jpeg");
	        startActivity(Intent.createChooser(sendIntent, "Send Image To:"));
    		break;
    		
		default:
			// Unknown ids return false so the item can still be handled elsewhere.
			ret = false;
    	}
    	
    	return ret;
    }

    // Save the image to the SD card; false when there is no photo or it could not be written
	private boolean saveFile() {
		if (photoBitmap == null) {
			return false;
		}
		File saveDirectory = new File(Environment.getExternalStorageDirectory() +"/droidshot/");
		// The return value is ignored. If the directory cannot be made, opening the stream throws
		// FileNotFoundException and the method returns false.
		saveDirectory.mkdirs();
		   try {    
    	     FileOutputStream saveFileStream = new FileOutputStream(saveFileName);
    	     // Quality 100 is the top of the JPEG range of 0 to 100.
    	     photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, saveFileStream);
    	     saveFileStream.close();
    	     return true;
    	   } catch (FileNotFoundException e) {
    	     e.printStackTrace();
    	   } catch (IOException e) {
    	     e.printStackTrace();
    	   }    	 	
    	   return false;
	}
}
