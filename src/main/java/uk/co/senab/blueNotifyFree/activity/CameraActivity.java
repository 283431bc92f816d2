/*
 * Takes a photo with the system camera and forwards it to a send action. On first start,
 * initAccount does one of three things: it returns a home-screen shortcut, falls back to the app's
 * launcher screen on unsuitable devices, or launches the camera to write into a new file. The
 * camera's result arrives in onActivityResult, the file is handed to the media scanner, and
 * onScanCompleted sends the content uri it reports. photoFile is kept across recreation so the
 * scan callback can still match it.
 */
package uk.co.senab.blueNotifyFree.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.Intent.ShortcutIconResource;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.Menu;

import java.io.File;

import com.common.android.util.AndroidVersion;
import com.handmark.friendcaster.core.accounts.Account2;

import uk.co.senab.blueNotifyFree.AnalyticsHelper;
import uk.co.senab.blueNotifyFree.ImageUtils;
import uk.co.senab.blueNotifyFree.MediaScanner;
import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.platform.SDK5;

public class CameraActivity extends FPlusActivity implements MediaScanner.MediaScanListener {	
	/**
	 * Target file for the camera output; null until the camera is launched or the path is restored
	 * from saved state.
	 */
	private File photoFile;
    /**
     * Read from the launch intent only on a fresh start; onStart logs an analytics event while it
     * is true.
     */
    private boolean fromLauncher = true;
	
	@Override
	public final void onScanCompleted(String path, Uri uri) {
		// The scanner may report other paths; only the file this activity created is sent.
		if (photoFile != null && path.equals(photoFile.getAbsolutePath())) {
			sendPhoto(uri);
		}
	}

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	if (Activity.RESULT_OK == resultCode) {
    		switch (requestCode) {
    			// 655 is the request code used when launching the camera in initAccount.
    			case 655:
			        // If we have a valid file handle
		        	if (photoFile != null && photoFile.exists()) {
		        		// Scan the media
						MediaScanner.scanFiles(getApplicationContext(), new String[]{photoFile.getAbsolutePath()}, null, this);
					} else {
						finish();
					}
    				break;
    			// This request expects the picked image's uri in the result data.
    			case 656:
    				Uri pictureUri = data.getData();
    				// Check the returned image uri is valid
    	        	if (pictureUri != null) {
    	        		sendPhoto(pictureUri);
    	        	} else {
    					finish();
    				}
					break;
    		}
    	} else {
    		// A cancelled or failed result ends the activity without sending anything.
    		finish();
    	}
    }

    @Override
    protected final void initAccount(Bundle savedInstanceState, Account2 account) {
    	if (savedInstanceState == null) {
	    	Intent i = getIntent();
            fromLauncher = i.getBooleanExtra("camera_from_launcher", true);

	    	// Intercept if we have a shortcut intent
			String action = i.getAction();
			if (action != null && Intent.ACTION_CREATE_SHORTCUT.equals(action)) {
				// Create the new intent with our own action
				Intent newi = new Intent("uk.co.senab.blueNotifyFree.action.TAKE_PHOTO"); 
				newi.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    		
				// Result intent for the shortcut
				Intent returnIntent = new Intent();
				// Set the final intent and resource
				returnIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, newi);
				returnIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.upload_photo));
				returnIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
						ShortcutIconResource.fromContext(this, R.drawable.icon_photo) );
						
				// Return result
				setResult(RESULT_OK, returnIntent);
				finish();
			} else if( AndroidVersion.SDK_INT >= 5 && !SDK5.isDeviceSuitableForCamera( this.getApplicationContext() )) {
				Intent intent = this.getPackageManager().getLaunchIntentForPackage( this.getPackageName() );
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				startActivity(intent);
				finish();
	        } else {
		    	// Get uri and call camera
				Intent c = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// Gets the file thats going to be used for the photo
				photoFile = new File(ImageUtils.getPhotoDirectory(), System.currentTimeMillis() + ".jpg");
				if (photoFile.exists()) {
					photoFile.delete(); // If somehow it exists, delete it
				}
				// Set the output
				c.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
				
				try {
					startActivityForResult(c, 655);
				} catch (ActivityNotFoundException e) {
					// Something went wrong, exit
					finish();
				}
	        }
    	} else if (savedInstanceState.containsKey("media_file")) {
			photoFile = new File(savedInstanceState.getString("media_file"));
		}
    }
    
    @Override
    public void onStart() {
        super.onStart();

        if (fromLauncher) {
            AnalyticsHelper.trackEvent("launcher_take_photo", true, false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
    	if (photoFile != null) {
    		bundle.putString("media_file", photoFile.getAbsolutePath());
    	}
    	super.onSaveInstanceState(bundle);
    }
    
    private void sendPhoto(Uri pictureUri) {
        if (pictureUri != null) {
        	Intent intent = new Intent("friendstream.intent.action.SEND");
            intent.setType("image/jpeg");
            intent.putExtra(Intent.EXTRA_STREAM, pictureUri);
            startActivity(intent);
        }
        // Finishes even when no uri was given, so a null uri just closes the activity.
        finish();
	}

	@Override
	protected final int getNavIndex() {
		return -1;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false shows no options menu.
		return false;
	}
}
