/*
 * Looks up each of RegistrationDetailsActivity's nine annotated views in the given source view and
 * assigns it to the matching field; unbind sets them back to null.
 */
package com.sytania.scanner.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sytania.scanner.R;

public class RegistrationDetailsActivity_ViewBinding implements Unbinder {
    private RegistrationDetailsActivity target;

    public RegistrationDetailsActivity_ViewBinding(RegistrationDetailsActivity target, View source) {
        this.target = target;
        // Each lookup throws if its id is missing from the source view or the view is not of the
        // stated class. A layout mismatch therefore fails while binding instead of leaving a null
        // field to fail later.
        target.txtFirstname = Utils.findRequiredViewAsType(source, R.id.registrationdetails_txt_firstname, "field 'txtFirstname'", TextView.class);
        target.txtLastname = Utils.findRequiredViewAsType(source, R.id.registrationdetails_txt_lastname, "field 'txtLastname'", TextView.class);
        target.txtRegistrationno = Utils.findRequiredViewAsType(source, R.id.registrationdetails_txt_registrationno, "field 'txtRegistrationno'", TextView.class);
        target.txtPhoneno = Utils.findRequiredViewAsType(source, R.id.registrationdetails_txt_phone, "field 'txtPhoneno'", TextView.class);
        target.txtDate = Utils.findRequiredViewAsType(source, R.id.registrationdetails_txt_date, "field 'txtDate'", TextView.class);
        target.txtAmout = Utils.findRequiredViewAsType(source, R.id.registrationdetails_txt_amount, "field 'txtAmout'", TextView.class);
        target.txtPaidAmout = Utils.findRequiredViewAsType(source, R.id.registrationdetails_txt_paidamount, "field 'txtPaidAmout'", TextView.class);
        target.txtStatus = Utils.findRequiredViewAsType(source, R.id.registrationdetails_txt_status, "field 'txtStatus'", TextView.class);
        target.linAttendeeList = Utils.findRequiredViewAsType(source, R.id.registrationdetails_lin_attendeelist, "field 'linAttendeeList'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        RegistrationDetailsActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.txtFirstname = null;
        target.txtLastname = null;
        target.txtRegistrationno = null;
        target.txtPhoneno = null;
        target.txtDate = null;
        target.txtAmout = null;
        target.txtPaidAmout = null;
        target.txtStatus = null;
        target.linAttendeeList = null;
    }
}
