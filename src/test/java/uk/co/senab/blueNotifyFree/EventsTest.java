/*
 * Checks the events tile. One event, a friend attending it and two friends with birthdays either
 * side of today are seeded. The events screen must list them and open the event's profile, showing
 * its attendees in the first test and Ann's declined answer in the second. Both helpers build
 * input relative to now, so the tests do not depend on the day they run.
 */
package uk.co.senab.blueNotifyFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uk.co.senab.blueNotifyFree.activity.EventsActivity;
import uk.co.senab.blueNotifyFree.activity.ProfileActivity;
import uk.co.senab.blueNotifyFree.model.HomeIcon;

/** Events and birthdays (home tile → two tabs → an event's profile). */
@RunWith(RobolectricTestRunner.class)
public class EventsTest extends AppTest {

	/**
	 * Shifts today by the offset and formats it as MM/dd with the year 1990 appended, so an offset
	 * of 1 gives tomorrow's month and day; Locale.US keeps the digits ASCII.
	 */
	static String birthday(int daysFromToday) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_YEAR, daysFromToday);
		return new SimpleDateFormat("MM/dd", Locale.US).format(day.getTime()) + "/1990";
	}

	static String event(String name) throws Exception {
		// Starts one day (86400 s) after now in epoch seconds and ends two hours (7200 s) later,
		// so the event is always upcoming.
		long start = System.currentTimeMillis() / 1000 + 86400;
		return FriendsTest.graph("me/events", "name=" + name + "&type=event&start_time=" + start + "&end_time=" + (start + 7200));
	}

	@Test
	public void eventsAndBirthdaysAreListedAndAnEventOpensWithItsAttendees() throws Exception {
		Activity home = FriendsTest.signedInHome();
		String party = event("Party");
		FriendsTest.graph(party + "/attending", "name=Carol&type=user");
		// Eve's birthday was yesterday, so her next one is almost a year off, while Dee's is
		// tomorrow.
		FriendsTest.graph("me/friends", "name=Eve&type=user&birthday=" + birthday(-1));
		FriendsTest.graph("me/friends", "name=Dee&type=user&birthday=" + birthday(1));

		Activity events = FriendsTest.tile(home, HomeIcon.EVENTS);
		String shown = FriendsTest.shows(events, "Party", "Dee", "Eve");

		assertEquals(EventsActivity.class, events.getClass());
		// Birthdays soonest first: tomorrow's before yesterday's (next year's).
		assertTrue(shown, shown.indexOf("Dee") >= 0 && shown.indexOf("Dee") < shown.indexOf("Eve"));

		FriendsTest.click(events, "Party");
		Activity profile = FriendsTest.next(events);
		assertEquals(ProfileActivity.class, profile.getClass());
		FriendsTest.shows(profile, "Party", events.getString(R.string.attendees), "Carol");
	}

	@Test
	public void aDeclinedEventShowsThatAnswer() throws Exception {
		Activity home = FriendsTest.signedInHome();
		String party = event("Party");
		// An empty form under the event's declined connection; the event's screen is then expected
		// to show Ann's answer as declined.
		Seed.graph(party + "/declined", "");

		Activity events = FriendsTest.tile(home, HomeIcon.EVENTS);
		FriendsTest.shows(events, "Party");
		FriendsTest.click(events, "Party");
		// The RSVP row shows the answer (the attendee lists show it too, as a heading).
		String shown = FriendsTest.shows(FriendsTest.next(events), "Party", "Ann");
		assertTrue(shown, shown.contains(events.getString(R.string.rsvp) + "\n" + events.getString(R.string.rsvp_declined)));
	}
}
