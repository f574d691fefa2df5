/*
 * Menu command that can carry its own click callback, which CommonListFragment.onItemClick runs
 * instead of the fragment's command handler. Items built from an id have no callback, and callback
 * constructors always use id 0.
 */
package com.elvator.support.ui;

import com.elvator.common.MenuCommand;

public class CommandListItem extends MenuCommand {
    private final OnClickedEvent event;

    public interface OnClickedEvent {
        void onClicked(CommandListItem listItem);
    }

    public CommandListItem() {
        this.event = null;
    }

    public CommandListItem(int id, String item) {
        super(id, item, "");
        this.event = null;
    }

    public CommandListItem(int id, String item, String description) {
        super(id, item, description);
        this.event = null;
    }

    public CommandListItem(String item, OnClickedEvent event) {
        this(item, "", event);
    }

    public CommandListItem(String item, String description, OnClickedEvent event) {
        super(0, item, description);
        this.event = event;
    }

    public OnClickedEvent getEvent() {
        return this.event;
    }

    @Override
    protected String getSpeakString() {
        // A null description speaks only the item, while an empty one still adds a trailing comma.
        if (getDescription() != null) {
            return getItem() + "," + getDescription();
        }
        return getItem();
    }
}
