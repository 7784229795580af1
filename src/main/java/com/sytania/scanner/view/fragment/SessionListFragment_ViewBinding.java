/*
 * Connects SessionListFragment to its inflated layout. The constructor finds each required view by
 * id in source, stores it in the fragment's fields and wires the scan button to gotoScanActivity.
 * unbind reverses this and may run only once per binding.
 */
package com.sytania.scanner.view.fragment;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sytania.scanner.R;

public class SessionListFragment_ViewBinding implements Unbinder {
  private SessionListFragment target;

  private View scanButtonView;

  @UiThread
  public SessionListFragment_ViewBinding(final SessionListFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view has another type, and the message names
    // the field or method.
    target.elvSession = Utils.findRequiredViewAsType(source, R.id.sessionlist_list_session, "field 'elvSession'", ExpandableListView.class);
    target.txtCheckIn = Utils.findRequiredViewAsType(source, R.id.sessionlist_txt_checkedcount, "field 'txtCheckIn'", TextView.class);
    view = Utils.findRequiredView(source, R.id.sessionlist_btn_scan, "method 'gotoScanActivity'");
    scanButtonView = view;
    // A debouncing listener is used so rapid repeated taps do not open the scan screen more than
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.gotoScanActivity();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SessionListFragment target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.elvSession = null;
    target.txtCheckIn = null;

    // Removing the listener drops the button's reference to the fragment.
    scanButtonView.setOnClickListener(null);
    scanButtonView = null;
  }
}
