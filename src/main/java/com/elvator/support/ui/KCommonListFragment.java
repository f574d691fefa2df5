/*
 * Fragment whose long press opens the subclass's operations menu and whose right fling enters
 * batch delete, which does nothing unless it is overridden.
 */
package com.elvator.support.ui;

public abstract class KCommonListFragment extends CommonListFragment {
    public KCommonListFragment(CommonListActivity activity) {
        super(activity);
    }

    public KCommonListFragment(CommonListActivity activity, RefreshRequestHandler handler) {
        super(activity, handler);
    }

    public void enterBatchDelete() {
    }

    public void onLongPress() {
        showOpsMenu();
    }

    @Override
    public void onRightFling() {
        enterBatchDelete();
    }

    protected abstract void showOpsMenu();
}
