/*
 * An Android service whose only job is to bind to an external log-display service and publish the
 * resulting binder in static state that LogWriter reads. Each start command issues a bind. The
 * connection callbacks set or clear the shared connected flag, binder and package name, and
 * destruction unbinds and clears them the same way.
 */
package com.evdetra.android.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.evdetra.android.Logger;

public class LogService extends Service {
    
    /**
     * Static, so LogWriter can reach the binder without a reference to the service instance.
     */
    public static ServiceState state = new ServiceState();
    
    public static final class ServiceState{
        public boolean connected = false;
        public IBinder binder;
        public String packageName;
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind to this service; it is used only through
        // startService.
        return null;
    }
    
    private ServiceConnection connection = new ServiceConnection() {
        
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            Logger.log("bindSuccess!",LogService.this);
            state.connected = true;
            state.binder = service;
            // The package name is sent as the second string with every remote log line.
            state.packageName = getApplicationContext().getPackageName();
        }
        
        @Override
        public final void onServiceDisconnected(ComponentName name) {
            Logger.log("bindFail!", LogService.this);
            state.connected = false;
            state.binder = null;
            state.packageName = null;
        }
    };
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try{
            Intent logShowIntent = new Intent("LogShowService");
            logShowIntent.setPackage("com.example.logshow");
            bindService(logShowIntent, connection, BIND_AUTO_CREATE);
        }catch(Exception e){
            e.printStackTrace();
        }
        return super.onStartCommand(intent, flags, startId);
    }
    
    @Override
    public void onDestroy() {
        // Unbinding calls no onServiceDisconnected, so the state is cleared here and LogWriter
        // starts this service again.
        try{
            unbindService(connection);
        }catch(Exception e){
            e.printStackTrace();
        }
        connection.onServiceDisconnected(null);
        super.onDestroy();
    }
    
}
