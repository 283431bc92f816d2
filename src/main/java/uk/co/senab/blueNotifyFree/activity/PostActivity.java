/*
 * Shows one post in a dialog-styled activity by adding a PostFragment to the content pane and
 * passing it the post from the launching intent.
 */
package uk.co.senab.blueNotifyFree.activity;

import android.content.Intent;
import android.net.Uri;

import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.fragments.PostFragment;
import uk.co.senab.blueNotifyFree.model.Post;

public class PostActivity extends FPlusDialogFragmentActivity {

	PostFragment postFragment;
	
	{
		// Set at construction, before any lifecycle method runs.
		showAsDialog = true;
	}

	@Override
	protected final void createFragments() {
		postFragment = new PostFragment();
		getSupportFragmentManager().beginTransaction().add(R.id.content_pane, postFragment)
				.commitAllowingStateLoss();
	}

	@Override
	protected final void handleIntent(Intent intent) {
		final Intent i = getIntent();
		final Uri uri = i.getData();
		final String postId = uri != null ? uri.getQueryParameter("id") : null;

		final Post post = i.hasExtra("post") ? (Post) i.getSerializableExtra("post") : null;

		// An "id" query parameter on the URI takes priority, passed with any serialized Post
		// extra; otherwise the extra's own id is used, and with neither the fragment is given
		// nothing.
		if (postId != null) {
			postFragment.setPost(post, postId);
		} else if (post != null) {
			postFragment.setPost(post, post.getId());
		}
	}

	@Override
	public final void onLoadingChanged(boolean refreshing) {
	}
}
