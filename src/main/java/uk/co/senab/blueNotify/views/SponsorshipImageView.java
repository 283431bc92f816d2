package uk.co.senab.blueNotify.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import greendroid.widget.AsyncImageView;

import uk.co.senab.blueNotifyFree.AnalyticsHelper;
import uk.co.senab.blueNotifyFree.FPlusApplication;
import uk.co.senab.blueNotifyFree.ads.AdConfig;

/**
 * The home screen's sponsorship banner: the image named by the ad config's sponsorship (its file
 * URL, fetched through the image cache) while the sponsorship is active, hidden otherwise. The
 * listener hears when the image is on screen; trackImpression counts one view of it.
 */
public class SponsorshipImageView extends AsyncImageView {

	public interface ImageShownListener {
		void onImageShown();
	}

	private ImageShownListener listener;
	private String file;

	public SponsorshipImageView(Context context) {
		this(context, null);
	}

	public SponsorshipImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVisibility(View.GONE);
		setOnImageViewLoadListener(new OnImageViewLoadListener() {
			@Override
			public void onLoadingStarted() {
			}

			@Override
			public void onLoadingEnded(AsyncImageView view) {
				setVisibility(View.VISIBLE);
				if (listener != null) {
					listener.onImageShown();
				}
			}

			@Override
			public void onLoadingFailed() {
				setVisibility(View.GONE);
			}
		});
	}

	public void setListener(ImageShownListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		AdConfig.Sponsorship sponsorship = null;
		Context app = getContext().getApplicationContext();
		if (app instanceof FPlusApplication) {
			sponsorship = ((FPlusApplication) app).getAdConfig().getSponsorship();
		}
		if (sponsorship != null && sponsorship.isActive() && sponsorship.getFile() != null) {
			file = sponsorship.getFile();
			setUrl(file);
		} else {
			file = null;
			setVisibility(View.GONE);
		}
	}

	/** Records one impression of the shown sponsorship image. */
	public void trackImpression() {
		if (file != null && getVisibility() == View.VISIBLE) {
			AnalyticsHelper.sendEvent("sponsorship_impression", file, 1, true, true);
		}
	}
}
