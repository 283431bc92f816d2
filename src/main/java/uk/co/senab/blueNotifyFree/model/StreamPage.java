/*
 * Holds one page of posts with since and until strings cut from the first and last post times once
 * fromPosts has sorted them, plus a refresh flag that starts true and a saved-posts flag that can
 * only be set, never cleared.
 */
package uk.co.senab.blueNotifyFree.model;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class StreamPage implements Serializable {

	private static final long serialVersionUID = -1150082499324572349L;

	private List<Post> posts;
	private String until;
	private String since;

	private boolean refreshFromFb = true;
	private boolean savedPostsStream = false;

	private StreamPage(List<Post> posts, String since, String until) {
		this.posts = posts;
		this.until = until;
		this.since = since;
	}

	public final List<Post> getPosts() {
		return posts;
	}

	public final String getSince() {
		return since;
	}

	public final boolean isEmpty() {
		return posts == null || posts.isEmpty();
	}

	public final boolean isRefreshFromFb() {
		return refreshFromFb;
	}

	public final void setRefreshFromFb(boolean refreshFromFb) {
		this.refreshFromFb = refreshFromFb;
	}

	public final boolean isSavedPostsStream() {
		return savedPostsStream;
	}

	public final void markSavedPostsStream() {
		this.savedPostsStream = true;
	}

	/**
	 * Sorts the caller's list in place. With times 9000500 first and 4000200 last, since is
	 * 9000500/1000+1 = "9001" and until is 4000200/1000-1 = "3999"; null or empty posts leave both
	 * null.
	 */
	public static StreamPage fromPosts(List<Post> posts) {
		String until = null;
		String since = null;

		if (posts != null && !posts.isEmpty()) {
			// Sort the list by timestamp
			Collections.sort(posts, Post.timeComparator());
			since = Long.toString((posts.get(0).getTime() / 1000) + 1);
			until = Long.toString((posts.get(posts.size() - 1).getTime() / 1000) - 1);
		}
		return new StreamPage(posts, since, until);
	}

}
