/* Stand-in for the maker's cloud sync screen: lists the backups kept in the local "cloud" folder. */
package com.elvator.support.auth.syncv1;

import com.elvator.common.MenuItem;
import com.elvator.support.ui.CommandListItem;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * One row per stored backup, newest first (click restores it), then a row that makes a new backup.
 */
public class SyncFragment extends CommonListFragment {
    private final SyncType type;
    private final IOnRecoverHandler recover;
    private final IOnBackupHandler backup;

    public SyncFragment(CommonListActivity activity, SyncType type, IOnRecoverHandler recover, IOnBackupHandler backup) {
        super(activity);
        this.type = type;
        this.recover = recover;
        this.backup = backup;
    }

    @Override
    public void fillListView(List<MenuItem> list) {
        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        for (SyncFile file : Sync.list(mActivity, type)) {
            list.add(new CommandListItem("Backup " + file.getId(), format.format(new Date(file.time)),
                    item -> recover.run(file)));
        }
        list.add(new CommandListItem("Back up now", null, item -> backup.run(type)));
    }

    @Override
    public String getPromptText() {
        return "Cloud backups: choose one to restore, or back up now";
    }
}
