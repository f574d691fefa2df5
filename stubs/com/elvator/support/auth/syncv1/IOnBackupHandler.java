/* Stand-in for the maker's cloud sync server: called when a new backup is asked for. */
package com.elvator.support.auth.syncv1;

/**
 * Makes a new backup of the given kind.
 */
public interface IOnBackupHandler {
    void run(SyncType syncType);
}
