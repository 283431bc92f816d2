/*
 * Shared contract for serializable models that expose a string id and a display name.
 */
package uk.co.senab.blueNotifyFree.model;

import java.io.Serializable;

public interface IGraphObject extends Serializable {

	public String getId();

	public String getName();

}
