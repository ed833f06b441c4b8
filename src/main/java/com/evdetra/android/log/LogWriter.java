/*
 * Formats log lines and sends each one to up to three outputs chosen by the bit flags in level:
 * logcat, a file, and a remote binder that LogService publishes in shared static state. Every
 * Logger method funnels into write, which puts the caller's simple class name before the message
 * and a timestamp after it. The remote output needs a Context stored by startLogService first.
 * Until LogService reports a connection, write drops the remote copy and retries starting the
 * service at most once per retry interval.
 */
package com.evdetra.android.log;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import com.evdetra.android.service.LogService;
import com.evdetra.ztool.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class LogWriter implements Logger{
    private boolean enabled = true;
    private boolean withTimestamp = true;
    private File file;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("[yyyy-MM-dd HH:mm:ss]", Locale.CHINESE);
    // output flags: 1 = logcat, 2 = file, 4 = LogShow service
    private int level = 5;
    private Context context;
    private long lastStartAttempt;
    /**
     * Throttles restarts of LogService. Because lastStartAttempt starts at 0, the first write
     * after a Context is stored starts the service at once; later attempts wait until 10000 ms
     * have passed.
     */
    private long retryIntervalMs = 10000;
    private void write(String message, Class source) {
        StringBuffer buffer = new StringBuffer();
        
        if(source != null){
            buffer.append("[" + source.getSimpleName() + "]");
        }
        buffer.append(message);
        
        if(withTimestamp){
            buffer.append(dateFormat.format(new Date()));
        }
        
        String log = buffer.toString();
        if(hasFlag(level, 1)){
            Log.i("Zlog",log);
        }
        if(hasFlag(level, 2) && file != null){
            FileUtils.writeBytes((log+"\r\n").getBytes(),file,-1,true);
        }
        if(hasFlag(level, 4)){
            if(LogService.state.connected){
                if(LogService.state.binder!=null){
                    Parcel dataParcel = Parcel.obtain();
                    Parcel replyParcel = Parcel.obtain();
                    dataParcel.writeString(log);
                    // The receiver reads two strings in order: the formatted line, then the
                    // package name, with a fallback when LogService has not recorded one.
                    dataParcel.writeString(LogService.state.packageName!=null?LogService.state.packageName:"unknown");
                    try {
                        // A one-way call returns without waiting, and the reply parcel stays empty.
                        LogService.state.binder.transact(1, dataParcel, replyParcel, IBinder.FLAG_ONEWAY);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    dataParcel.recycle();
                    replyParcel.recycle();
                }
            }else{
                // While disconnected, the line is not queued and is lost; only a service start is
                // attempted.
                if(System.currentTimeMillis() - lastStartAttempt > retryIntervalMs){
                    if(context!=null) {
                        lastStartAttempt = System.currentTimeMillis();
                        startLogService(context);
                    }
                }
            }
        }
    }
    
    /**
     * True only when every bit in mask is set. With the default level 5, masks 1 and 4 pass and 2
     * fails, so nothing goes to the file.
     */
    private static boolean hasFlag(int flags, int mask){
        return (flags & mask) == mask;
    }
    
    @Override
    public final void resetLevel(){
        level = 5;
    }
    
    @Override
    public final void startLogService(Context context){
        // Stored so that write can restart the service later on its own.
        this.context = context;
        try{
            context.startService(new Intent(context, LogService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public final void logException(Exception exception) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        exception.printStackTrace(pw);
        write(sw.toString(),null);
        pw.close();
        try {
            sw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public final void info(String message) {
        write(message,null);
    }
    
    @Override
    public final void logWithSource(String message, Object source){
        // Only the runtime class's simple name becomes the tag; a null source throws
        // NullPointerException.
        write(message, source.getClass());
    }
}
