/*
 * Callback that receives the item the user selected.
 */
package uk.co.senab.blueNotifyFree.fragments.helpers;

public interface ItemCallback<E> {
	
	void onItemSelected(E item);
}
