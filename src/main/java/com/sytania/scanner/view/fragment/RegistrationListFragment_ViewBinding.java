/*
 * Connects the registration list fragment to its inflated layout. It fills the list and check-in
 * counter fields and sends debounced scan-button taps to gotoScanActivity. unbind may run only
 * once: it nulls both fields and detaches the listener, and a second call throws because the
 * target is already null.
 */
package com.sytania.scanner.view.fragment;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sytania.scanner.R;

public class RegistrationListFragment_ViewBinding implements Unbinder {
  private RegistrationListFragment target;

  /**
   * Kept so unbind can detach the scan button's listener; the fragment has no field for this
   * button.
   */
  private View viewScan;

  public RegistrationListFragment_ViewBinding(final RegistrationListFragment target, View source) {
    this.target = target;

    View view;
    target.lvRegistrationList = Utils.findRequiredViewAsType(source, R.id.registrationlist_list_attendee, "field 'lvRegistrationList'", ListView.class);
    target.txtCheckIn = Utils.findRequiredViewAsType(source, R.id.registrationlist_txt_checkedcount, "field 'txtCheckIn'", TextView.class);
    view = Utils.findRequiredView(source, R.id.registrationlist_btn_scan, "method 'gotoScanActivity'");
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
    RegistrationListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lvRegistrationList = null;
    target.txtCheckIn = null;

    // Detaching the listener removes the last reference from the button to the fragment through
    // the captured target.
    viewScan.setOnClickListener(null);
    viewScan = null;
  }
}
