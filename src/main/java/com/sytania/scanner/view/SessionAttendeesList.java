/*
 * Hosts the attendee list in session mode. It reads the event code and session id from the
 * launching intent, then adds an AttendeesListFragment flagged as a session list into
 * R.id.container. As the fragment's EventHandling host, it is where the fragment gets the event id
 * and code.
 */
package com.sytania.scanner.view;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.flurry.android.FlurryAgent;
import com.sytania.scanner.R;
import com.sytania.scanner.utils.AppLog;
import com.sytania.scanner.view.fragment.AttendeesListFragment;
import com.sytania.scanner.view.fragment.EventHandling;

public class SessionAttendeesList extends BaseActivity implements EventHandling {
    String TAG = SessionAttendeesList.class.getSimpleName();
    private int eventCode;
    private int sessionId;

    @Override
    public int getEventId() {
        // The event id and the event code are the same int here; getEventCode only turns it into
        // text, so 42 becomes "42".
        return eventCode;
    }

    @Override
    public String getEventCode() {
        return eventCode + "";
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.session_attendeeslist);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            eventCode = bundle.getInt("eventCode");
            // With no extras, both fields stay 0, and the fragment below still receives sessionId
            // 0.
            sessionId = bundle.getInt("sessionId");
            AppLog.logError(TAG, "sesssionId=" + sessionId);
        } else {
            AppLog.logError(TAG, "no data in intent");
        }

        Fragment fragment = new AttendeesListFragment();
        Bundle args = new Bundle();
        // The fragment reads these two keys in its own onCreate when it has no saved state.
        args.putBoolean("isSessionAttendees", true);
        args.putInt("sessionId", sessionId);
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
    }



    @Override
    protected void onPause() {
        super.onPause();
        Log.v(TAG, "onPause()");

    }
    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);

    }
}
