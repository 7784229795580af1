/*
 * Binds CaptureActivity's view fields to the views found in a layout and clears them again. Each
 * field is looked up by id in source and must exist with the given type; the string names the
 * field for the error reported when it is missing.
 */
package com.sytania.scanner.view;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sytania.scanner.R;

public final class CaptureActivity_ViewBinding implements Unbinder {
  private CaptureActivity target;

  public CaptureActivity_ViewBinding(CaptureActivity target, View source) {
    this.target = target;

    target.txtStatus = Utils.findRequiredViewAsType(source, R.id.scan_txt_status, "field 'txtStatus'", TextView.class);
    target.linResult = Utils.findRequiredViewAsType(source, R.id.scan_lin_result, "field 'linResult'", LinearLayout.class);
    target.txtResult = Utils.findRequiredViewAsType(source, R.id.scan_txt_scanresult, "field 'txtResult'", TextView.class);
    target.spiSessionList = Utils.findRequiredViewAsType(source, R.id.scan_spi_sessionlist, "field 'spiSessionList'", Spinner.class);
    target.imgStatus = Utils.findRequiredViewAsType(source, R.id.scan_img_status, "field 'imgStatus'", ImageView.class);
    target.mFrameLayout = Utils.findRequiredViewAsType(source, R.id.scan_main_layout, "field 'mFrameLayout'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    CaptureActivity target = this.target;
    if (target == null) {
      return;
    }
    // Clearing target before the fields makes any later unbind call return early at the check
    // above.
    this.target = null;

    target.txtStatus = null;
    target.linResult = null;
    target.txtResult = null;
    target.spiSessionList = null;
    target.imgStatus = null;
    target.mFrameLayout = null;
  }
}
