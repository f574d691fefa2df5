package com.elvator.common;

import android.app.Activity;

/**
 * A full-screen touch screen; its help string is what it tells a user asking for help.
 */
public class TouchFormActivity extends Activity {
    /**
     * Null until a subclass sets it.
     */
    protected String mContextHelpString;
}
