/*
 * Receives a flag that turns a refreshing state on or off.
 */
package uk.co.senab.blueNotifyFree.fragments.helpers;

public interface RefreshListener {

	void setRefreshing(boolean refreshing);

}
