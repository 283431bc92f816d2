/*
 * Stand-in for ViewPagerIndicator's title provider (obfuscated c): a(position) is the page's title.
 */
package com.viewpagerindicator;

public interface c {
	String a(int position);
}
