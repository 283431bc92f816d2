package uk.co.senab.blueNotifyFree.model;

import java.io.Serializable;

/**
 * A post's attachment: picture, link, name, description, caption and Graph type ("photo", "link",
 * "video", ...). Any field may be null. Post stores it flattened into its media columns and builds
 * a new one on each getMedia().
 */
public class PostMedia implements Serializable {

	private static final long serialVersionUID = 4213917735329047717L;

	private final String picture;
	private final String link;
	private final String name;
	private final String description;
	private final String caption;
	private final String type;

	public PostMedia(String picture, String link, String name,
			String description, String caption, String type) {
		this.picture = picture;
		this.link = link;
		this.name = name;
		this.description = description;
		this.caption = caption;
		this.type = type;
	}

	/** The thumbnail URL (Graph "picture"). */
	public final String getPicture() {
		return picture;
	}

	/** The target URL (Graph "link", a video source or the app's photo URL). */
	public final String getLink() {
		return link;
	}

	public final String getName() {
		return name;
	}

	public final String getDescription() {
		return description;
	}

	public final String getCaption() {
		return caption;
	}

	public final String getType() {
		return type;
	}

}
