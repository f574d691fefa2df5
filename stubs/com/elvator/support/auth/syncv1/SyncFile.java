/* Stand-in for the maker's cloud sync server: one stored backup in the local "cloud" folder. */
package com.elvator.support.auth.syncv1;

/**
 * One stored backup: its number and when it was stored.
 */
public class SyncFile {
    final int id;
    final long time;

    SyncFile(int id, long time) {
        this.id = id;
        this.time = time;
    }

    public int getId() {
        return id;
    }
}
