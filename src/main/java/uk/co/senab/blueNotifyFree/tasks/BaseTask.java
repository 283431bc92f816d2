/*
 * Base for background jobs that act on one account. The constructor binds the shared Facebook
 * client to the account's saved session and loads the account's preferences. runRequest sends a
 * blocking API call and passes its outcome to a listener, and subclasses put their work in
 * execute.
 */
package uk.co.senab.blueNotifyFree.tasks;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import com.handmark.friendcaster.core.accounts.Account2;

import uk.co.senab.blueNotifyFree.AppUtils;

public abstract class BaseTask {
    protected Facebook facebook;
    protected Context context;
    protected SharedPreferences prefs;
    protected Account2 accountService;

    public BaseTask(Context context, Account2 service) {
        this.context = context;
        facebook = AppUtils.getFacebook();
        accountService = service;
        accountService.restoreSession(context, facebook);
        prefs = accountService.getPreferences(context);
    }

	/**
	 * Runs on the calling thread. The two specific catches must stay ahead of IOException, their
	 * superclass, or they would never be reached; exceptions of these types thrown by onComplete
	 * also land in the matching callback.
	 */
	protected final void runRequest(Bundle request, AsyncFacebookRunner.RequestListener listener) {
        try {
        	listener.onComplete(facebook.request(request));
        } catch (FileNotFoundException e) {
            listener.onFileNotFoundException(e);
        } catch (MalformedURLException e) {
            listener.onMalformedURLException(e);
        } catch (IOException e) {
            listener.onIOException(e);
        }
	}
	
	public abstract void execute(Intent intent);
}
