/*
 * Shows the splash layout for three seconds, then opens the login screen and finishes itself; each
 * create also stores a freshly generated uuid in shared preferences. The delay is a
 * java.util.Timer task that onStop and a back press cancel and that onRestart schedules anew.
 */
package com.sytania.scanner.view;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.sytania.scanner.IVvyScannerApplication;
import com.sytania.scanner.R;
import com.sytania.scanner.communicator.Communicator;
import com.sytania.scanner.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Activity {

    Timer timer;
    TimerTask timerTask;

    private final long splashDelay = 3000; //milliseconds


    private void startSplashTimer() {

        timer = new Timer();
        this.timerTask = new TimerTask() {
            // Runs on the Timer's own background thread, not the UI thread.
            public void run() {
                navigateToMain();
            }
        };
        // Fires once after splashDelay. A cancelled Timer cannot be reused, so startSplashTimer
        // creates a new one each time.
        timer.schedule(timerTask, splashDelay);

    }

    private void navigateToMain() {
        Bundle bundle = new Bundle();
        Communicator.openLoginWithExtras(SplashActivity.this,bundle);
        finish();
    }

    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
        // Leaving, or being recreated, drops the pending task; onRestart schedules it again.
        timer.cancel();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        startSplashTimer();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Cancelling stops the pending task from opening login after the user has left.
        if (timer != null) {
            timer.cancel();
        }
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);

        startSplashTimer();
        IVvyScannerApplication.editPrefs(IVvyScannerApplication.getSharedPrefs(), 0)
                .putString("uuid", Utils.generateUuid()).commit();
    }




    @Override
    protected void onPause() {
        super.onPause();
        Log.v("SplashActivity", "onPause()");

    }




}
