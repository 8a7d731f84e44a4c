/*
 * Keeps a session alive while the game's activity is in the background. A daemon thread wakes
 * every 10 seconds and calls native keep-alive code until 600 seconds have passed, then calls
 * native disconnect code once. onCreate resets the shared counter and flags, and onStartCommand
 * starts the loop. onDestroy clears flag, so the loop ends after its current sleep.
 */
package com.fenvilia.darkeden;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.fenvilia.Dlog;

public class Background extends Service {
	 
	int limitTimeSec = 0;
	boolean bDisconnect = false;
	/**
	 * The loop thread reads this field and onDestroy writes it from another thread; volatile makes
	 * the cleared value visible to the loop.
	 */
	volatile boolean flag;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Dlog.d("k.c.h","k.c.h OnBackgroundSendKeepAlive onStartCommand()");
		Thread thread = new Thread(new Runnable() {
			public void run() {
				while (flag) {
					try {
						Thread.sleep(10000);
						
						if(DarkEdenActivity.GetInstance() == null){
							
							Dlog.d("k.c.h","k.c.h OnBackgroundSendKeepAlive Arcane.GetInstance() == null");
							flag = false;
							return;
						}
						
						// The counts 10, 20 … 590 give 59 keep-alive calls. At 600 the else branch
						// runs the disconnect, and bDisconnect stops later passes from repeating
						// it.
						limitTimeSec += 10;
						
						if(flag && limitTimeSec < 600)
						{
							Dlog.d("k.c.h","k.c.h OnBackgroundSendKeepAlive keep time : " + limitTimeSec);
						
							OnBackgroundSendKeepAlive();								
						}
						else
						{
							if(flag && !bDisconnect)
							{
								OnBackgroundDisconnect();
								bDisconnect = true;
							}
						}
						
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		
		thread.setDaemon(true);
		thread.start();
		return START_STICKY;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		flag = true;
		limitTimeSec = 0;
		bDisconnect = false;
		Dlog.d("k.c.h","k.c.h OnBackgroundSendKeepAlive onCreate()");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		flag = false;
		Dlog.d("k.c.h","k.c.h OnBackgroundSendKeepAlive onDestroy()");
	}
	
	public static native void OnBackgroundSendKeepAlive();
	public static native void OnBackgroundDisconnect();
	

}
