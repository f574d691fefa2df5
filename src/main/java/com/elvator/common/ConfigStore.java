package com.elvator.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Properties;

/**
 * The legacy config file: key=value lines, read once so the values can move into preferences.
 * "true"/"false" become Boolean, whole numbers Integer, anything else stays a String.
 */
public class ConfigStore {
    private static final String TAG = "ConfigStore";
    private static final Hashtable<String, Object> values = new Hashtable<>();

    /** Reads the file if it exists; otherwise nothing is loaded. */
    public static void load(String filePath) {
        values.clear();
        File file = new File(filePath);
        if (!file.exists()) {
            return;
        }
        Properties props = new Properties();
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            props.load(reader);
        } catch (IOException e) {
            LogUtil.e(TAG, "cannot read " + filePath + ": " + e);
            return;
        }
        for (String key : props.stringPropertyNames()) {
            values.put(key, parse(props.getProperty(key).trim()));
        }
    }

    public static Hashtable<String, Object> getAll() {
        return values;
    }

    private static Object parse(String value) {
        if (value.equals("true") || value.equals("false")) {
            return Boolean.valueOf(value);
        }
        try {
            return Integer.valueOf(value);
        } catch (NumberFormatException e) {
            return value;
        }
    }
}
