/*
 * Shows one attendee loaded from the local database and lets the user check them in or open their
 * registration. onCreate reads eventCode, attendeeId and an optional sessionId from saved state or
 * the launching intent; a sessionId marks a session check-in. It then loads the attendee and its
 * custom fields, binds the views and calls showAttendee to fill them. A check-in writes a check-in
 * record and updates the attendee, plus the session attendee row for sessions, then hides the
 * button. Opening the registration uses the stored copy when it is complete enough; otherwise it
 * requests it over the network, and onResponse saves the reply and opens it.
 */
package com.sytania.scanner.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.common.android.baseapi.IBaseApiResponse;
import com.common.android.util.LibUtils;
import com.flurry.android.FlurryAgent;
import com.sytania.scanner.DatabaseHelper;
import com.sytania.scanner.IVvyScannerApplication;
import com.sytania.scanner.R;
import com.sytania.scanner.communicator.Communicator;
import com.sytania.scanner.httpmodel.Attendee;
import com.sytania.scanner.httpmodel.AttendeeCheckIn;
import com.sytania.scanner.httpmodel.AttendeesDetails;
import com.sytania.scanner.httpmodel.Registration;
import com.sytania.scanner.httpmodel.RegistrationDetailsResponse;
import com.sytania.scanner.httpmodel.SessionAttendee;
import com.sytania.scanner.utils.AppLog;
import com.sytania.scanner.utils.CommonWebApiCall;
import com.sytania.scanner.utils.Constants;
import com.sytania.scanner.utils.Utils;

import java.util.ArrayList;

public class AttendeesDetailsActivity extends BaseActivity implements IBaseApiResponse {

    String tag = AttendeesDetailsActivity.class.getSimpleName();
    @BindView(R.id.attendeedetails_txt_firstname)
    TextView txtFirstname;
    @BindView(R.id.attendeedetails_txt_lastname)
    TextView txtLastname;
    @BindView(R.id.attendeedetails_txt_registrationid)
    TextView txtRegistrationId;
    @BindView(R.id.attendeedetails_txt_ticket)
    TextView txtTicket;
    @BindView(R.id.attendeedetails_txt_status)
    TextView txtStatus;
    @BindView(R.id.attendeedetails_txt_checkintime)
    TextView txtCheckinTime;
    @BindView(R.id.attendeedetails_btn_checkin)
    Button btnCheckIn;
    @BindView(R.id.attendeedetails_rel_registration_link)
    RelativeLayout relRegistrationLink;
    @BindView(R.id.attendeedetails_rel_event)
    RelativeLayout relAttendeeEvent;
    @BindView(R.id.attendeedetails_txt_customviewheader)
    TextView txtCustomViewHeader;
    @BindView(R.id.attendeedetails_lin_customview)
    LinearLayout linCustomFields;
    private int eventCode;
    private int sessionId;
    private int attendeeId;
    private Attendee attendee;
    /**
     * Untyped list of AttendeesDetails from the database. onCreate replaces it with an empty list
     * when its only entry has an empty value, and showAttendee casts it back to read each element.
     */
    private ArrayList customFields;
    DatabaseHelper dbHelper;
    /**
     * Set only when a session id arrives in the intent extras or saved state. It selects check-in
     * type S over E and decides whether the session attendee row is updated too.
     */
    private boolean isSessionAttendee =false;

    /**
     * Opens the registration screen at once when the local Registration has sPaid set and a
     * non-empty sAmount. Otherwise it requests the details from the server when online, with the
     * reply handled in onResponse, or shows an error when offline. registrationId must parse as an
     * integer, or parseInt throws.
     */
    public void openRegistrationDetails(String registrationId) {
        AppLog.logDebug(tag, "Registration.iId=" + registrationId);
        AppLog.logDebug(tag, "Registration.eId=" + attendee.iEId);
        Registration r = dbHelper.getRegistration(Integer.parseInt(registrationId));
        if (r == null || r.sPaid == null || !(r.sAmount.length() > 0)) {
            if (LibUtils.isNetworkAvailable(this)) {
                AppLog.logDebug(tag, "registration not found in db,calling service ");
                CommonWebApiCall.getRegistrationDetails(this, this, IVvyScannerApplication.getRegion(),
                        "/api/event/", String.valueOf(attendee.iEId), String.valueOf(registrationId), true);
            } else {
                showAlertDialog(getString(R.string.error_header),
                        getString(R.string.err_dataispresent));
            }
        } else {
            AppLog.logDebug(tag, "registration found in db");
            openRegistration(registrationId);
        }
    }

    /**
     * Writes to the bound views, so it must run after ButterKnife.bind in onCreate. sHasAttended
     * and sRegistrationStatus are compared with equals directly, so neither may be null.
     */
    public void showAttendee() {
        if (attendee.sHasAttended.equals("true")) {
            if (attendee.sTimestamp != null && !attendee.sTimestamp.equals("")) {
                AppLog.logDebug(tag, "mAttendee.sTimestamp=" + attendee.sTimestamp);
                // sTimestamp holds Unix seconds; times 1000 gives the milliseconds the formatter
                // takes, e.g. 1500000000 becomes 1500000000000.
                txtCheckinTime.setText(Utils.formatLocalTimestamp(Long.parseLong(attendee.sTimestamp) * 1000,
                        "dd-MMM-yyyy hh:mm aa"));
                relAttendeeEvent.setVisibility(View.GONE);
            }
        } else {
            relAttendeeEvent.setVisibility(View.VISIBLE);
        }
        // The button is hidden if either a timestamp is already set or a local check-in record
        // exists for this attendee, so either one alone is enough.
        if (null != attendee.sTimestamp && !attendee.sTimestamp.equals("")) {
            btnCheckIn.setVisibility(View.GONE);
        }

        if (dbHelper.getCheckInById(attendee.iId) != null) {
            btnCheckIn.setVisibility(View.GONE);
        }
        txtFirstname.setText(attendee.sFirstname);
        txtLastname.setText(attendee.sLastname);
        txtRegistrationId.setText(attendee.sRegistration);
        txtTicket.setText(attendee.sTicket);

        // every spelling of "payment required" is shown as waiting for payment
        if (attendee.sRegistrationStatus.equals("Payment Required") ||
                attendee.sRegistrationStatus.equals("Payment required") ||
                attendee.sRegistrationStatus.equals("payment required") ||
                attendee.sRegistrationStatus.equals("payment pequired")) {
            txtStatus.setText("Payment Waiting");
        } else {
            txtStatus.setText(attendee.sRegistrationStatus);
        }

        // INVISIBLE hides the header and container but keeps their space in the layout, unlike
        // GONE.
        if (null == customFields || customFields.size() < 1) {
            AppLog.logDebug(tag, "there is no custom field");
            txtCustomViewHeader.setVisibility(View.INVISIBLE);
            linCustomFields.setVisibility(View.INVISIBLE);
        } else {
            // Each field gets its own inflated row. Tapping a row reads that row's key and value
            // TextViews at tap time and shows them in a dialog.
            for (AttendeesDetails o : (ArrayList<AttendeesDetails>) customFields) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.view_attendee_detail_customfield, null);
                final TextView keyView = (TextView) view.findViewById(R.id.customview_txt_key);
                keyView.setText(o.sKey);
                final TextView valueView = (TextView) view.findViewById(R.id.customview_txt_value);
                valueView.setText(o.sValue);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showAlertDialog(getString(R.string.error_header),
                                keyView.getText() + ":" + valueView.getText().toString());
                    }
                });
                linCustomFields.addView(view);
            }
        }
    }

    /**
     * Sends the attendee's own sRegistration, parsed as an int, together with the current
     * eventCode to the registration details screen.
     */
    public void openRegistration(String registrationId) {
        AppLog.logDebug(tag, "mAttendee.sRegistration=" + this.attendee.sRegistration);
        Bundle bundle = new Bundle();
        bundle.putInt("registrationId", Integer.parseInt(this.attendee.sRegistration));
        bundle.putInt("eventCode", eventCode);
        Communicator.openRegistrationDetails(this, bundle);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Records the check-in locally and updates the attendee in memory and in the database. The
     * single c.uts string becomes the attendee timestamp too, so the time shown below matches the
     * saved record.
     */
    @OnClick(R.id.attendeedetails_btn_checkin)
    public void onClickCheckIn() {
        AttendeeCheckIn c = new AttendeeCheckIn();
        c.iId = attendee.iId;
        c.eventId = String.valueOf(eventCode);
        c.sessionid = String.valueOf(sessionId);
        c.uts = "" + Utils.getCurrentUnixTime();
        c.registrationId = attendee.sRegistration;
        // S marks a session check-in and E an event check-in.
        if(isSessionAttendee){
            c.type = "S";
        }else{
            c.type = "E";
        }
        dbHelper.saveCheckIn(c);
        if(isSessionAttendee){
            // The row is looked up by attendee id and session id and must exist, since its fields
            // are set without a null check.
            SessionAttendee sessionAttendee = dbHelper.getSessionAttendeeForSession(attendee.iId,sessionId);
            sessionAttendee.sSessionHasAttended = "true";
            sessionAttendee.sTimestamp = c.uts;
            AppLog.logDebug(tag,"isSessionAttendee="+sessionId+" mAttendee.iId"+attendee.iId+" mSessionAttendee.pk"+sessionAttendee.pk);
            dbHelper.updateSessionAttendeeRecord(sessionAttendee);
        }
        attendee.sHasAttended = "true";
        attendee.sTimestamp = c.uts;
        dbHelper.updateAttendee(attendee);

        // Same seconds-to-milliseconds step as in showAttendee, applied to the timestamp just
        // stored.
        txtCheckinTime.setText(Utils.formatTimestamp(
                Long.parseLong(this.attendee.sTimestamp) * 1000, "dd-MMM-yyyy hh:mm aa"));

        btnCheckIn.setVisibility(View.GONE);
        relAttendeeEvent.setVisibility(View.GONE);
        IVvyScannerApplication.getInstance().setPaused(true);
        dbHelper.markEventSynced(eventCode);
        showAlertDialog(getString(R.string.alert_header_scanner),
                getString(R.string.alert_checked));
    }

    @OnClick(R.id.attendeedetails_rel_registration_link)
    public void onClickRegistrationDetailsLink() {
        openRegistrationDetails(attendee.sRegistration);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attendees_details_screen);
        dbHelper = new DatabaseHelper(getApplicationContext());
        /***
         *  Fetching Intent data here:
         *  1. Event Code
         *  2. Attendee Id   Attendees_id
         */
        if (savedInstanceState != null) {
            AppLog.logDebug(tag, "savedInstanceState=true");
            // Restored state uses the Constants keys written in onSaveInstanceState, while a fresh
            // start reads the literal intent keys eventCode, attendeeId and sessionId.
            eventCode = savedInstanceState.getInt(Constants.EXTRA_EVENT_CODE);
            attendeeId = savedInstanceState.getInt(Constants.EXTRA_ATTENDEE_ID);
            // A session id is present only for session attendees, so its key alone decides the
            // mode.
            if(savedInstanceState.containsKey(Constants.EXTRA_SESSION_ID)) {
                sessionId = savedInstanceState.getInt(Constants.EXTRA_SESSION_ID);
                isSessionAttendee = true;
                AppLog.logError(tag,"isSessionAttendee="+isSessionAttendee);
            }

        } else {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                eventCode = extras.getInt("eventCode");
                attendeeId = extras.getInt("attendeeId");
                if (extras.containsKey("sessionId")) {
                    sessionId = extras.getInt("sessionId");
                    isSessionAttendee = true;
                    AppLog.logError(tag, "isSessionAttendee=" + isSessionAttendee);
                }
                AppLog.logError(tag, "attendeesId=" + attendeeId);
            } else {
                AppLog.logError(tag, "no data in intent");
            }
        }
        //get the attendee from db
        attendee = dbHelper.getAttendee(attendeeId);
        // The attendee is used without a null check, so attendeeId must match a stored attendee.
        // With no extras it stays 0.
        customFields = dbHelper.getAttendeesDetails(attendeeId,attendee.iEId);
        setTitleText(attendee.sFirstname+" "+attendee.sLastname);
        if (customFields.size() == 1) {
            /**
             * a single custom field with an empty value counts as no custom fields
             */
            AttendeesDetails temp = (AttendeesDetails) customFields.get(0);
            if (temp.sValue.equals("")) {
                AppLog.logDebug(tag, "empty value");
                customFields = new ArrayList();
            }
        }
        // Binding comes after customFields is settled and before showAttendee, which writes to the
        // bound views.
        ButterKnife.bind(this);
        showAttendee();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_logout, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.home_action_logout:
                Utils.confirmLogout(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * sessionId is saved only for session attendees, so on restore the key's presence sets
     * isSessionAttendee again.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // save the current eventCode
        outState.putInt(Constants.EXTRA_EVENT_CODE,eventCode);
        outState.putInt(Constants.EXTRA_ATTENDEE_ID,attendeeId);
        if(isSessionAttendee){
            outState.putInt(Constants.EXTRA_SESSION_ID,sessionId);
        }
        super.onSaveInstanceState(outState);
    }
    @Override
    protected void onStart() {
        super.onStart();
        // The analytics session runs from onStart to the matching onEndSession in onStop.
        FlurryAgent.onStartSession(this, Constants.FLURRY_API_KEY);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    /**
     * Other request types fall through with no action.
     */
    @Override
    public void onResponse(String response, int requestType) {
        AppLog.logError(tag, "response =>" + response);

        // 809: registration details request
        if(requestType == 809) {
            try {
                RegistrationDetailsResponse registrationDetailsResponse = IVvyScannerApplication.getInstance().getSerializer().read(RegistrationDetailsResponse.class,IVvyScannerApplication.getInstance().getReader(response), false);
                // The shared reader is reset after each read, on the failure path as well, so the
                // next parse starts fresh.
                IVvyScannerApplication.getInstance().resetReader();
                Registration r = registrationDetailsResponse.mRegistration;
                // Stored under the attendee's event id. A later openRegistrationDetails then finds
                // it locally and skips the network call, provided sPaid and sAmount are filled.
                dbHelper.saveRegistration(r, attendee.iEId);
                openRegistration(r.iId+"");
            } catch (Exception e) {
                e.printStackTrace();
                // On a parse failure nothing is opened; the reader is reset for later reads, the
                // background dialog is closed and the user is told.
                IVvyScannerApplication.getInstance().resetReader();
                LibUtils.dismissBackgroundDialog();
                showAlertDialog(getString(R.string.error_header), getString(R.string.err_details));
            }
        }
    }

    @Override
    public void onFailure(int requestType) {

    }
}
