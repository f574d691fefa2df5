package com.elvator.support.text;

import android.content.Context;

/**
 * Text formatting helpers.
 */
public class Formatter {
    /** A byte count as readable text, such as "1.2 MB". */
    public static String formatSize(Context context, long bytes) {
        // The number's digits and separators follow the locale of context.
        return android.text.format.Formatter.formatFileSize(context, bytes);
    }
}
