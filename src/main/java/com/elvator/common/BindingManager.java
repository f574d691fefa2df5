package com.elvator.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import base.core.service.IMainService;

/**
 * Holds the companion screen-reader app's main service (null while not connected) and the
 * activity currently shown.
 */
public class BindingManager {
    private static BindingManager instance;
    private IMainService service;
    private Context context;
    private ServiceConnection connection;
    private Activity activity;

    /**
     * Made on first use; synchronized so threads asking at once still share one instance.
     */
    public static synchronized BindingManager getInstance() {
        if (instance == null) {
            instance = new BindingManager();
        }
        return instance;
    }

    /**
     * All three are replaced together, so a disconnect can clear them with nulls in one call.
     */
    public void setService(IMainService service, Context context, ServiceConnection connection) {
        this.service = service;
        this.context = context;
        this.connection = connection;
    }

    public void attach(Activity activity) {
        this.activity = activity;
    }

    /** Binds the companion app's main service; false when it cannot be bound. */
    public static boolean bindMainService(Context context, ServiceConnection connection) {
        Intent intent = new Intent(IMainService.class.getName());
        intent.setPackage("com.elvator.phoneapp.kc");
        try {
            // BIND_AUTO_CREATE starts the service if needed; false means the system found nothing
            // to bind.
            return context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            return false;
        }
    }
}
