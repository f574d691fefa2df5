/* Stand-in for the maker's cloud sync server: the kinds of data it keeps backups of. */
package com.elvator.support.auth.syncv1;

/**
 * Kind of data a backup holds; each kind has its own folder of backups.
 */
public enum SyncType {
    SYNC_MUSIC
}
