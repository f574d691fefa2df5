/*
 * Menu command whose spoken text joins the item, the optional description and, in help mode, a
 * non-empty help string. Nameplate items get a fixed tag prefix. Subclasses override onClicked to
 * take clicks before the fragment's handlers.
 */
package com.elvator.support.ui;

import com.elvator.common.MenuCommand;
import com.elvator.support.Fusion;
import com.elvator.common.LogUtil;

public class ExtendListItem extends MenuCommand {
    public String helpString;

    public ExtendListItem(int id, String item) {
        super(id, item, "");
    }

    public ExtendListItem(int id, String item, String description) {
        super(id, item, description);
    }

    public ExtendListItem(int id, String item, String description, String helpString) {
        this(id, item, description);
        this.helpString = helpString;
    }

    @Override
    protected String getSpeakString() {
        String str = getItem();
        StringBuilder msgBuilder = new StringBuilder();
        // Example: item "Lamp" with description "Off", help mode on and help "Tap twice" gives
        // "Lamp,Off,Tap twice", with "[n1][h1]" in front when isNameplate returns true.
        if (isNameplate()) {
            msgBuilder.append("[n1][h1]");
        }
        msgBuilder.append(str);
        if (getDescription() != null) {
            msgBuilder.append(",");
            msgBuilder.append(getDescription());
        }
        if (Fusion.HELP_MODE && !Fusion.isEmpty(this.helpString)) {
            msgBuilder.append(",");
            msgBuilder.append(this.helpString);
        }
        LogUtil.d("ExtendListItem", msgBuilder.toString());
        return msgBuilder.toString();
    }

    public boolean isNameplate() {
        return false;
    }

    /**
     * Returning true stops CommonListFragment.onItemClick from going on to onCmdItemClicked.
     */
    public boolean onClicked(ExtendListItem item) {
        return false;
    }
}
