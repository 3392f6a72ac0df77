/*
 * Shows a short toast when the service is created, on each start request and when it is destroyed,
 * and otherwise leaves lifecycle handling to the base Service. Binding is not supported because
 * onBind throws, so callers must start the service rather than bind to it.
 */
package com.plugin.nativeandroid;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

public class NativeService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Yet to Implement");
	}

    @SuppressLint("ShowToast")
	@Override
    public void onCreate() {
        Toast.makeText(this.getApplicationContext(), "Timer Start" , 2).show();
        super.onCreate();
    }
    
    @Override
    @SuppressLint("ShowToast")
    public void onDestroy() {
        Toast.makeText(this.getApplicationContext(), "Timer End" , 2).show();
        super.onDestroy();
    }
    
    @Override
    @SuppressLint("ShowToast")
    public int onStartCommand(Intent intent, int flags, int startId) {
        Toast.makeText(this.getApplicationContext(), "Timer Working" , 2).show();
        // The start mode comes from the base Service, so restart behaviour after the process is
        // killed follows its default.
        return super.onStartCommand(intent, flags, startId);
    }

}
