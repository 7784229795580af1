/*
 * Shows one event's summary: the title and website, attendee, registration and session counts from
 * the local database, and a check-in count. It also lets the user jump to the matching list tab or
 * start a camera scan. onCreate picks the event code from saved state or from the host activity
 * and loads the Event. onCreateView then binds views and fills them through updateViews, which
 * needs mEvent to be loaded already. The host is cast to EventDetailsActivity for the code and tab
 * switching, and to EventHandling for the scan's event id.
 */
package com.sytania.scanner.view.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sytania.scanner.DatabaseHelper;
import com.sytania.scanner.IVvyScannerApplication;
import com.sytania.scanner.R;
import com.sytania.scanner.communicator.Communicator;
import com.sytania.scanner.httpmodel.Event;
import com.sytania.scanner.utils.AppLog;
import com.sytania.scanner.utils.Constants;
import com.sytania.scanner.view.EventDetailsActivity;

public class EventDetailsFragment extends BaseFragment {
  @BindView(R.id.eventdetails_txt_event)
  TextView txtEvent;
  @BindView(R.id.eventdetails_txt_website)
  TextView txtWebSite;
  @BindView(R.id.eventdetails_txt_attendeecount)
  TextView txtAttendeeCount;
  @BindView(R.id.eventdetails_txt_registrationcount)
  TextView txtRegistrationCount;
  @BindView(R.id.eventdetails_txt_sessioncount)
  TextView txtSessionCount;
  @BindView(R.id.event_details_rel_attendees)
  RelativeLayout relAttendees;
  @BindView(R.id.event_details_rel_registration)
  RelativeLayout relRegistration;
  @BindView(R.id.event_details_rel_sessions)
  RelativeLayout relSession;
  @BindView(R.id.eventdetail_txt_checkedcount)
  TextView txtCheckIn;

  Event mEvent;

  String sEventCode;
  String tag = EventDetailsFragment.class
          .getSimpleName();

  DatabaseHelper mDatabaseHelper;
  private int checkedCount = 0;

  /**
   * Attached to the attendees row only when that count is non-zero; it asks the host to select the
   * attendees tab.
   */
  View.OnClickListener attendeesClickListener = new View.OnClickListener() {

    @Override
    public void onClick(View view) {
      AppLog.logDebug(tag, "attendees click");

      ((EventDetailsActivity) getActivity()).selectTab(Constants.LIST_ATTENDEES);

    }
  };

  /**
   * Like the attendees listener, attached only when registrations exist; it switches the host to
   * the registrations tab.
   */
  View.OnClickListener registrationClickListener = new View.OnClickListener() {

    @Override
    public void onClick(View view) {
      AppLog.logDebug(tag, "registration click");

      ((EventDetailsActivity) getActivity()).selectTab(Constants.LIST_REGISTRATIONS);
    }
  };
  /**
   * Attached only when sessions exist; it switches the host to the sessions tab.
   */
  View.OnClickListener sessionClickListener = new View.OnClickListener() {

    @Override
    public void onClick(View view) {
      AppLog.logDebug(tag, "onClickSessions click");

      ((EventDetailsActivity) getActivity()).selectTab(Constants.LIST_SESSIONS);
    }
  };

  /**
   * Replaces the placeholder count with the application's check-in total for this event. The event
   * code must parse as an int, or Integer.parseInt throws NumberFormatException.
   */
  public void onResume() {
    super.onResume();
    txtCheckIn
            .setText((IVvyScannerApplication.countCheckIns(Integer.parseInt(sEventCode))
                    + " " + getString(R.string.temp_checkedcount)));
  }

  /**
   * Each non-zero count is queried twice, once for the test and once for the text. A row whose
   * count is zero keeps no click listener, so tapping it does nothing. The check-in text shows
   * checkedCount, which stays 0 here, until onResume overwrites it.
   */
  private void updateViews() {
    txtEvent.setText(mEvent.sTitle);
    txtCheckIn.setText((checkedCount + " " + getString(R.string.temp_checkedcount)));
    if (mDatabaseHelper.countAttendees(mEvent.iId) == 0) {
      txtAttendeeCount.setText("0");
    } else {
      txtAttendeeCount.setText("" + mDatabaseHelper.countAttendees(mEvent.iId));
      relAttendees.setOnClickListener(attendeesClickListener);

    }
    if (mDatabaseHelper.countRegistrations(mEvent.iId) == 0) {
      txtRegistrationCount.setText("0");
    } else {

      txtRegistrationCount.setText("" + mDatabaseHelper.countRegistrations(mEvent.iId));
      relRegistration.setOnClickListener(registrationClickListener);

    }
    if (mDatabaseHelper.countSessions(mEvent.iId) == 0) {
      txtSessionCount.setText("0");
    } else {
      txtSessionCount.setText("" + mDatabaseHelper.countSessions(mEvent.iId));
      relSession.setOnClickListener(sessionClickListener);
    }

    txtWebSite.setText(mEvent.sWebsiteUrl);

  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    AppLog.logDebug(tag, "onSaveInstanceState called");
    // Stored under KEY_EVENT so that onCreate reads the same code back when the fragment is
    // re-created.
    outState.putString(Constants.KEY_EVENT, sEventCode);
    super.onSaveInstanceState(outState);
  }

  @OnClick(R.id.eventdetail_btn_scan)
  public void gotoScanActivity() {

    // While camera permission is denied, this only requests it with request code 0 and returns;
    // the scanner opens only on a tap made after permission is granted.
    if (ContextCompat.checkSelfPermission(getContext(),
            Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {

      ActivityCompat.requestPermissions(getActivity(), new
              String[]{Manifest.permission.CAMERA}, 0);
    } else {
      Bundle b = new Bundle();
      // The scanner receives the numeric event id from the host under the key "eventCode", not the
      // string code held in sEventCode.
      b.putInt("eventCode", ((EventHandling) getActivity()).getEventId());
      Communicator.openCapture(getActivity(), b);
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Without this call, onCreateOptionsMenu would not be invoked for this fragment.
    setHasOptionsMenu(true);
  }

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mDatabaseHelper = new DatabaseHelper(getActivity().getApplicationContext());
    if (null != savedInstanceState) {
      AppLog.logDebug(tag, "savedInstanceState=true");
      sEventCode = savedInstanceState.getString(Constants.KEY_EVENT);
    } else {
      // On a fresh start, the code comes from the host, which must be an EventDetailsActivity or
      // the cast throws.
      sEventCode = ((EventDetailsActivity) getActivity()).getEventCode();
    }
    mEvent = mDatabaseHelper.getEvent(sEventCode);
    AppLog.logDebug(tag, "sEventCode=" + sEventCode);

  }

  @OnClick(R.id.eventdetails_txt_website)
  public void openWebSite() {
    Communicator.openUrl(getActivity(), mEvent.sWebsiteUrl);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // Clearing first keeps the items of the host or of other fragments from stacking with the
    // logout and refresh menu.
    menu.clear();
    inflater.inflate(R.menu.menu_logout_refresh, menu);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_eventdetails,
            container, false);
    // mEvent is set in onCreate; if no event matched the code, reading sTitle here throws.
    AppLog.logDebug(tag, mEvent.sTitle);

    ButterKnife.bind(this, rootView);
    updateViews();

    return rootView;
  }
}
