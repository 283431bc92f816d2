/*
 * Receives an item id and a selected-item count on selection or deselection.
 */
package uk.co.senab.blueNotifyFree.fragments.helpers;

public interface SelectionListener {

	void onSelected(String itemId, int selectedItems);

	void onDeselected(String itemId, int selectedItems);
}
