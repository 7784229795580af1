/*
 * Shows one session's dates, its attendee count and the event's check-in count, with a scan action
 * and, when the session has attendees, a link to its attendee list. onCreate takes the event code
 * and session id from saved state, or else from the intent. It then loads the Session row, binds
 * the views through the generated ButterKnife binding and fills them. onResume refreshes the
 * check-in count each time the screen returns, and onSaveInstanceState stores the two ids under
 * the keys onCreate reads back.
 */
package com.sytania.scanner.view;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.flurry.android.FlurryAgent;
import com.sytania.scanner.DatabaseHelper;
import com.sytania.scanner.IVvyScannerApplication;
import com.sytania.scanner.R;
import com.sytania.scanner.communicator.Communicator;
import com.sytania.scanner.httpmodel.Session;
import com.sytania.scanner.utils.AppLog;
import com.sytania.scanner.utils.Constants;
import com.sytania.scanner.utils.Utils;

public class SessionDetailsActivity extends BaseActivity {
    String tag = SessionDetailsActivity.class.getSimpleName();
    @BindView(R.id.eventdetail_txt_checkedcount)
    TextView txtCheckIn;
    @BindView(R.id.sessiondetails_txt_startdate)
    TextView txtStartDate;
    @BindView(R.id.sessiondetails_txt_enddate)
    TextView txtEndDate;
    @BindView(R.id.sessiondetails_txt_attendeecount)
    TextView txtAttendee;
    @BindView(R.id.sesiondetails_rel_attendees)
    RelativeLayout relAttendees;
    @BindView(R.id.eventdetails_img_attendeesidebar)
    ImageView imgAttendeeSideBar;
    DatabaseHelper databaseHelper;
    private Session session;
    private int eventCode;
    private int sessionId;
    /**
     * Passes the loaded Session's own id and its iEId, not the activity's fields, to the session
     * attendee screen.
     */
    View.OnClickListener attendeesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Bundle bundle = new Bundle();
            bundle.putInt("sessionId", session.iId);
            bundle.putInt("eventCode", session.iEId);
            Communicator.openSessionAttendees(SessionDetailsActivity.this,bundle);
        }
    };

    /**
     * A zero count leaves the attendees row without a click listener and hides its side arrow, so
     * the list cannot be opened for an empty session.
     */
    public void showSessionDetails() {
        long iAttendeeCount = databaseHelper.countSessionAttendees(session.iId);
        if(iAttendeeCount>0) {
            txtAttendee.setText(iAttendeeCount + "");
            relAttendees.setOnClickListener(attendeesClickListener);
        }else{
            txtAttendee.setText("");
            imgAttendeeSideBar.setVisibility(View.GONE);
        }
        // Start and end use the same pair of date patterns, which differ only in using hyphens
        // instead of spaces between day, month and year.
        txtStartDate.setText(Utils.reformatDateLocal(session.sStart,"dd MMM yyyy hh:mm aa","dd-MMM-yyyy hh:mm aa"));
        txtEndDate.setText(Utils.reformatDateLocal(session.sEnd,"dd MMM yyyy hh:mm aa","dd-MMM-yyyy hh:mm aa"));
    }

    /**
     * The generated binding wires this to eventdetail_btn_scan; the capture screen receives the
     * session name and this activity's event code.
     */
    @OnClick
    public void gotoScanActivity() {
        Bundle bundle = new Bundle();
        bundle.putString("sessionName", session.sName);
        bundle.putInt("eventCode", eventCode);
        Communicator.openCapture(this, bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.session_details_screen);
        databaseHelper = new DatabaseHelper(getApplicationContext());
        // Saved state is read first; the intent is used only on a fresh start.
        if (savedInstanceState != null) {
            AppLog.logDebug(tag, "savedInstanceState=true");
            eventCode = savedInstanceState.getInt(Constants.EVENT_CODE);
            sessionId = savedInstanceState.getInt(Constants.SESSION_ID);
        } else {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                eventCode = bundle.getInt("eventCode");
                sessionId = bundle.getInt("sessionId");
                AppLog.logError(tag, "sesssionId=" + sessionId);
            } else {
                AppLog.logError(tag, "no data in intent");
            }
        }
        // A missing extras bundle leaves sessionId at 0, and that is the id getSession is then
        // asked for.
        session = databaseHelper.getSession(sessionId);
        setTitleText(session.sName);
        // Binding must come before showSessionDetails, which writes to the bound views;
        // setTitleText needs only session.
        ButterKnife.bind(SessionDetailsActivity.this);
        showSessionDetails();

    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_logout, menu);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the logout item is handled here; every other item goes to the base class, and its
        // result is returned.
        boolean retValue = true;
        switch (item.getItemId()) {
            case R.id.home_action_logout:
                AppLog.logDebug(tag,"logout");
                Utils.confirmLogout(SessionDetailsActivity.this);
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
        }
        return retValue;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.v(tag, "onPause()");

    }

    @Override
    public void onResume() {
        super.onResume();
        // The count is read from the application on each resume, so check-ins made on the scan
        // screen show when the user comes back.
        txtCheckIn.setText(IVvyScannerApplication.countCheckIns(eventCode) + " " + getString(R.string.temp_checkedcount));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These are the Constants keys that onCreate reads first when restoring.
        outState.putInt(Constants.EVENT_CODE, eventCode);
        outState.putInt(Constants.SESSION_ID, sessionId);
        super.onSaveInstanceState(outState);
    }
    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);

    }
}
