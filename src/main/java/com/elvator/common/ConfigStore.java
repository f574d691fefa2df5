package com.elvator.common;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Hashtable;

/**
 * The legacy config file: a serialized Hashtable of typed values, read once so the values can
 * move into preferences.
 */
public class ConfigStore {
    private static final String TAG = "ConfigStore";
    private static Hashtable<String, Object> values = new Hashtable<>();

    /** Reads the file; a missing or unreadable file loads nothing. */
    @SuppressWarnings("unchecked")
    public static void load(String filePath) {
        // Reset first, so a failed read leaves an empty table, not the values of an earlier load.
        values = new Hashtable<>();
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(filePath))) {
            values = (Hashtable<String, Object>) in.readObject();
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            LogUtil.d(TAG, "no legacy config: " + e);
        }
    }

    /**
     * Returns the table itself; changes made by the caller change it here.
     */
    public static Hashtable<String, Object> getAll() {
        return values;
    }
}
