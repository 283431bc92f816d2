package com.shared.lib.net;

/** Multipart uploads: their progress is reported to a ProgressListener. */
public final class MultipartUpload {

	public interface ProgressListener {
		/** The share of the upload sent so far, 0 to 100. */
		void onProgress(int percent);
	}

	private MultipartUpload() {
	}
}
