/*
 * Stack entry wrapping one CommonListFragment, which serves as the level's click listener and as
 * both of its item-list supports. Each query or event is forwarded to that fragment, with false or
 * null returned when none is held.
 */
package com.elvator.support.ui;

import android.content.Intent;
import android.widget.AdapterView;

import com.elvator.common.ListTouchFormActivity;

public class CommonListLevel extends ListTouchFormActivity.ListLevel {
    protected CommonListFragment handler = null;

    public CommonListLevel(CommonListFragment handler) {
        this(null, handler, handler, handler);
        // The prompt gets a trailing comma, so "Devices" becomes "Devices,", and the help text
        // comes from the fragment.
        setStrings(handler.getPromptText() + ",", handler.getHelpText());
        // Assigned after the chained constructor, whose field initializer has already set the
        // field to null.
        this.handler = handler;
    }

    private CommonListLevel(int[] itemStringIds, AdapterView.OnItemClickListener itemClickListener,
            ListTouchFormActivity.ItemListSupport lifeCycleListener, ListTouchFormActivity.ItemListSupport listItemSupport) {
        super(itemStringIds, itemClickListener, lifeCycleListener, listItemSupport);
    }

    public String getBackConfirmPromt() {
        return this.handler != null ? this.handler.getBackConfirmPromt() : null;
    }

    public CommonListFragment getCurrentPage() {
        return this.handler;
    }

    public boolean isBackConfirm() {
        return this.handler != null ? this.handler.isBackConfirm() : false;
    }

    public boolean isMenuAttached() {
        return this.handler != null ? this.handler.isMenuAttached() : false;
    }

    public boolean isTopLevel() {
        return this.handler != null ? this.handler.isTopLevel() : false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (this.handler != null) {
            this.handler.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected void onRightFling() {
        if (this.handler != null) {
            this.handler.onRightFling();
        }
    }
}
