package com.elvator.common;

import android.content.ServiceConnection;

import java.util.HashMap;
import java.util.Map;

import shared.lib.service.MusicService;

/**
 * Holds the companion app's music service (null while not connected) and the flags this app
 * shares with it. The service stand-in has no calls, so flags are only kept here.
 */
public class RemoteManager {
    private static RemoteManager instance;
    /**
     * In memory only: the flags start empty with every process.
     */
    private final Map<String, Boolean> flags = new HashMap<>();
    private MusicService service;
    private String key;
    private ServiceConnection connection;

    /**
     * Made on first use; synchronized so threads asking at once share one instance.
     */
    public static synchronized RemoteManager getInstance() {
        if (instance == null) {
            instance = new RemoteManager();
        }
        return instance;
    }

    public void setService(MusicService service, String key, ServiceConnection connection) {
        this.service = service;
        this.key = key;
        this.connection = connection;
    }

    public void putBoolean(String key, boolean value) {
        // Writing a key again replaces its value.
        flags.put(key, value);
    }
}
