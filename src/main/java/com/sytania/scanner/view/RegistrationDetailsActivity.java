/*
 * Shows one registration from the local database, with a tappable row for each attendee that opens
 * the attendee details screen. The event code and registration id come from saved instance state
 * when the screen is re-created, and from intent extras otherwise. onSaveInstanceState saves them
 * again. In onCreate they drive the database lookups that run before the views are bound and
 * filled by populateViews. The menu offers only logout.
 */
package com.sytania.scanner.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.flurry.android.FlurryAgent;
import com.sytania.scanner.DatabaseHelper;
import com.sytania.scanner.R;
import com.sytania.scanner.communicator.Communicator;
import com.sytania.scanner.httpmodel.Attendee;
import com.sytania.scanner.httpmodel.Registration;
import com.sytania.scanner.utils.AppLog;
import com.sytania.scanner.utils.Constants;
import com.sytania.scanner.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;

public class RegistrationDetailsActivity extends BaseActivity {

    /**
     * Loaded in onCreate before the views are bound; the title and every text set in populateViews
     * are read from it.
     */
    private Registration registration;

    @BindView(R.id.registrationdetails_txt_firstname)
    TextView txtFirstname;
    @BindView(R.id.registrationdetails_txt_lastname)
    TextView txtLastname;
    @BindView(R.id.registrationdetails_txt_registrationno)
    TextView txtRegistrationno;
    @BindView(R.id.registrationdetails_txt_phone)
    TextView txtPhoneno;
    @BindView(R.id.registrationdetails_txt_date)
    TextView txtDate;
    @BindView(R.id.registrationdetails_txt_amount)
    TextView txtAmout;
    @BindView(R.id.registrationdetails_txt_paidamount)
    TextView txtPaidAmout;
    @BindView(R.id.registrationdetails_txt_status)
    TextView txtStatus;
    @BindView(R.id.registrationdetails_lin_attendeelist)
    LinearLayout linAttendeeList;
    String tag = RegistrationDetailsActivity.class.getSimpleName();
    /**
     * Not used for any lookup here; it is passed on to attendee details and kept across
     * re-creation.
     */
    private int eventCode;
    private int registrationId;
    /**
     * A raw list holding Attendee objects for this registration, cast back to Attendee when the
     * rows are built.
     */
    private ArrayList attendees;
    DatabaseHelper database;

    /**
     * Every attendee row shares this listener. It reads the attendee id that populateViews stored
     * in the row's tag and opens the details screen with that id and the event code.
     */
    OnClickListener attendeeClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            int attendeeId = (Integer) v.getTag();

            AppLog.logDebug(tag, "attendee tap=" + attendeeId);

            Bundle data = new Bundle();

            data.putInt("attendeeId", attendeeId);
            data.putInt("eventCode", eventCode);

            Communicator.openAttendeeDetails(
                    RegistrationDetailsActivity.this, data);

        }
    };

    /**
     * Must run after ButterKnife.bind and after registration and attendees are loaded. A missing
     * date shows as empty text, and a missing amount or paid value shows as $0.00.
     */
    public void populateViews() {
        this.txtFirstname.setText(this.registration.sFirstname);
        this.txtLastname.setText(this.registration.sLastname);
        this.txtRegistrationno.setText(this.registration.iId + "");
        this.txtPhoneno.setText(this.registration.sPhone);
        this.txtStatus.setText(this.registration.sStatus);

        // Reformats from the stored pattern yyyy-MM-d H:mm to dd-MMM-yyyy hh:mm aa, which uses a
        // 12-hour clock with an AM/PM marker.
        if (this.registration.sRegisteredDate != null)
            this.txtDate.setText(Utils.formatDate(
                    this.registration.sRegisteredDate, "yyyy-MM-d H:mm",
                    "dd-MMM-yyyy hh:mm aa"));
        else
            this.txtDate.setText("");

        if (this.registration.sAmount != null)
            this.txtAmout.setText(this.registration.sAmount);
        else
            this.txtAmout.setText("$0.00");
        if (this.registration.sPaid != null)
            this.txtPaidAmout.setText(this.registration.sPaid);
        else
            this.txtPaidAmout.setText("$0.00");

        // Rows are appended without clearing linAttendeeList, so each call adds a full set of
        // rows.
        if (this.attendees.size() >= 1) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            for (
                    Iterator iterator = this.attendees.iterator(); iterator.hasNext(); ) {
                Attendee objAttendee = (Attendee) iterator.next();

                View view = inflater.inflate(R.layout.view_attendee_row,
                        null);

                // The tag is set before the listener, and the listener casts it back to Integer on
                // tap.
                view.setTag(objAttendee.iId);
                view.setOnClickListener(this.attendeeClickListener);

                TextView rowAttendees = (TextView) view
                        .findViewById(R.id.attendees_txt_name);
                rowAttendees
                        .setText(objAttendee.sFirstname + " " + objAttendee.sLastname);
                this.linAttendeeList.addView(view);
            }
        } else {
            AppLog.logDebug(tag, "no attendees found");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.registration_details_screen);

        this.database = new DatabaseHelper(getApplicationContext());

        // Saved state takes precedence over intent extras. If neither is present, both ids stay 0
        // and the lookups below use 0.
        if (savedInstanceState != null) {
            AppLog.logDebug(this.tag, "savedInstanceState=true");
            this.eventCode = savedInstanceState.getInt(Constants.KEY_EVENT_CODE);
            this.registrationId = savedInstanceState.getInt(Constants.KEY_REGISTRATION_ID);

        } else {
            Bundle data = getIntent().getExtras();
            if (data != null) {
                this.eventCode = data.getInt("eventCode");
                this.registrationId = data.getInt("registrationId");
                AppLog.logError(this.tag,
                        "registrationId=" + this.registrationId);
            } else {
                AppLog.logError(this.tag, "no data in intent");
            }
        }

        // Attendees are fetched by the loaded registration's own iId rather than by
        // registrationId.
        this.registration = this.database
                .getRegistration(this.registrationId);
        this.attendees = this.database.getAttendeesByRegistration(this.registration.iId);
        setTitleText(this.registration.sFirstname + " " + this.registration.sLastname);

        // Binding must come before populateViews, which writes into the bound views.
        ButterKnife.bind(this);

        populateViews();

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_logout, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Only logout is handled here; every other item is passed to the superclass.
            case R.id.home_action_logout:
                AppLog.logDebug(this.tag, "logout");
                Utils.logout(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // onCreate restores these under the same keys, so re-creation reloads the same
        // registration.
        outState.putInt(Constants.KEY_EVENT_CODE, this.eventCode);
        outState.putInt(Constants.KEY_REGISTRATION_ID,
                this.registrationId);

        super.onSaveInstanceState(outState);
    }


    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, Constants.FLURRY_API_KEY);
    }


    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
}
