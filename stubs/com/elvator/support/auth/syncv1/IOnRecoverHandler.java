/* Stand-in for the maker's cloud sync server: called when a stored backup is chosen for restore. */
package com.elvator.support.auth.syncv1;

/**
 * Restores the chosen backup.
 */
public interface IOnRecoverHandler {
    void run(SyncFile syncFile);
}
