/*
 * Command list item that speaks the CommandListItem text with the fixed tag string "[n1][h1]" in
 * front. Its constructors only forward to the matching CommandListItem ones.
 */
package com.elvator.support.ui;

public class CommandBrandListItem extends CommandListItem {
    public CommandBrandListItem() {
    }

    public CommandBrandListItem(int id, String item) {
        super(id, item);
    }

    public CommandBrandListItem(int id, String item, String description) {
        super(id, item, description);
    }

    public CommandBrandListItem(String item, OnClickedEvent event) {
        super(item, event);
    }

    public CommandBrandListItem(String item, String description, OnClickedEvent event) {
        super(item, description, event);
    }

    @Override
    protected String getSpeakString() {
        return "[n1][h1]" + super.getSpeakString();
    }
}
