package uk.co.senab.blueNotify.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;

import greendroid.widget.AsyncImageView;

/**
 * The photo viewer's image: a web image (AsyncImageView) that, once zoomable, can be pinched or
 * double-tapped to zoom (up to 4x) and dragged while zoomed. While zoomed it keeps the drags from
 * the pager around it. hasImage is true once the image of the current URL has loaded.
 */
public class TouchWebImageView extends AsyncImageView {

	private static final float MAX_ZOOM = 4f;

	private final ScaleType fitType;
	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector dragDetector;
	private OnImageViewLoadListener client;
	private boolean zoomable;
	private boolean hasImage;
	private float zoom = 1f;

	public TouchWebImageView(Context context) {
		this(context, null);
	}

	public TouchWebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		fitType = getScaleType() == ScaleType.MATRIX ? ScaleType.FIT_CENTER : getScaleType();
		setScaleType(fitType);
		super.setOnImageViewLoadListener(new OnImageViewLoadListener() {
			@Override
			public void onLoadingStarted() {
				if (client != null) {
					client.onLoadingStarted();
				}
			}

			@Override
			public void onLoadingEnded(AsyncImageView view) {
				hasImage = true;
				if (client != null) {
					client.onLoadingEnded(view);
				}
			}

			@Override
			public void onLoadingFailed() {
				hasImage = false;
				if (client != null) {
					client.onLoadingFailed();
				}
			}
		});
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		dragDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (zoom > 1f) {
					matrix.postTranslate(-dx, -dy);
					applyMatrix();
					return true;
				}
				return false;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (zoom > 1f) {
					resetZoom();
				} else {
					zoomBy(2f, e.getX(), e.getY());
				}
				return true;
			}
		});
	}

	@Override
	public void setOnImageViewLoadListener(OnImageViewLoadListener listener) {
		client = listener;
	}

	@Override
	public void setUrl(String url) {
		hasImage = false;
		super.setUrl(url);
	}

	public boolean hasImage() {
		return hasImage && getDrawable() != null;
	}

	/** Stops any load and drops the image (the default image too). */
	public void clearImage() {
		hasImage = false;
		super.setUrl(null);
		setImageDrawable(null);
		resetZoom();
	}

	/** Switching zoom off also returns the image to its fitted size. */
	public void setZoomable(boolean zoomable) {
		this.zoomable = zoomable;
		if (!zoomable) {
			resetZoom();
		}
	}

	public void resetZoom() {
		zoom = 1f;
		matrix.reset();
		setScaleType(fitType);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!zoomable || getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		scaleDetector.onTouchEvent(event);
		dragDetector.onTouchEvent(event);
		ViewParent parent = getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(zoom > 1f || event.getPointerCount() > 1);
		}
		super.onTouchEvent(event);
		return true;
	}

	private void zoomBy(float factor, float x, float y) {
		if (getScaleType() != ScaleType.MATRIX) {
			matrix.set(getImageMatrix());
			setScaleType(ScaleType.MATRIX);
		}
		float target = Math.max(1f, Math.min(MAX_ZOOM, zoom * factor));
		matrix.postScale(target / zoom, target / zoom, x, y);
		zoom = target;
		applyMatrix();
	}

	/** Keeps the image over the view: centred where smaller than it, edge to edge otherwise. */
	private void applyMatrix() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(r);
		matrix.postTranslate(shift(r.left, r.right, getWidth()), shift(r.top, r.bottom, getHeight()));
		setImageMatrix(matrix);
	}

	private static float shift(float start, float end, int size) {
		if (end - start <= size) {
			return (size - (end - start)) / 2 - start;
		}
		if (start > 0) {
			return -start;
		}
		return end < size ? size - end : 0;
	}
}
