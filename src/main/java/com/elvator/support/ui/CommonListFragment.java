/*
 * Base for a page shown inside a CommonListLevel: subclasses fill the activity's shared item list
 * in fillListView and supply prompt text, and this class routes clicks. A click is first spoken. A
 * CommandListItem's callback or an ExtendListItem's onClicked then gets the first chance, and only
 * otherwise does the click reach onCmdItemClicked or onDataItemClicked. The refresh methods clear
 * and refill that same list object, then notify the activity's adapter.
 */
package com.elvator.support.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.MenuCommand;
import com.elvator.common.MenuItem;
import com.elvator.support.Fusion;

import java.util.List;

public abstract class CommonListFragment implements AdapterView.OnItemClickListener, ListTouchFormActivity.ItemListSupport {
    protected static final int LIST_ITEM_ADD = -1;
    protected static final int LIST_ITEM_CANCEL = -12;
    protected static final int LIST_ITEM_DELETE = -3;
    protected static final int LIST_ITEM_FAVORITE = -6;
    protected static final int LIST_ITEM_KEY = -8;
    protected static final int LIST_ITEM_LEARN = -11;
    protected static final int LIST_ITEM_MATCH = -13;
    protected static final int LIST_ITEM_NOACTION = 0;
    protected static final int LIST_ITEM_PRODUCT = -4;
    protected static final int LIST_ITEM_REMARK = -14;
    protected static final int LIST_ITEM_RENAME = -2;
    protected static final int LIST_ITEM_SEND = -10;
    protected static final int LIST_ITEM_UPDATE = -9;
    protected static final int LIST_ITEM_UPLOAD = -7;
    protected static final int LIST_ITEM_VENDOR = -5;
    protected static final int LIST_WEB_ERROR_ITEM = -1;
    protected static final int LIST_WEB_PRODUCT_ITEM = -3;
    protected static final int LIST_WEB_UPDATE_ITEM = -2;
    protected static final int LIST_WEB_VENDOR_ITEM = -4;
    protected final int LIST_WEB_CONTROLLER_ITEM = -5;
    protected final String KEY_PREF_WATCH_TOPIC = "watch_topic_list";
    protected final String KEY_PREF_WATCH_USER = "watch_user_list";
    protected final CommonListActivity mActivity;
    protected final String WEB_CODE = "code";
    protected final int WEB_REQUEST_FAILED = -1;
    protected final int WEB_REQUEST_INIT = 0;
    protected final int WEB_REQUEST_SUCCESS = 1;
    protected final String WEB_RESPONSE = "response";
    protected final String WEB_TOKEN = "token";
    /**
     * Null when the one-argument constructor is used.
     */
    protected final RefreshRequestHandler handler;

    public interface RefreshRequestHandler {
        void onRefreshRequest(Object obj);
    }

    public abstract void fillListView(List<MenuItem> list);

    public abstract String getPromptText();

    public CommonListFragment(CommonListActivity activity) {
        this.mActivity = activity;
        this.handler = null;
    }

    public CommonListFragment(CommonListActivity activity, RefreshRequestHandler handler) {
        this.mActivity = activity;
        this.handler = handler;
    }

    @Override
    public void fillItemList() {
        // The activity's own list is cleared in place, so fillListView always receives that list
        // and never a new one.
        List<MenuItem> items = this.mActivity.getListItems();
        items.clear();
        fillListView(items);
    }

    public CommonListActivity getActivity() {
        return this.mActivity;
    }

    /**
     * Defaults are no confirmation prompt, no confirmation, no attached menu and not top level.
     * CommonListLevel passes these on to decide back and menu-key handling.
     */
    public String getBackConfirmPromt() {
        return null;
    }

    public String getHelpText() {
        return getPromptText();
    }

    public List<MenuItem> getListModel() {
        return this.mActivity.getListItems();
    }

    public boolean isBackConfirm() {
        return false;
    }

    public boolean isMenuAttached() {
        return false;
    }

    public boolean isTopLevel() {
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onCmdItemClicked(MenuCommand cmd) {
    }

    public void onDataItemClicked(MenuItem item) {
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // position indexes the activity's item list directly, so that list must hold the rows the
        // adapter shows.
        MenuItem item = this.mActivity.getListItems().get(position);
        // Speaking comes before any handler, so every click is announced even when a callback
        // consumes it.
        Fusion.syncTTS(item.getCommonSpeakString(this.mActivity));
        // A CommandListItem with a callback consumes the click, and so does an ExtendListItem
        // whose onClicked returns true. A CommandListItem without a callback falls through to
        // onCmdItemClicked because it is a MenuCommand.
        if (item instanceof CommandListItem) {
            CommandListItem cmdListItem = (CommandListItem) item;
            if (cmdListItem.getEvent() != null) {
                cmdListItem.getEvent().onClicked(cmdListItem);
                return;
            }
        } else if (item instanceof ExtendListItem) {
            ExtendListItem extListItem = (ExtendListItem) item;
            if (extListItem.onClicked(extListItem)) {
                return;
            }
        }
        if (item instanceof MenuCommand) {
            onCmdItemClicked((MenuCommand) item);
        } else {
            onDataItemClicked(item);
        }
    }

    public void onRightFling() {
    }

    /**
     * Refills the list the same way as fillItemList but only notifies the adapter. refreshListView
     * also hands this fragment to the activity as the click listener.
     */
    public void refreshFragment() {
        List<MenuItem> items = getListModel();
        items.clear();
        fillListView(items);
        refreshModel();
    }

    public void refreshListView() {
        fillItemList();
        this.mActivity.refreshListView(this);
        this.mActivity.getListAdapter().notifyDataSetChanged();
    }

    public void refreshModel() {
        this.mActivity.getListAdapter().notifyDataSetChanged();
    }
}
