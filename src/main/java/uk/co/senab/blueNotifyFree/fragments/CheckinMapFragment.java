/*
 * Draws check-ins as dots on a plain background, each placed by longitude and latitude scaled to
 * the bounding box of all of them. setCheckins copies the list and clears the selection.
 * showCheckin and a tap on a dot set the selected index, which onDraw paints larger, in another
 * colour and labelled. Drawing and hit-testing both recompute positions from the current view
 * size. A tap is reported by list index to the activity when it implements OnMapItemClickListener.
 */
package uk.co.senab.blueNotifyFree.fragments;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.SupportActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.blueNotifyFree.model.Checkin;

/**
 * Check-ins placed by their coordinates. There are no map tiles: the view draws one dot per
 * check-in, scaled to the bounding box of all of them. Tapping a dot reports its position to the
 * host's OnMapItemClickListener; showCheckin marks one dot and labels it.
 */
public class CheckinMapFragment extends Fragment {

	public interface OnMapItemClickListener {
		void onMapItemClick(int position);
	}

	private OnMapItemClickListener mapItemClickListener;
	private List<Checkin> checkins = new ArrayList<Checkin>();
	/**
	 * Index into checkins of the marked dot, or -1 for none; cleared whenever the list is
	 * replaced, since old indices no longer match.
	 */
	private int selected = -1;

	@Override
	public void onAttach(SupportActivity activity) {
		super.onAttach(activity);
		if (activity instanceof OnMapItemClickListener) {
			mapItemClickListener = (OnMapItemClickListener) activity;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new CheckinMapView(inflater.getContext());
	}

	public final void setCheckins(List<Checkin> checkins) {
		// A copy, so later changes to the caller's list do not move dots until setCheckins is
		// called again; null gives an empty map.
		this.checkins = checkins != null ? new ArrayList<Checkin>(checkins) : new ArrayList<Checkin>();
		selected = -1;
		redraw();
	}

	/** Marks the check-in (matched by its post id) and labels it. */
	public final void showCheckin(Checkin checkin) {
		// If no post id matches, the selection stays cleared and no dot is marked.
		selected = -1;
		for (int i = 0; i < checkins.size(); i++) {
			if (TextUtils.equals(checkins.get(i).getPostId(), checkin.getPostId())) {
				selected = i;
				break;
			}
		}
		redraw();
	}

	private void redraw() {
		View view = getView();
		// Before onCreateView or after the view is gone there is nothing to invalidate; the next
		// onDraw reads the current fields anyway.
		if (view != null) {
			view.invalidate();
		}
	}

	private final class CheckinMapView extends View {

		private final float density = getResources().getDisplayMetrics().density;
		private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		CheckinMapView(Context context) {
			super(context);
			setBackgroundColor(0xFFE5ECF3);
			textPaint.setColor(Color.DKGRAY);
			textPaint.setTextSize(13 * density);
		}

		/** x, y of each check-in: longitude across, latitude up, inside a margin. */
		private float[] positions() {
			int n = checkins.size();
			double minLat = Double.MAX_VALUE, maxLat = -Double.MAX_VALUE;
			double minLon = Double.MAX_VALUE, maxLon = -Double.MAX_VALUE;
			double[] lat = new double[n], lon = new double[n];
			for (int i = 0; i < n; i++) {
				Location location = checkins.get(i).getLocation();
				lat[i] = location.getLatitude();
				lon[i] = location.getLongitude();
				minLat = Math.min(minLat, lat[i]);
				maxLat = Math.max(maxLat, lat[i]);
				minLon = Math.min(minLon, lon[i]);
				maxLon = Math.max(maxLon, lon[i]);
			}
			// An empty list leaves the bounds at their extremes, but both loops then run zero
			// times and an empty array is returned.
			float margin = 24 * density;
			float width = Math.max(0, getWidth() - 2 * margin);
			float height = Math.max(0, getHeight() - 2 * margin);
			float[] xy = new float[2 * n];
			for (int i = 0; i < n; i++) {
				// Example: longitudes 10 to 20 and a check-in at 15 give margin + 0.5 × width.
				// When all check-ins share one longitude the span is zero, so the dot is centred
				// instead of dividing by zero.
				xy[2 * i] = margin + (maxLon > minLon ? (float) ((lon[i] - minLon) / (maxLon - minLon)) * width : width / 2);
				// Measured down from maxLat, so the northernmost check-in sits at the top margin.
				xy[2 * i + 1] = margin + (maxLat > minLat ? (float) ((maxLat - lat[i]) / (maxLat - minLat)) * height : height / 2);
			}
			return xy;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			float[] xy = positions();
			dotPaint.setColor(0xFF3B5998);
			// The selected dot is skipped here and drawn last, so it lies over its neighbours.
			for (int i = 0; i < checkins.size(); i++) {
				if (i != selected) {
					canvas.drawCircle(xy[2 * i], xy[2 * i + 1], 6 * density, dotPaint);
				}
			}
			if (selected >= 0 && selected < checkins.size()) {
				float x = xy[2 * selected], y = xy[2 * selected + 1];
				dotPaint.setColor(0xFFD9534F);
				canvas.drawCircle(x, y, 9 * density, dotPaint);
				Checkin checkin = checkins.get(selected);
				String label = checkin.getAuthorName() + ": " + checkin.getSummary();
				float textWidth = textPaint.measureText(label);
				// Centres the label over the dot but keeps it inside the view; a label wider than
				// the view starts at the left edge.
				float left = Math.max(0, Math.min(x - textWidth / 2, getWidth() - textWidth));
				// The baseline sits 14dp above the dot, but never higher than one text size from
				// the top, so the label is not cut off.
				canvas.drawText(label, left, Math.max(textPaint.getTextSize(), y - 14 * density), textPaint);
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
				// Claiming the down event is what makes this view receive the matching up event.
				return true;
			}
			if (event.getActionMasked() == MotionEvent.ACTION_UP) {
				int hit = nearestDot(event.getX(), event.getY());
				if (hit >= 0) {
					selected = hit;
					invalidate();
					if (mapItemClickListener != null) {
						mapItemClickListener.onMapItemClick(hit);
					}
				}
				performClick();
				return true;
			}
			return super.onTouchEvent(event);
		}

		@Override
		public boolean performClick() {
			return super.performClick();
		}

		/** The dot nearest the point, if it lies within reach of a finger; else -1. */
		private int nearestDot(float x, float y) {
			float[] xy = positions();
			// A hit must be within 24dp of a dot's centre; distances stay squared to avoid a
			// square root. Because the test is <=, the later of two equally near dots wins.
			float reach = 24 * density;
			float best = reach * reach;
			int hit = -1;
			for (int i = 0; i < checkins.size(); i++) {
				float dx = xy[2 * i] - x, dy = xy[2 * i + 1] - y;
				float distance = dx * dx + dy * dy;
				if (distance <= best) {
					best = distance;
					hit = i;
				}
			}
			return hit;
		}
	}
}
