// Stand-in for the ActionBar-fork support library's Menu: the framework menu with a findItem that
// answers the support MenuItem type.
package android.support.v4.view;

public interface Menu extends android.view.Menu {

	@Override
	MenuItem findItem(int id);
}
