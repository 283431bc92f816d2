/*
 * Drives the groups and pages tiles of a signed-in home screen against seeded graph responses,
 * then follows a list entry into the profile screen. Each test seeds its graph paths before
 * opening the tile, checks the screen class and its text, then clicks an entry and checks the
 * profile that opens.
 */
package uk.co.senab.blueNotifyFree;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uk.co.senab.blueNotifyFree.activity.GroupsActivity;
import uk.co.senab.blueNotifyFree.activity.PagesActivity;
import uk.co.senab.blueNotifyFree.activity.ProfileActivity;
import uk.co.senab.blueNotifyFree.model.HomeIcon;

/** Groups and pages (home tile → list → the group's or page's profile). */
@RunWith(RobolectricTestRunner.class)
public class GroupsPagesTest extends AppTest {

	@Test
	public void groupsTileListsGroupsAndAGroupOpensWithItsMembers() throws Exception {
		Activity home = FriendsTest.signedInHome();
		// The value graph returns is used as the group's path, so the member seeded on the next
		// line belongs to this group.
		String hikers = FriendsTest.graph("me/groups", "name=Hikers&description=Weekend+walks&type=group");
		FriendsTest.graph(hikers + "/members", "name=Gus&type=user");

		Activity groups = FriendsTest.tile(home, HomeIcon.GROUPS);

		assertEquals(GroupsActivity.class, groups.getClass());
		FriendsTest.shows(groups, "Hikers", "Weekend walks");
		FriendsTest.click(groups, "Hikers");
		Activity profile = FriendsTest.next(groups);
		assertEquals(ProfileActivity.class, profile.getClass());
		// Members sit on their own tab of the profile screen, so the member's name is only checked
		// after switching to it.
		FriendsTest.tab(profile, home.getString(R.string.members));
		FriendsTest.shows(profile, "Hikers", "Gus");
	}

	@Test
	public void pagesTileListsLikedAndManagedPagesAndAPageOpens() throws Exception {
		Activity home = FriendsTest.signedInHome();
		// Liked pages come from me/likes and managed ones from me/accounts; the list is expected
		// to show each under its own header, likes first, as checked below.
		FriendsTest.graph("me/likes", "name=Cafe&category=Food&type=page");
		FriendsTest.graph("me/accounts", "name=Shop&category=Retail&type=page");

		Activity pages = FriendsTest.tile(home, HomeIcon.PAGES);

		assertEquals(PagesActivity.class, pages.getClass());
		FriendsTest.shows(pages, home.getString(R.string.likes), "Cafe", home.getString(R.string.managed), "Shop");
		FriendsTest.click(pages, "Cafe");
		Activity profile = FriendsTest.next(pages);
		assertEquals(ProfileActivity.class, profile.getClass());
		// A page's profile shows its category under a label, so the label and the seeded value are
		// both checked.
		FriendsTest.shows(profile, "Cafe", home.getString(R.string.category), "Food");
	}
}
