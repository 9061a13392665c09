/*
 * Shows a splash image and moves on only when two conditions both hold: the splash timer has run
 * out, and the app's data is marked configured. The data flag starts true unless the
 * "isFirstRunning" preference is true; otherwise it is set when a local "config_broadcast"
 * arrives. The timer task and the receiver each set their own flag and then check the other's, so
 * whichever finishes second calls callNextActivity. That method opens the login screen when the
 * event is restricted and nobody is logged in, and the main screen otherwise.
 */
package net.lanranor.appgrade.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

import net.lanranor.R;
import net.lanranor.contentmanager.AppContentManager;
import net.lanranor.model.User;
import net.lanranor.util.ResourceManager;

public class SplashActivity extends Activity {
	
	// Set by the timer's thread and the main thread: volatile, so each side sees the other's flag.
	private volatile boolean isAllDataConfigured = false;
	private volatile boolean isSplashTimeOver = false;
	/**
	 * Static, so one timer thread serves every splash instance; each instance cancels only its own
	 * task in onDestroy.
	 */
	private static final Timer TIMER = new Timer();
	private TimerTask mCallNextScreen;
	
	/**
	 * Receiver half of the handshake: it marks the data ready, and moves on now only if the timer
	 * has already fired; otherwise the timer task will.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			isAllDataConfigured = true;
			if (isSplashTimeOver) {
				callNextActivity();
			}
		}
	};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		checkIsDataIsConfigured();
		configureSplash();
		configureTimer();
		startService(new Intent(this, AppContentManager.class));
	}
	
	
	private void checkIsDataIsConfigured() {
		SharedPreferences prefs = getSharedPreferences("application-preferences", Context.MODE_PRIVATE);
		// A missing key reads as false, so a device that never stored the preference does not wait
		// for the broadcast.
		boolean isFirstRunning = prefs.getBoolean("isFirstRunning", false);
		if (!isFirstRunning) {
			isAllDataConfigured = true;
		}
	}


	/**
	 * synchronized, so the timer thread and the main thread cannot both pass the isFinishing check
	 * and start two screens.
	 */
	private synchronized void callNextActivity() {
		// Both sides may call this (e.g. a later "config_broadcast"); only the first starts a screen.
		if (isFinishing()) return;
		finish();
		Class nextActivity = MainActivity.class;
		if(isEventRestricted()){
			nextActivity = LoginActivity.class;
		}
		startActivity(new Intent().setClass(this, nextActivity));
	}
	
	private boolean isEventRestricted() {
		return ResourceManager.getFlag("event_restricted") && !User.isLoggedIn();
	}


	private void configureSplash() {
		ImageView imageViewBackground = (ImageView)findViewById(R.id.imageViewSplashBackground);
		imageViewBackground.setImageResource(R.drawable.bg_splash);
		
		ImageView imageViewContent = (ImageView)findViewById(R.id.imageViewSplashContent);
		imageViewContent.setImageResource(R.drawable.splash_content);
	}
	
	
	private void configureTimer() {
		mCallNextScreen = new TimerTask() {
			@Override
			public void run()
			{
				isSplashTimeOver = true;
				if (isAllDataConfigured) {
					callNextActivity();	
				}
			}
		};
		// The splash_time string must parse as whole milliseconds, or onCreate throws
		// NumberFormatException.
		TIMER.schedule(mCallNextScreen, Integer.parseInt(ResourceManager.getString(R.string.splash_time)));	
	}
	
	
	@Override
    public void onStart() {
        super.onStart();
		// The receiver is registered once the activity starts; onDestroy removes it along with the
		// timer task.
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("config_broadcast"));
    }

	@Override
	public void onDestroy() {
		// A destroyed (e.g. recreated) splash must not start the next screen from its old task or receiver.
		mCallNextScreen.cancel();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}
}
