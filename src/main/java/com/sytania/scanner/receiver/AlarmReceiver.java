/*
 * Runs when the scheduled broadcast arrives and resets the local database through
 * DatabaseHelper.onUpgrade, synchronously on the main thread.
 */
package com.sytania.scanner.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sytania.scanner.DatabaseHelper;
import com.sytania.scanner.utils.AppLog;

/**
 * Daily wipe scheduled by LoginActivity: drops and recreates every local table.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLog.logDebug("AlarmReceiver", "daily wipe");
        // The application context is used because it outlives this onReceive call.
        DatabaseHelper databaseHelper = new DatabaseHelper(context.getApplicationContext());
        // getWritableDatabase opens or creates the database before onUpgrade runs.
        databaseHelper.onUpgrade(databaseHelper.getWritableDatabase(),
                databaseHelper.getConnectionSource(), 1, 1);
    }
}
