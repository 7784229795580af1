/*
 * Connects AttendeesDetailsActivity's annotated fields and click handlers to views found under a
 * source view. The constructor looks up each required id, casts the view to the field's type and
 * assigns it. It also wires the check-in button and the registration link to onClickCheckIn and
 * onClickRegistrationDetailsLink through debouncing listeners. unbind reverses this once, clearing
 * every field and both listeners.
 */
package com.sytania.scanner.view;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sytania.scanner.R;

public class AttendeesDetailsActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; a null target means the bindings were already released.
     */
    private AttendeesDetailsActivity target;

    /**
     * Kept as a plain View apart from the cast field, so unbind can remove its listener.
     */
    private View viewCheckIn;

    private View viewRegistrationLink;

    public AttendeesDetailsActivity_ViewBinding(final AttendeesDetailsActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when the id is missing or the view has another type; the
        // quoted text names the field in that error.
        target.txtFirstname = Utils.findRequiredViewAsType(source, R.id.attendeedetails_txt_firstname, "field 'txtFirstname'", TextView.class);
        target.txtLastname = Utils.findRequiredViewAsType(source, R.id.attendeedetails_txt_lastname, "field 'txtLastname'", TextView.class);
        target.txtRegistrationId = Utils.findRequiredViewAsType(source, R.id.attendeedetails_txt_registrationid, "field 'txtRegistrationId'", TextView.class);
        target.txtTicket = Utils.findRequiredViewAsType(source, R.id.attendeedetails_txt_ticket, "field 'txtTicket'", TextView.class);
        target.txtStatus = Utils.findRequiredViewAsType(source, R.id.attendeedetails_txt_status, "field 'txtStatus'", TextView.class);
        target.txtCheckinTime = Utils.findRequiredViewAsType(source, R.id.attendeedetails_txt_checkintime, "field 'txtCheckinTime'", TextView.class);
        // Found as a plain View first, so the same object serves both the btnCheckIn field and the
        // click listener.
        viewCheckIn = Utils.findRequiredView(source, R.id.attendeedetails_btn_checkin, "field 'btnCheckIn' and method 'onClickCheckIn'");
        target.btnCheckIn = Utils.castView(viewCheckIn, R.id.attendeedetails_btn_checkin, "field 'btnCheckIn'", Button.class);
        // The debouncing listener ignores clicks that arrive in quick succession, so a fast double
        // tap does not run onClickCheckIn twice.
        viewCheckIn.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClickCheckIn();
            }
        });
        viewRegistrationLink = Utils.findRequiredView(source, R.id.attendeedetails_rel_registration_link, "field 'relRegistrationLink' and method 'onClickRegistrationDetailsLink'");
        target.relRegistrationLink = Utils.castView(viewRegistrationLink, R.id.attendeedetails_rel_registration_link, "field 'relRegistrationLink'", RelativeLayout.class);
        viewRegistrationLink.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClickRegistrationDetailsLink();
            }
        });
        target.relAttendeeEvent = Utils.findRequiredViewAsType(source, R.id.attendeedetails_rel_event, "field 'relAttendeeEvent'", RelativeLayout.class);
        target.txtCustomViewHeader = Utils.findRequiredViewAsType(source, R.id.attendeedetails_txt_customviewheader, "field 'txtCustomViewHeader'", TextView.class);
        target.linCustomFields = Utils.findRequiredViewAsType(source, R.id.attendeedetails_lin_customview, "field 'linCustomFields'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        AttendeesDetailsActivity target = this.target;
        // A second call throws rather than silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.txtFirstname = null;
        target.txtLastname = null;
        target.txtRegistrationId = null;
        target.txtTicket = null;
        target.txtStatus = null;
        target.txtCheckinTime = null;
        target.btnCheckIn = null;
        target.relRegistrationLink = null;
        target.relAttendeeEvent = null;
        target.txtCustomViewHeader = null;
        target.linCustomFields = null;

        // Removing the listeners stops the views from holding a reference to the activity through
        // these callbacks.
        viewCheckIn.setOnClickListener(null);
        viewCheckIn = null;
        viewRegistrationLink.setOnClickListener(null);
        viewRegistrationLink = null;
    }
}
