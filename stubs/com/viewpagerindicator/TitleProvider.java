/*
 * Stand-in for ViewPagerIndicator's TitleProvider: getTitle(position) is the page's title.
 */
package com.viewpagerindicator;

public interface TitleProvider {
	String getTitle(int position);
}
