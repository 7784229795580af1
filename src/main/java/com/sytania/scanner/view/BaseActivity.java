/*
 * Base AppCompatActivity that the screens extend, for setting the action bar title by resource or
 * text and for showing a one-button alert.
 */
package com.sytania.scanner.view;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shared base of the app's screens: action bar title setters and a plain alert.
 */
public class BaseActivity extends AppCompatActivity {

    public void setTitleResource(int titleId) {
        // Needs an action bar: getSupportActionBar returns null when the theme has none, and this
        // call would then throw NullPointerException.
        getSupportActionBar().setTitle(titleId);
    }

    public void setTitleText(String title) {
        getSupportActionBar().setTitle(title);
    }

    /**
     * One-button alert that shows title and message as given and closes on OK.
     */
    public void showAlertDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        // The dialog stays cancelable by default, so the back button also closes it.
        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }
}
