/*
 * Connects SessionDetailsActivity's annotated fields to views found under a source view and routes
 * scan-button clicks to gotoScanActivity; unbind reverses this once.
 */
package com.sytania.scanner.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sytania.scanner.R;

public class SessionDetailsActivity_ViewBinding implements Unbinder {
  private SessionDetailsActivity target;

  private View viewScan;

  /**
   * Each lookup is required, so a layout missing any of these ids fails here, and the error
   * carries the quoted field or method name.
   */
  public SessionDetailsActivity_ViewBinding(final SessionDetailsActivity target, View source) {
    this.target = target;

    View view;
    target.txtAttendee = Utils.findRequiredViewAsType(source, R.id.sessiondetails_txt_attendeecount, "field 'txtAttendee'", TextView.class);
    target.txtStartDate = Utils.findRequiredViewAsType(source, R.id.sessiondetails_txt_startdate, "field 'txtStartDate'", TextView.class);
    target.txtEndDate = Utils.findRequiredViewAsType(source, R.id.sessiondetails_txt_enddate, "field 'txtEndDate'", TextView.class);
    target.relAttendees = Utils.findRequiredViewAsType(source, R.id.sesiondetails_rel_attendees, "field 'relAttendees'", RelativeLayout.class);
    target.imgAttendeeSideBar = Utils.findRequiredViewAsType(source, R.id.eventdetails_img_attendeesidebar, "field 'imgAttendeeSideBar'", ImageView.class);
    target.txtCheckIn = Utils.findRequiredViewAsType(source, R.id.eventdetail_txt_checkedcount, "field 'txtCheckIn'", TextView.class);
    view = Utils.findRequiredView(source, R.id.eventdetail_btn_scan, "method 'gotoScanActivity'");
    viewScan = view;
    // DebouncingOnClickListener ignores clicks that follow one another too quickly, so a double
    // tap opens the capture screen only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.gotoScanActivity();
      }
    });
  }

  @Override
  public void unbind() {
    SessionDetailsActivity target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtAttendee = null;
    target.txtStartDate = null;
    target.txtEndDate = null;
    target.relAttendees = null;
    target.imgAttendeeSideBar = null;
    target.txtCheckIn = null;

    // viewScan is kept only so its listener can be removed here; otherwise the button would keep
    // calling into a released activity.
    viewScan.setOnClickListener(null);
    viewScan = null;
  }
}
