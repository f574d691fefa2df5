/*
 * List activity that shows a stack of levels, each wrapping a CommonListFragment that fills the
 * shared item list and handles its clicks. enter pushes a level, and back or the back key pops
 * one, asking first when the current fragment wants confirmation and clearing selection flags
 * before leaving a KMultipleSelectFragment. Unless TTS is forbidden, it binds the main service,
 * keeps the interface in the static mService and then calls onServiceConneted. Activity results go
 * to every level on the stack, while right flings and the menu key go only to the current level.
 */
package com.elvator.support.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import base.core.service.IMainService;

import com.elvator.common.ActivityHelper;
import com.elvator.common.BindingManager;
import com.elvator.common.DeviceHelper;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.MenuItem;
import com.elvator.common.gesture.GestureEvents;
import com.elvator.common.gesture.GestureHandler;
import com.elvator.common.gesture.TouchGestureHandler;
import com.elvator.common.view.CommonGestureListView;
import com.elvator.common.view.TouchAttacher;
import com.elvator.support.Fusion;
import com.elvator.support.R;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.app.FullScreenDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CommonListActivity extends ListTouchFormActivity {
    /**
     * Set on connect and cleared on disconnect. Because it is static, it is shared by every
     * instance, so the latest connect or disconnect from any instance decides its value.
     */
    public static IMainService mService;

    /**
     * Each callback registers the current interface, null on disconnect, with BindingManager
     * together with this activity and this connection.
     */
    protected ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            CommonListActivity.mService = IMainService.Stub.asInterface(service);
            BindingManager.getInstance().setService(CommonListActivity.mService, CommonListActivity.this, mConnection);
            // Runs after mService is stored and registered, so subclasses see it non-null here.
            CommonListActivity.this.onServiceConneted();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            CommonListActivity.mService = null;
            BindingManager.getInstance().setService(CommonListActivity.mService, CommonListActivity.this, mConnection);
        }
    };

    public void back() {
        back(true);
    }

    /**
     * Levels count from 1: at level 1 the activity finishes; deeper, one level is popped, with
     * needConfirm passed on as the isPlaySound argument.
     */
    public void back(boolean needConfirm) {
        if (this.mCurrentLevel == 1) {
            finish();
        } else {
            notifyBackToPreviousLevel(this, 1, needConfirm);
        }
    }

    public void enter(CommonListFragment fragment) {
        super.notifyNewLevelEnter(this, new CommonListLevel(fragment));
    }

    public CommonListFragment getCurrentFragment() {
        CommonListLevel level = getCurrentLevel();
        return level != null ? level.getCurrentPage() : null;
    }

    /**
     * mCurrentLevel is one-based against mLevelList, so level 2 sits at index 1. Zero or less
     * gives null, and so does a level that is not a CommonListLevel.
     */
    public CommonListLevel getCurrentLevel() {
        if (this.mCurrentLevel <= 0) {
            return null;
        }
        ListTouchFormActivity.ListLevel level = this.mLevelList.get(this.mCurrentLevel - 1);
        if (level instanceof CommonListLevel) {
            return (CommonListLevel) level;
        }
        return null;
    }

    public BaseAdapter getListAdapter() {
        return this.mListAdapter;
    }

    public List<MenuItem> getListItems() {
        return this.mItemList;
    }

    public CommonGestureListView getListView() {
        return this.mListView;
    }

    @Override
    public void notifyBackToPreviousLevel(ListTouchFormActivity currentActivity) {
        notifyBackToPreviousLevel(currentActivity, 1);
    }

    @Override
    public void notifyBackToPreviousLevel(ListTouchFormActivity currentActivity, int whichStep) {
        notifyBackToPreviousLevel(currentActivity, whichStep, true);
    }

    @Override
    public void notifyBackToPreviousLevel(ListTouchFormActivity currentActivity, int whichStep, boolean isPlaySound) {
        CommonListFragment fragment = getCurrentFragment();
        if (fragment instanceof KMultipleSelectFragment) {
            KMultipleSelectFragment multipleSelectFragment = (KMultipleSelectFragment) fragment;
            multipleSelectFragment.resetSelectable();
        }
        super.notifyBackToPreviousLevel(currentActivity, whichStep, isPlaySound);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every CommonListLevel on the stack gets the result, not only the current one, so the
        // fragment that started the request still receives it when it is below the top.
        // A copy is walked: a fragment may go back a level on its result.
        Iterator<ListTouchFormActivity.ListLevel> it = new ArrayList<>(this.mLevelList).iterator();
        while (it.hasNext()) {
            ListTouchFormActivity.ListLevel level = it.next();
            if (level instanceof CommonListLevel) {
                ((CommonListLevel) level).onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Checks run in order. A top-level fragment or level 1 leaves through the platform back
        // handling. A level without confirmation, or a null level, pops at once. A confirming
        // level shows a dialog and pops only on OK.
        CommonListLevel currentLevel = getCurrentLevel();
        if (this.mCurrentLevel > 0 && currentLevel != null && currentLevel.isTopLevel()) {
            super.onBackPressed();
        } else if (this.mCurrentLevel == 1) {
            super.onBackPressed();
        } else if (currentLevel == null || !currentLevel.isBackConfirm()) {
            notifyBackToPreviousLevel(this);
        } else {
            String backConfirmPrompt = currentLevel.getBackConfirmPromt();
            // Falls back to the you_have_not_saved string when the fragment supplies no prompt.
            // The cancel button is labelled with the fragment's prompt text.
            ConfirmDialog confirmDlg = new ConfirmDialog(this.mContext, backConfirmPrompt == null ? getString(R.string.you_have_not_saved) : backConfirmPrompt);
            confirmDlg.setCancelText(currentLevel.getCurrentPage().getPromptText());
            confirmDlg.setOnResultListener(new FullScreenDialog.onResultListener() {
                @Override
                public void onResult(boolean isOK) {
                    if (isOK) {
                        CommonListActivity.this.notifyBackToPreviousLevel(CommonListActivity.this);
                    }
                }
            });
            confirmDlg.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, and only while DeviceHelper is not yet initialized, so
        // simulation is decided once.
        if (!DeviceHelper.isInitialized()) {
            // Simulated mode unless the companion package is installed
            boolean isSimulate = true;
            PackageManager pm = getPackageManager();
            try {
                // Only whether the lookup throws matters; the returned info is not used.
                pm.getPackageInfo("com.elvator.phoneapp.kc", PackageManager.GET_META_DATA);
                isSimulate = false;
            } catch (PackageManager.NameNotFoundException e) {
            }
            DeviceHelper.getInstance().setSimulate(isSimulate);
        }
        super.onCreate(savedInstanceState);
        ActivityHelper.init(this);
        ActivityHelper.setup(this);
        BindingManager.getInstance().attach(this);
        // When TTS is forbidden, no service is bound and the entry prompt is cleared. onDestroy
        // checks the same flag before unbinding.
        if (!Fusion.forbiddenTTS()) {
            BindingManager.bindMainService(this, this.mConnection);
        } else {
            this.mEnterString = null;
        }
        if (this.mListView != null) {
            // A right fling is passed to the current level's right-fling handler.
            this.mListView.setGestureListener(GestureEvents.FLING_RIGHT, new GestureHandler.OnTouchActionListener() {
                @Override
                public void onTouchActionPerformed(MotionEvent event, GestureEvents.GestureAction gesture) {
                    CommonListLevel level = CommonListActivity.this.getCurrentLevel();
                    if (level != null) {
                        level.onRightFling();
                    }
                }
            });
        }
        // The touch gesture handler is attached only when the layout has a view with id imageView
        // and a list view exists.
        View imageView = findViewById(R.id.imageView);
        if (imageView != null && this.mListView != null) {
            new TouchAttacher(this.mListView).attach(new TouchGestureHandler(this, imageView));
        }
    }

    @Override
    protected void onDestroy() {
        // Any exception from unbinding is ignored, so super.onDestroy still runs.
        try {
            if (!Fusion.forbiddenTTS()) {
                unbindService(this.mConnection);
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On the menu key, a fragment with a menu attached handles it as a right
        // fling, and the key is not passed on.
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            CommonListLevel currentLevel = getCurrentLevel();
            if (currentLevel != null && currentLevel.isMenuAttached()) {
                currentLevel.onRightFling();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Empty hook for subclasses, called from onServiceConnected after mService is set and
     * registered.
     */
    public void onServiceConneted() {
    }

    /**
     * Calls setData with null as the second argument and the given listener. Fragments call this
     * with themselves after refilling the item list.
     */
    public void refreshListView(AdapterView.OnItemClickListener l) {
        setData(this, null, l);
    }

    /**
     * Sets mEnterString, which onCreate sets to null when TTS is forbidden.
     */
    public void setPrompt(String prompt) {
        this.mEnterString = prompt;
    }
}
