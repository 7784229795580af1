/*
 * Static navigation helpers that start the app's screens. Most public methods go through
 * launchActivityWithExtras, which targets one activity class, copies the caller's Bundle into the
 * intent and sets the clear-top and new-task flags. openLogin does the same without extras, and
 * openUrl hands a URI to whichever app handles a view action. The class is abstract and holds only
 * static members, so it is never instantiated.
 */
package com.sytania.scanner.communicator;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.sytania.scanner.view.AttendeesDetailsActivity;
import com.sytania.scanner.view.CaptureActivity;
import com.sytania.scanner.view.EventDetailsActivity;
import com.sytania.scanner.view.HomeActivity;
import com.sytania.scanner.view.LoginActivity;
import com.sytania.scanner.view.RegistrationDetailsActivity;
import com.sytania.scanner.view.SessionAttendeesList;
import com.sytania.scanner.view.SessionDetailsActivity;

abstract public class Communicator {

    public static void openHome(Context context, Bundle bundle) {
        launchActivityWithExtras(context, bundle, HomeActivity.class);
    }

    public static void openAttendeeDetails(Context context, Bundle bundle) {
        launchActivityWithExtras(context, bundle, AttendeesDetailsActivity.class);
    }

    /**
     * Used only by openLogin. FLAG_ACTIVITY_NEW_TASK lets a non-activity context, such as the
     * application, start the screen. FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an
     * existing instance of the target in its task rather than stacking a second copy.
     */
    private static void launchActivity(Context context, Class launchActivity) {
        Intent intent = new Intent(context, launchActivity);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static void launchActivityWithExtras(Context context, Bundle bundle, Class launchActivity) {
        Intent intent = new Intent(context, launchActivity);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // The bundle's entries become intent extras that the target activity reads back. The flags
        // match launchActivity, so both paths affect the back stack in the same way.
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void openCapture(Context context, Bundle bundle) {
        launchActivityWithExtras(context, bundle, CaptureActivity.class);
    }

    public static void openEventDetails(Context context, Bundle bundle) {
        launchActivityWithExtras(context, bundle, EventDetailsActivity.class);
    }

    public static void openLoginWithExtras(Context context, Bundle bundle) {
        launchActivityWithExtras(context, bundle, LoginActivity.class);
    }

    public static void openLogin(Context context) {
        launchActivity(context, LoginActivity.class);
    }



    /**
     * Sends a generic view intent for the parsed URI with no flags. It therefore needs an activity
     * context, and startActivity throws if no installed app can handle the URI.
     */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);
    }

    public static void openRegistrationDetails(Context context, Bundle bundle) {
        launchActivityWithExtras(context, bundle, RegistrationDetailsActivity.class);
    }

    public static void openSessionAttendees(Context context, Bundle bundle) {
        launchActivityWithExtras(context, bundle, SessionAttendeesList.class);
    }

    public static void openSessionDetails(Context context, Bundle bundle) {
        launchActivityWithExtras(context, bundle, SessionDetailsActivity.class);
    }
}
