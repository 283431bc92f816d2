// Stand-in for the ActionBar-fork support library's MenuItem: the framework menu item, with a click
// listener that can also be set on framework menu items.
package android.support.v4.view;

import android.support.v4.app.MenuWrap;

public interface MenuItem extends android.view.MenuItem {

	interface OnMenuItemClickListener extends android.view.MenuItem.OnMenuItemClickListener {

		boolean onMenuItemClick(MenuItem item);

		@Override
		default boolean onMenuItemClick(android.view.MenuItem item) {
			return onMenuItemClick(MenuWrap.item(item));
		}
	}
}
