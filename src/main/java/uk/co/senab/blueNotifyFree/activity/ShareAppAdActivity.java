/*
 * Shares a promotional post for the app and closes at once without setting a layout: the post text
 * is the share_app_message string and its media is a link titled with the app name, passed to
 * PostFragment.sharePostTo.
 */
package uk.co.senab.blueNotifyFree.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.fragments.PostFragment;
import uk.co.senab.blueNotifyFree.model.Post;
import uk.co.senab.blueNotifyFree.model.PostMedia;

public class ShareAppAdActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Context context = getApplicationContext();

		PostMedia media = new PostMedia(null,
				"http://www.appvendor.example/applications/friendcaster/?action=get&utm_source=facebook&utm_medium=actionlink&utm_campaign=getfriendcaster",
				context.getString(R.string.app_name), null, null, null);

		PostFragment.sharePostTo(this,
				Post.createFromText(context.getString(R.string.share_app_message), media),
				true);

		// Finishing right after starting the share leaves nothing of this activity on screen.
		ShareAppAdActivity.this.finish();
	}
}
