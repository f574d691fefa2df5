/*
 * Builds the spoken text for a menu item from its title and description, each with its own
 * settable prefix. When Fusion.PREF_TTS_LABLE_ENABLED is off, bracketed tags made of one letter
 * and one or more digits are removed from both parts before they are spoken.
 */
package com.elvator.support.ui;

import com.elvator.common.MenuItem;
import com.elvator.support.Fusion;

public abstract class BeanListItem extends MenuItem {
    protected String titlePrefix = "";
    protected String descriptionPrefix = "";

    public String getDescriptionPrefix() {
        return this.descriptionPrefix;
    }

    /**
     * A null description gives an empty string. Otherwise the text starts with a comma, so with
     * empty prefixes title "Fan" and description "On" become "Fan,,On" in getSpeakString.
     */
    public String getDescriptionTTS() {
        if (getDescription() == null) {
            return "";
        }
        StringBuilder sb;
        if (Fusion.PREF_TTS_LABLE_ENABLED) {
            sb = new StringBuilder();
            sb.append(",");
            sb.append(getDescription());
            return sb.toString();
        }
        // Strip inline speech markup tags such as [n1] when tag reading is disabled
        sb = new StringBuilder();
        sb.append(",");
        sb.append(getDescription().replaceAll("\\[[a-zA-Z][0-9]{1,}\\]", ""));
        return sb.toString();
    }

    protected String getItemTTS() {
        if (Fusion.PREF_TTS_LABLE_ENABLED) {
            return getItem();
        }
        // Applies the same pattern as the description, so "Light[a12]" becomes "Light".
        return getItem().replaceAll("\\[[a-zA-Z][0-9]{1,}\\]", "");
    }

    @Override
    protected String getSpeakString() {
        return this.titlePrefix + getItemTTS() + "," + this.descriptionPrefix + getDescriptionTTS();
    }

    public String getTitlePrefix() {
        return this.titlePrefix;
    }

    public void setDescriptionPrefix(String prefix) {
        this.descriptionPrefix = prefix;
    }

    public void setTitlePrefix(String prefix) {
        this.titlePrefix = prefix;
    }
}
