/*
 * Shows photos full screen in a pager fragment, with a post fragment in a sliding drawer that
 * holds the comments and likes for the photo on screen. initAccount sends the photo fragment's
 * page changes and RefreshListener callbacks to this activity, and makes it the post fragment's
 * count listener. The photos come either from an album list plus a start position in the intent
 * extras, or from a "pid" query parameter on the intent's data URI. When the drawer is shown, or
 * the page changes while it is visible, the post fragment is pointed at the current photo's id so
 * the comments follow the photo.
 */
package uk.co.senab.blueNotifyFree.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.Menu;
import android.support.v4.view.MenuItem;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.handmark.friendcaster.core.accounts.Account2;

import java.util.List;

import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.fragments.PhotoFragment;
import uk.co.senab.blueNotifyFree.fragments.PostFragment;
import uk.co.senab.blueNotifyFree.fragments.helpers.RefreshListener;
import uk.co.senab.blueNotifyFree.fragments.helpers.SelectionListener;
import uk.co.senab.blueNotifyFree.model.Photo;

/**
 * Provides a large view of a photo.
 */
public class PhotoActivity extends FPlusActivity
		implements
			ViewPager.OnPageChangeListener,
			RefreshListener,
			SelectionListener {

	private PostFragment postFragment;

	private SlidingDrawer commentDrawer;
	private TextView commentCountText, likeCountText;

	private Animation hideAnimation, showAnimation;

	private PhotoFragment photoFragment;

	@Override
	protected final int getNavIndex() {
		return 10;
	}

	@Override
	protected final void initAccount(Bundle savedInstanceState, Account2 account) {
		// The window flag and window feature are set before setContentView, because Android
		// rejects requestWindowFeature once content has been added.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Window.FEATURE_ACTION_BAR_OVERLAY
		requestWindowFeature(9L);
		setContentView(R.layout.activity_photo);

		// Loaded once here and reused each time setRefreshing fades the comment drawer in or out.
		showAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
		hideAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);

		commentDrawer = (SlidingDrawer) findViewById(R.id.commentDrawer);
		commentCountText = (TextView) findViewById(R.id.num_comment_text);
		likeCountText = (TextView) findViewById(R.id.num_like_text);

		// The post fragment hides its header and reports its counts back through this activity's
		// SelectionListener methods.
		postFragment = ((PostFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_post));
		postFragment.setHeaderShown(false);
		postFragment.setCountListener(this);
		postFragment.hideHeader();

		photoFragment = (PhotoFragment) getSupportFragmentManager().findFragmentById(
				R.id.fragment_photo);
		// The casts pick which listener role this activity fills for the photo fragment.
		photoFragment.setPageChangeListener((ViewPager.OnPageChangeListener) this);
		photoFragment.setControlsListener((RefreshListener) this);

		Intent i = getIntent();
		Uri uri = i.getData();
		if (i.hasExtra("extra_photo_pos")) {
			List<Photo> photos = (List<Photo>) getIntent().getSerializableExtra("extra_album");
			int pos = getIntent().getIntExtra("extra_photo_pos", -1);

			photoFragment.setPhotos(photos, pos);

			// Any failure here, such as a null list or an index outside it, is swallowed; the
			// photos still show, but the post fragment has no post id.
			try {
				postFragment.setPostId(photos.get(pos).getId());
			} catch (Exception e) {}

		} else if (uri != null) {
			// On a URI launch the same "pid" value is given to both fragments, as photo id and as
			// post id.
			String pid = uri.getQueryParameter("pid");
			photoFragment.setPhotoId(pid);
			postFragment.setPostId(pid);

			// The edit extra only takes effect on a URI launch: the photo fragment is flagged for
			// a pending edit and given any EXTRA_TEXT as share text.
			if (i.hasExtra("extra_edit_photo")) {
				photoFragment.markEditPending();

				String text = i.getStringExtra(Intent.EXTRA_TEXT);
				if (text != null) {
					photoFragment.setShareText(text);
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open comment drawer and only leaves the activity once the drawer is
		// already closed.
		if (commentDrawer.isOpened()) {
			commentDrawer.animateClose();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public final void onSelected(String itemId, int count) {
		// Negative counts show as 0; this callback fills the comment count and its spoken
		// description.
		count = Math.max(count, 0);

		commentCountText.setText(String.valueOf(count));
		commentCountText.setContentDescription(String.valueOf(count) + " " + getString(R.string.comments));
	}

	@Override
	public final void onDeselected(String itemId, int count) {
		// Same clamping as onSelected, but it fills the like count and its description.
		count = Math.max(count, 0);

		likeCountText.setText(String.valueOf(count));
		likeCountText.setContentDescription(String.valueOf(count) + " " + getString(R.string.likes));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.photo_menu, menu);

		final MenuItem item = menu.findItem(R.id.menu_photo_tags);
		final PhotoFragment photoFrag = (PhotoFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_photo);

		// The fragment keeps the tags item so it can update it itself.
		photoFrag.setMenuItem(item);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		final PhotoFragment photoFrag = (PhotoFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_photo);

		switch (item.getItemId()) {
			case R.id.menu_view_high_resolution:
				photoFrag.loadHigherResolution();
				break;
			case R.id.menu_photo_tags:
				photoFrag.toggleTagMode(item);
				handled = true;
				break;
			case R.id.menu_make_profile_pic:
				photoFrag.openInBrowser();
				handled = true;
				break;
			case R.id.menu_save:
				photoFrag.savePhoto();
				handled = true;
				break;
		}

		// Menu_view_high_resolution leaves handled false, so after loading it the item still goes
		// to the superclass; the other three cases stop here.
		return handled || super.onOptionsItemSelected(item);
	}

	@Override
	public final void setRefreshing(boolean refreshing) {
		// Showing the drawer first retargets the post fragment at the current photo, so the
		// comments match what is on screen, and then fades the drawer in.
		if (refreshing) {
			final Photo photo = photoFragment.getCurrentPhoto();
			if (photo != null) {
				postFragment.setPostId(photo.getId());
			}
			commentDrawer.startAnimation(showAnimation);

			commentDrawer.setVisibility(View.VISIBLE);
		} else {
			// Hiding fades the drawer out, removes it from layout and closes it, so it reopens
			// collapsed.
			commentDrawer.startAnimation(hideAnimation);
			commentDrawer.setVisibility(View.GONE);
			commentDrawer.close();
		}
	}

	/**
	 * Only page selection matters here; scroll progress and scroll state are ignored.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageSelected(int position) {
		// Comments are reloaded on a page change only while the drawer is visible; a hidden drawer
		// is retargeted when setRefreshing(true) next shows it.
		if (commentDrawer.getVisibility() == View.VISIBLE) {
			final Photo photo = photoFragment.getCurrentPhoto();
			if (photo != null) {
				postFragment.setPostId(photo.getId());
			}
		}
	}
}
