/*
 * A list row built from a string id and texts. Its speech joins the text and the description with
 * a bare comma, and it reports no multi-select or long-click use.
 */
package com.elvator.common;

/**
 * A command row: its string id says what it does, cmdStr is shown and cmdDes describes its state.
 */
public class MenuCommand extends MenuItem {
    public int cmdStrId;
    public String cmdStr;
    public String cmdDes;

    public MenuCommand() {
    }

    public MenuCommand(int cmdStrId, String cmdStr) {
        this(cmdStrId, cmdStr, null);
    }

    public MenuCommand(int cmdStrId, String cmdStr, String cmdDes) {
        this.cmdStrId = cmdStrId;
        this.cmdStr = cmdStr;
        this.cmdDes = cmdDes;
    }

    @Override
    protected String getItem() {
        return cmdStr;
    }

    @Override
    protected String getDescription() {
        return cmdDes;
    }

    @Override
    protected String getSpeakString() {
        // For cmdStr "Shuffle" and cmdDes "on" this speaks "Shuffle,on", while getCommonTitle
        // shows "Shuffle, on"; an empty or null description speaks cmdStr alone.
        return cmdDes == null || cmdDes.isEmpty() ? cmdStr : cmdStr + "," + cmdDes;
    }

    public boolean isInMultiMode() {
        return false;
    }

    public boolean isLongClickable() {
        return false;
    }

    public boolean isMultiSelectable() {
        return false;
    }
}
