/*
 * Multiple-selection page working on the activity's shared list. fillListView marks the items
 * already present as selectable and inserts a select-all command at index 0. Clicking that command
 * selects every other item and swaps in a quit-select-all command, which does the reverse.
 * Clicking a data item toggles it and speaks its new state, and CommonListActivity calls
 * resetSelectable before leaving this page.
 */
package com.elvator.support.ui;

import com.elvator.common.MenuCommand;
import com.elvator.common.MenuItem;
import com.elvator.support.Fusion;
import com.elvator.support.R;

import java.util.List;

public abstract class KMultipleSelectFragment extends CommonListFragment {
    protected boolean multipleSelectEnable = false;
    /**
     * Both commands are built once per fragment and matched by identity in onCmdItemClicked.
     */
    protected MenuCommand quitSelectAllItem;
    protected MenuCommand selectAllItem;

    public KMultipleSelectFragment(CommonListActivity activity) {
        super(activity);
        this.selectAllItem = new MenuCommand(R.string.select_all, activity.getString(R.string.select_all)) {
            @Override
            public boolean isInMultiMode() {
                return true;
            }

            @Override
            public boolean isLongClickable() {
                return true;
            }

            @Override
            public boolean isMultiSelectable() {
                return true;
            }
        };
        this.quitSelectAllItem = new MenuCommand(R.string.quit_select_all, activity.getString(R.string.quit_select_all)) {
            @Override
            public boolean isInMultiMode() {
                return true;
            }

            @Override
            public boolean isLongClickable() {
                return true;
            }

            @Override
            public boolean isMultiSelectable() {
                return true;
            }
        };
    }

    @Override
    public void fillListView(List<MenuItem> itemList) {
        for (MenuItem menuItem : itemList) {
            menuItem.setSelectable(true);
        }
        this.multipleSelectEnable = true;
        itemList.add(0, this.selectAllItem);
    }

    @Override
    public String getPromptText() {
        return this.mActivity.getString(R.string.enter_multi_select);
    }

    @Override
    public void onCmdItemClicked(MenuCommand cmd) {
        if (cmd == this.selectAllItem) {
            selectAll(true);
            getListModel().set(0, this.quitSelectAllItem);
            Fusion.syncTTS(this.mActivity.getString(R.string.all_selected));
        } else if (cmd == this.quitSelectAllItem) {
            selectAll(false);
            getListModel().set(0, this.selectAllItem);
            Fusion.syncTTS(this.mActivity.getString(R.string.deselected));
        }
        // Runs after any command click, including commands that are neither of the two select
        // items.
        refreshModel();
    }

    @Override
    public void onDataItemClicked(MenuItem item) {
        if (item.isSelected()) {
            item.setSelected(false);
        } else {
            item.setSelected(true);
        }
        // Speaks the state after the toggle, so an item that was unselected announces the selected
        // string.
        Fusion.syncTTS(this.mActivity.getString(item.isSelected() ? R.string.selected : R.string.not_selected));
        refreshModel();
    }

    public abstract void onLongPress();

    public void resetSelectable() {
        // Walks the whole list, including the select command at index 0.
        for (MenuItem item : getListModel()) {
            item.setSelectable(false);
            item.setSelected(false);
        }
    }

    // Index 0 holds the select-all / quit-select-all command, so start at 1
    protected void selectAll(boolean isSelect) {
        List<MenuItem> itemList = getListModel();
        // With select-all plus three items, only indices 1 to 3 change.
        for (int i = 1; i < itemList.size(); i++) {
            itemList.get(i).setSelected(isSelect);
        }
    }
}
