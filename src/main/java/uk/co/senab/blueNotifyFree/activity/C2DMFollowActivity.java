/*
 * Shows a small window with a left icon that offers to open a web page; both button handlers end
 * the activity.
 */
package uk.co.senab.blueNotifyFree.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.google.android.apps.analytics.easytracking.TrackedActivity;

import uk.co.senab.blueNotifyFree.R;

public class C2DMFollowActivity extends TrackedActivity {
    
    public void onCloseClick(View v) {
        finish();
    }
    
    public void onFollowClick(View v) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/examplestudio")));
        finish();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Window features must be requested before setContentView or the platform throws, and the
        // icon drawable can only be set afterwards.
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        
        setContentView(R.layout.activity_c2dm_follow);
        
        getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.icon);
    }
}
