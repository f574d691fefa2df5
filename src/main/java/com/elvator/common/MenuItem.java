package com.elvator.common;

import android.content.Context;

/**
 * One row of a spoken list: the shown text, an optional description, and the selection flags of
 * the multi-select pages.
 */
public abstract class MenuItem {
    private boolean selectable;
    /**
     * Kept apart from selectable: turning selectable off does not clear it.
     */
    private boolean selected;

    public MenuItem() {
    }

    protected abstract String getItem();

    protected String getDescription() {
        return null;
    }

    protected String getDescription2() {
        return null;
    }

    protected abstract String getSpeakString();

    protected int getIconResourceId() {
        return 0;
    }

    /** What is spoken when the row is reached or clicked; the row's text when it has no speech of its own. */
    public String getCommonSpeakString(Context context) {
        String speak = getSpeakString();
        return speak != null ? speak : getItem();
    }

    /** The row as shown: the item and, when there is one, its description. */
    public String getCommonTitle() {
        String description = getDescription();
        // Example: "Repeat" with description "all" is shown as "Repeat, all", with a space, unlike
        // the comma MenuCommand speaks.
        return description == null || description.isEmpty() ? getItem() : getItem() + ", " + description;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
