/*
 * Drives profile screens through the real activities against the test server at StandIn.base(),
 * after seeding Graph objects with the FriendsTest and EventsTest helpers. Each test opens a
 * profile by its id through profile(), then checks what it shows and which action-bar tabs it
 * builds, or acts on it. The RSVP and mutual-friends tests find an info row by its label with
 * row(), then click two levels above the content line to open that row's dialog. The favourites
 * test re-launches the home screen after each star click, because the tile set is checked on a
 * fresh home activity.
 */
package uk.co.senab.blueNotifyFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import uk.co.senab.blueNotifyFree.activity.PhonesHomeActivity;
import uk.co.senab.blueNotifyFree.activity.ProfileActivity;
import uk.co.senab.blueNotifyFree.model.HomeIcon;

/** Profiles: the tabs each kind of profile gets, RSVP, favourites and mutual friends. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppTest {

	/**
	 * Opens the profile of the given Graph id through the app's own profile intent.
	 */
	static Activity profile(String id) {
		return Launch.startIntent(IntentFactory.createProfileIntent(id, false));
	}

	/**
	 * Joins the action-bar tab titles with commas and no trailing comma, e.g. "Info,Wall"; it
	 * gives the empty string when there are no tabs.
	 */
	static String tabs(Activity activity) {
		ActionBar bar = activity.getActionBar();
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < bar.getTabCount(); i++) {
			titles.append(i > 0 ? "," : "").append(bar.getTabAt(i).getText());
		}
		return titles.toString();
	}

	/** The content line of the profile's info row with this name. */
	static TextView row(View view, String name) {
		// A match is a name TextView whose text equals the label exactly; its content line is
		// looked up in the same parent, so the name and content views must be siblings.
		if (view instanceof TextView && view.getId() == R.id.item_name && name.contentEquals(((TextView) view).getText())) {
			return (TextView) ((View) view.getParent()).findViewById(R.id.item_content);
		}
		// Depth-first search in child order, so the first matching row in the tree wins; it
		// returns null when no row has that label.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = row(((ViewGroup) view).getChildAt(i), name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void eachKindOfProfileGetsItsInfoAndTabs() throws Exception {
		Activity home = FriendsTest.signedInHome();
		String app = FriendsTest.graph("me/apps", "name=Game&type=application&description=A+game&category=Games"
				+ "&subcategory=Puzzle&company=Games+Co");
		String group = FriendsTest.graph("me/groups", "name=Hikers&type=group");
		String event = EventsTest.event("Party");
		FriendsTest.graph("me/albums", "name=Trip&count=3");
		FriendsTest.graph("me/videos/uploaded", "name=Clip&source=http://video.example/1.mp4&picture=http://video.example/1.png");

		// The owner's own profile is the only one here with Albums, Photos and Videos tabs, so the
		// album and video seeded above are checked there.
		Activity me = FriendsTest.tile(home, HomeIcon.MY_PROFILE);
		FriendsTest.shows(me, "Ann");
		assertEquals("Info,Wall,Albums,Photos,Videos", tabs(me));
		FriendsTest.tab(me, home.getString(R.string.albums));
		FriendsTest.shows(me, "Trip");
		FriendsTest.tab(me, home.getString(R.string.videos));
		FriendsTest.shows(me, "Clip");
		Activity game = profile(app);
		FriendsTest.shows(game, "Game", "Games Co", "Puzzle", "A game");
		assertEquals("Info,Wall", tabs(game));
		Activity hikers = profile(group);
		FriendsTest.shows(hikers, "Hikers");
		assertEquals("Info,Wall,Photos,Members", tabs(hikers));
		Activity party = profile(event);
		FriendsTest.shows(party, "Party");
		assertEquals("Info,Wall,Attendees", tabs(party));
	}

	@Test
	public void anRsvpReachesTheServerAndShows() throws Exception {
		Activity home = FriendsTest.signedInHome();
		Activity party = profile(EventsTest.event("Party"));
		FriendsTest.shows(party, "Party");
		assertEquals(home.getString(R.string.rsvp_noReply), row(party.getWindow().getDecorView(), "RSVP").getText().toString());

		String[] answers = party.getResources().getStringArray(R.array.event_rsvp_label);
		// Answers with choice 2 and then choice 0, so the second answer must replace the first,
		// not just add to it.
		for (int choice : new int[] { 2, 0 }) {
			String answer = answers[choice];
			((View) row(party.getWindow().getDecorView(), "RSVP").getParent().getParent()).performClick();
			shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(choice);
			// Runs the dialog's click on the main looper before waiting for the new answer from
			// the server.
			shadowOf(Looper.getMainLooper()).idle();
			Seed.until(() -> FriendsTest.text(party) != null
					&& answer.contentEquals(row(party.getWindow().getDecorView(), "RSVP").getText()));
		}

		// The events list reads the answer back from the server too.
		String shown = FriendsTest.shows(FriendsTest.tile(home, HomeIcon.EVENTS), "Party");
		// After the loop the last answer is choice 0, so the events list must not still show the
		// earlier "maybe" and must show "attending".
		assertFalse(shown, shown.contains(home.getString(R.string.rsvp_maybe)));
		FriendsTest.shows(FriendsTest.tile(home, HomeIcon.EVENTS), home.getString(R.string.rsvp_attending));
	}

	@Test
	public void aFavouriteGetsAHomeTileUntilRemoved() throws Exception {
		Activity home = FriendsTest.signedInHome();
		Activity bob = profile(FriendsTest.graph("me/friends", "name=Bob&type=user"));
		FriendsTest.shows(bob, "Bob");
		View star = bob.findViewById(R.id.fave_icon);
		assertEquals(home.getString(R.string.add_fave), star.getContentDescription());

		star.performClick();
		assertEquals("Adding Bob to favourites", ShadowToast.getTextOfLatestToast());
		// A new home activity is started so the tile list is built again after the star was
		// clicked.
		Activity again = Launch.startIntent(new Intent(home, PhonesHomeActivity.class));
		Activity fave = FriendsTest.tile(again, HomeIcon.FAVOURITE);
		assertEquals(ProfileActivity.class, fave.getClass());
		FriendsTest.shows(fave, "Bob");

		star.performClick();
		assertEquals("Removing Bob from favourites", ShadowToast.getTextOfLatestToast());
		// A second click removes the favourite and the star's description goes back to "add".
		assertEquals(home.getString(R.string.add_fave), star.getContentDescription());
		Activity after = Launch.startIntent(new Intent(home, PhonesHomeActivity.class));
		// The tile helper fails with an AssertionError when no favourite tile exists, which is the
		// wanted outcome; the IllegalStateException is not an AssertionError, so it escapes the
		// catch and fails the test.
		try {
			FriendsTest.tile(after, HomeIcon.FAVOURITE);
			throw new IllegalStateException("the favourite tile stayed");
		} catch (AssertionError expected) {
			// no favourite tile left
		}
	}

	@Test
	public void mutualFriendsAreListedAndOpenTheirProfile() throws Exception {
		FriendsTest.signedInHome();
		String bob = FriendsTest.graph("me/friends", "name=Bob&type=user");
		String cy = FriendsTest.graph("me/friends", "name=Cy&type=user");
		// Seeds the mutual-friends answer as a JSON array holding only the second friend's id.
		Seed.post("/_rows/friends.getMutualFriends", "[\"" + cy + "\"]");
		Activity profile = profile(bob);
		FriendsTest.shows(profile, "Bob");

		((View) row(profile.getWindow().getDecorView(), profile.getString(R.string.mutual_friends)).getParent().getParent()).performClick();
		// The mutual-friends list shows in a dialog, so it is searched from that dialog's window,
		// not the profile's.
		View mutual = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		FriendsTest.shows(mutual, profile.getString(R.string.mutual_friends), "Cy");
		FriendsTest.click(mutual, "Cy");
		FriendsTest.shows(FriendsTest.next(profile), "Cy");
	}
}
