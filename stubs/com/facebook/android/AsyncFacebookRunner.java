/*
 * Stand-in for the old social-network Android SDK's AsyncFacebookRunner. The app never runs
 * requests through it; it only implements and calls its nested RequestListener (the fork's form:
 * one argument per callback, and the hook names the app's listeners override).
 */
package com.facebook.android;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public final class AsyncFacebookRunner {

	private AsyncFacebookRunner() {
	}

	/**
	 * A request's outcome. The answer goes onComplete -> a(String) -> handleResponse -> process, so a
	 * listener overrides whichever hook it likes; an I/O failure goes onIOException -> onNetworkError
	 * -> a(IOException), the other two failures straight to their a(..).
	 */
	public interface RequestListener {

		void a(FileNotFoundException e);

		void a(IOException e);

		void a(MalformedURLException e);

		default void onComplete(String response) {
			a(response);
		}

		default void a(String response) {
			handleResponse(response);
		}

		default void handleResponse(String response) {
			process(response);
		}

		default void process(String response) {
		}

		default void onIOException(IOException e) {
			onNetworkError(e);
		}

		default void onNetworkError(IOException e) {
			a(e);
		}

		default void onFileNotFoundException(FileNotFoundException e) {
			a(e);
		}

		default void onMalformedURLException(MalformedURLException e) {
			a(e);
		}
	}
}
