/*
 * Connects the event details fragment to its inflated layout. It fills nine view fields: five text
 * views, three clickable rows and the check-in counter. Debounced taps on the website text go to
 * openWebSite, and taps on the scan button go to gotoScanActivity. unbind may run once; it nulls
 * every field and detaches both click listeners.
 */
package com.sytania.scanner.view.fragment;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sytania.scanner.R;

public class EventDetailsFragment_ViewBinding implements Unbinder {
  private EventDetailsFragment target;

  /**
   * Both clickable views are kept here because unbind clears the fragment's fields before it
   * detaches their listeners.
   */
  private View viewWebSite;
  private View viewScan;

  public EventDetailsFragment_ViewBinding(final EventDetailsFragment target, View source) {
    this.target = target;

    View view;
    target.txtEvent = Utils.findRequiredViewAsType(source, R.id.eventdetails_txt_event, "field 'txtEvent'", TextView.class);
    // The website view is both a bound field and a click target, so it is looked up once and then
    // cast to TextView for the field.
    view = Utils.findRequiredView(source, R.id.eventdetails_txt_website, "field 'txtWebSite' and method 'openWebSite'");
    target.txtWebSite = Utils.castView(view, R.id.eventdetails_txt_website, "field 'txtWebSite'", TextView.class);
    viewWebSite = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openWebSite();
      }
    });
    target.txtAttendeeCount = Utils.findRequiredViewAsType(source, R.id.eventdetails_txt_attendeecount, "field 'txtAttendeeCount'", TextView.class);
    target.txtRegistrationCount = Utils.findRequiredViewAsType(source, R.id.eventdetails_txt_registrationcount, "field 'txtRegistrationCount'", TextView.class);
    target.txtSessionCount = Utils.findRequiredViewAsType(source, R.id.eventdetails_txt_sessioncount, "field 'txtSessionCount'", TextView.class);
    target.relAttendees = Utils.findRequiredViewAsType(source, R.id.event_details_rel_attendees, "field 'relAttendees'", RelativeLayout.class);
    target.relRegistration = Utils.findRequiredViewAsType(source, R.id.event_details_rel_registration, "field 'relRegistration'", RelativeLayout.class);
    target.relSession = Utils.findRequiredViewAsType(source, R.id.event_details_rel_sessions, "field 'relSession'", RelativeLayout.class);
    target.txtCheckIn = Utils.findRequiredViewAsType(source, R.id.eventdetail_txt_checkedcount, "field 'txtCheckIn'", TextView.class);
    // The scan button has no field on the fragment, so only this binding holds a reference to it.
    view = Utils.findRequiredView(source, R.id.eventdetail_btn_scan, "method 'gotoScanActivity'");
    viewScan = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.gotoScanActivity();
      }
    });
  }

  @Override
  public void unbind() {
    EventDetailsFragment target = this.target;
    // this.target is nulled below, so a second unbind reaches this throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtEvent = null;
    target.txtWebSite = null;
    target.txtAttendeeCount = null;
    target.txtRegistrationCount = null;
    target.txtSessionCount = null;
    target.relAttendees = null;
    target.relRegistration = null;
    target.relSession = null;
    target.txtCheckIn = null;

    // Removing the listeners drops the anonymous classes' hold on the fragment through the
    // captured target.
    viewWebSite.setOnClickListener(null);
    viewWebSite = null;
    viewScan.setOnClickListener(null);
    viewScan = null;
  }
}
