/*
 * Describes one tile on the home screen: a title, a type code from the constants below, and a
 * stored position. The type code drives the rest, choosing the drawable in getIconResourceForTheme
 * (which getIconResource and getTintedIcon call) and the Intent in launch. getDefaultIcons builds
 * the stock tile set in memory. saveHomeIcons replaces the stored rows with a given list, and
 * getHomeIcons reads them back by position, optionally adding one tile per saved favourite.
 * Favourite tiles exist only in memory and carry the profile id they open.
 */
package uk.co.senab.blueNotifyFree.model;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import uk.co.senab.blueNotifyFree.DatabaseHelper;
import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.activity.CheckinsListActivity;
import uk.co.senab.blueNotifyFree.activity.CheckinsMapActivity;
import uk.co.senab.blueNotifyFree.activity.HomeActivityList;
import uk.co.senab.blueNotifyFree.IntentFactory;
import uk.co.senab.blueNotifyFree.AppUtils;

@DatabaseTable(tableName = "home_icon")
public class HomeIcon {

	/**
	 * Type codes stored in the "type" column; the values are not contiguous, and their numeric
	 * order is not the display order, which comes from the order field.
	 */
	public static final int NEWSFEED = 0;
	public static final int MY_PROFILE = 1;
	public static final int FRIEND_LIST = 2;
	public static final int GROUPS = 6;
	public static final int PAGES = 8;
	public static final int MESSAGES = 5;
	public static final int EVENTS = 7;
	public static final int CHAT = 3;
	public static final int CHECKINS = 4;
	public static final int NOTIFICATIONS = 9;
	public static final int PHOTOS = 10;
	public static final int TOP_APPS = 11;
	/**
	 * Given only to tiles that getHomeIcons builds from favourites.
	 */
	public static final int FAVOURITE = 999;

	// SPECIAL
	public static final int LOGIN = 910;

	@DatabaseField(columnName = "title")
	private String title;

	@DatabaseField(columnName = "type")
	private int type;

	/**
	 * Not a database column, so it lives only in memory; getHomeIcons sets it on FAVOURITE tiles
	 * and launch reads it.
	 */
	private String faveId;

	/**
	 * getHomeIcons sorts ascending on this value; setOrder is the only way to change it after
	 * construction.
	 */
	@DatabaseField(columnName = "order")
	private int order;

	public HomeIcon() {
		//Needed by ORMLite
	}

	public HomeIcon(String title, int type) {
		super();
		this.title = title;
		this.type = type;
	}

	public final int getIconResource() {
		return getIconResourceForTheme(false);
	}

	/**
	 * Returns 0 for a type with no case, such as 900, so callers must check for 0 before loading a
	 * drawable. FAVOURITE reuses the newsfeed artwork.
	 */
	public final int getIconResourceForTheme(boolean dark) {
		int resId = 0;
		switch (type) {
		case NEWSFEED:
			resId = dark ? R.drawable.icon_home_newsfeed_dark
					: R.drawable.icon_home_newsfeed;
			break;
		case MY_PROFILE:
			resId = dark ? R.drawable.icon_home_profile_dark
					: R.drawable.icon_home_profile;
			break;
		case FRIEND_LIST:
			resId = dark ? R.drawable.icon_home_people_dark
					: R.drawable.icon_home_people;
			break;
		case LOGIN:
			resId = dark ? R.drawable.icon_home_accounts_dark
					: R.drawable.icon_home_accounts;
			break;
		case CHAT:
			resId = dark ? R.drawable.icon_home_chat_dark
					: R.drawable.icon_home_chat;
			break;
		case CHECKINS:
			resId = dark ? R.drawable.icon_home_checkins_dark
					: R.drawable.icon_home_checkins;
			break;
		case MESSAGES:
			resId = dark ? R.drawable.icon_home_message_dark
					: R.drawable.icon_home_message;
			break;
		case GROUPS:
			resId = dark ? R.drawable.icon_home_groups_dark
					: R.drawable.icon_home_groups;
			break;
		case EVENTS:
			resId = dark ? R.drawable.icon_home_events_dark
					: R.drawable.icon_home_events;
			break;
		case PAGES:
			resId = dark ? R.drawable.icon_home_pages_dark
					: R.drawable.icon_home_pages;
			break;
		case NOTIFICATIONS:
			resId = dark ? R.drawable.icon_home_notifications_dark
					: R.drawable.icon_home_notifications;
			break;
		case PHOTOS:
			resId = dark ? R.drawable.icon_home_photos_dark
					: R.drawable.icon_home_photos;
			break;
		case TOP_APPS:
			resId = dark ? R.drawable.icon_home_top_apps_dark
					: R.drawable.icon_home_top_apps;
			break;
		case FAVOURITE:
			resId = dark ? R.drawable.icon_home_newsfeed_dark
					: R.drawable.icon_home_newsfeed;
			break;
		}
		return resId;
	}
	
	public final Drawable getTintedIcon(Context context, String color){
		// Color.parseColor throws IllegalArgumentException for a string it can't parse; a value
		// such as "#FF0000" works.
		int fillColor = Color.parseColor(color);
		Drawable icon = null;
		// Always starts from the light artwork, since the tint replaces its colour anyway.
		int resId = getIconResourceForTheme(false);
		if(resId != 0){
			icon = context.getResources().getDrawable(resId);
			// SRC_ATOP paints the fill colour only where the drawable already has pixels, so the
			// shape and transparency are kept.
			icon.setColorFilter(fillColor, PorterDuff.Mode.SRC_ATOP);
		}
		// null when the type has no drawable.
		return icon;
	}
	

	public final String getTitle() {
		return title;
	}

	public final int getType() {
		return type;
	}

	public final void setOrder(int order) {
		this.order = order;
	}

	public final String getFaveId() {
		return faveId;
	}
	
	/**
	 * Picks an Intent by type and starts it; a type with no case leaves intent null, so nothing is
	 * launched.
	 */
	public final void launch(Context context){
		Intent intent = null;
		Uri uri = null;
		switch (type) {
		case LOGIN:
			intent = new Intent("uk.co.senab.blueNotifyFree.action.LOGIN");
			// CLEAR_TOP finishes the activities above an existing instance of the target instead
			// of stacking a new one on top.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			break;
		case NEWSFEED:
			intent = IntentFactory.createStreamIntent(true);
			break;
		case MY_PROFILE:
			intent = IntentFactory.createProfileIntent("me", false);
			break;
		case FAVOURITE:
			// faveId is set only on tiles from getHomeIcons(helper, true); on any other tile it is
			// null.
			intent = IntentFactory.createProfileIntent(faveId, false);
			break;
		case FRIEND_LIST:
			uri = Uri.parse("fplusfree://friends");
			intent = new Intent(Intent.ACTION_VIEW, uri);
			// SINGLE_TOP together with CLEAR_TOP reuses the existing instance of the target
			// instead of recreating it.
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			break;
		case CHAT:
			String CHAT_PKG_NAME = "com.handmark.friendcaster.chat";
			// If the package is installed, its launcher Intent is used; otherwise
			// createMarketIntent sends the user to its store listing.
			if (AppUtils.isPackageInstalled(context, CHAT_PKG_NAME)) {
				intent = context.getPackageManager()
						.getLaunchIntentForPackage(CHAT_PKG_NAME);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
			} else {
				intent = IntentFactory.createMarketIntent(CHAT_PKG_NAME);
			}
			break;
		case CHECKINS:
			Class<?> activity;
			// Tablets get the map screen and other devices get the list.
			if (AppUtils.isTablet()) {
				activity = CheckinsMapActivity.class;
			} else {
				activity = CheckinsListActivity.class;
			}
			intent = new Intent(context, activity);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			break;
		case MESSAGES:
			intent = IntentFactory.createInboxIntent(true);
			break;
		case PAGES:
			uri = Uri.parse("fplusfree://pages");
			intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			break;
		case EVENTS:
			intent = IntentFactory.createEventsIntent(true);
			break;
		case GROUPS:
			uri = Uri.parse("fplusfree://groups");
			intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			break;
		case NOTIFICATIONS:
			intent = IntentFactory.createNotificationsIntent(true, null, null);
			break;
		case PHOTOS:
			intent = IntentFactory.createAlbumsIntent(true);
			break;
		case TOP_APPS:
			intent = IntentFactory.createTopAppsIntent(true);
			break;
		case 900:
			// Opens the list-style home screen
			intent = new Intent(context, HomeActivityList.class);
			break;

		}
		if(intent != null){
			context.startActivity(intent);
		}
	}

	/**
	 * The default tile set and its order. Titles come from string resources, so they follow the
	 * locale. The top apps tile is added only when AppUtils.isTopAppsEnabled() is true. order is left at
	 * 0 on every tile.
	 */
	public static List<HomeIcon> getDefaultIcons(Context context) {
		List<HomeIcon> items = new ArrayList<HomeIcon>();
		items.add(new HomeIcon(context.getString(R.string.newsfeed), NEWSFEED));
		items.add(new HomeIcon(context.getString(R.string.my_profile),
				MY_PROFILE));
		items.add(new HomeIcon(context.getString(R.string.friends),
				FRIEND_LIST));
		items.add(new HomeIcon(context.getString(R.string.photos), PHOTOS));
		items.add(new HomeIcon(context.getString(R.string.checkins), CHECKINS));
		items.add(new HomeIcon(context.getString(R.string.messages), MESSAGES));
		items.add(new HomeIcon(context.getString(R.string.notifications),
				NOTIFICATIONS));
		items.add(new HomeIcon(context.getString(R.string.groups), GROUPS));
		items.add(new HomeIcon(context.getString(R.string.events), EVENTS));
		items.add(new HomeIcon(context.getString(R.string.chat), CHAT));
		items.add(new HomeIcon(context.getString(R.string.pages), PAGES));
		if (AppUtils.isTopAppsEnabled()) {
			items.add(new HomeIcon(context.getString(R.string.top_apps),
					TOP_APPS));
		}
		return items;
	}

	/**
	 * Reads the stored tiles in ascending order and returns null for a null helper. With
	 * includeFavourites, each favourite is added after the stored tiles as a FAVOURITE tile, so
	 * favourites always come last whatever their order value.
	 */
	public static List<HomeIcon> getHomeIcons(DatabaseHelper helper,
			boolean includeFavourites) throws SQLException {
		if (helper == null) {
			return null;
		}
		List<HomeIcon> items;
		Dao<HomeIcon, String> dao = helper.getHomeIconDao();
		QueryBuilder<HomeIcon, String> qb = dao.queryBuilder();
		qb.orderBy("order", true);
		items = dao.query(qb.prepare());
		if (includeFavourites) {
			List<Favourite>  faves = Favourite.loadFavourites(helper);
			if (!faves.isEmpty()) {
				for (Favourite fave : faves) {
					final HomeIcon item = new HomeIcon(fave.getName(),
							FAVOURITE);
					item.faveId = fave.getId();
					items.add(item);
				}
			}
		}
		return items;
	}

	public static void saveHomeIcons(final DatabaseHelper helper,
			final List<HomeIcon> icons) throws SQLException {
		if (helper == null) {
			return;
		}
		Dao<HomeIcon, String> dao = helper.getHomeIconDao();
		DeleteBuilder<HomeIcon, String> deleteBuilder = dao.deleteBuilder();
		// Empties the table first so the list fully replaces the stored tiles; this delete is
		// issued before runInTransaction, not inside it.
		dao.delete(deleteBuilder.prepare());
		if (helper != null) {
			// The inserts run in one transaction, in list order, and each tile keeps the order
			// value it already holds.
			helper.runInTransaction(new Callable<Void>() {
				@Override
				@SuppressWarnings({ "synthetic-access" })
				public Void call() throws SQLException {
					Dao<HomeIcon, String> dao = helper.getHomeIconDao();
					for (HomeIcon item : icons) {
						dao.create(item);
					}
					return null;
				}
			});
		}
	}

}
