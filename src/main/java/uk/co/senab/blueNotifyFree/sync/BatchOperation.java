/*
 * Collects content provider operations and sends them as one batch to the contacts provider
 * authority.
 */
package uk.co.senab.blueNotifyFree.sync;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.util.Log;

import java.util.ArrayList;

/**
 * Helper class for storing data in the platform content providers.
 */
public final class BatchOperation {
	
    private final String tag;
    private final ContentResolver resolver;
    
    /**
     * Package-visible queue of pending operations; filled by addOperation and emptied after each
     * apply.
     */
    ArrayList<ContentProviderOperation> operations;

    public BatchOperation(final Context context,
            final ContentResolver resolver) {
    	this.tag = BatchOperation.class.getSimpleName();
        this.resolver = resolver;
        operations = new ArrayList<ContentProviderOperation>();
    }

    public void addOperation(ContentProviderOperation operation) {
        operations.add(operation);
    }

    public void applyOperations() {
        // An empty queue skips the provider call entirely.
        if (operations.size() != 0) {
            try {
                resolver.applyBatch(ContactsContract.AUTHORITY, operations);
            } catch (final OperationApplicationException e) {
                Log.e(tag, "storing contact data failed", e);
            } catch (final RemoteException e) {
                Log.e(tag, "storing contact data failed", e);
            }

            // The queue is cleared whether the batch succeeded or threw, so operations from a
            // failed batch are not sent again on the next apply.
            operations.clear();
        }
    }
}
