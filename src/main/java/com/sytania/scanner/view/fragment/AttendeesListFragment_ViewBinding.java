/*
 * Connects an attendees-list fragment to its inflated layout. It fills the fragment's list and
 * check-in counter fields and sends debounced taps on the scan button to gotoScanActivity. unbind
 * undoes this exactly once: it clears the fields and detaches the click listener, and a second
 * call throws because the target is already null.
 */
package com.sytania.scanner.view.fragment;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sytania.scanner.R;

public class AttendeesListFragment_ViewBinding implements Unbinder {
  private AttendeesListFragment target;

  /**
   * Keeps the scan button so unbind can remove its listener after the fragment's fields have been
   * cleared.
   */
  private View viewScan;

  public AttendeesListFragment_ViewBinding(final AttendeesListFragment target, View source) {
    this.target = target;

    View view;
    target.lvAttendees = Utils.findRequiredViewAsType(source, R.id.eventdetails_list_attendee, "field 'lvAttendees'", ListView.class);
    target.txtCheckIn = Utils.findRequiredViewAsType(source, R.id.eventdetail_txt_checkedcount, "field 'txtCheckIn'", TextView.class);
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
    AttendeesListFragment target = this.target;
    // The target is nulled first, so this check is what makes a repeated unbind fail instead of
    // clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lvAttendees = null;
    target.txtCheckIn = null;

    viewScan.setOnClickListener(null);
    viewScan = null;
  }
}
