/*
 * Provides a base for the app's fragments with two shared pieces. The logout menu item is handled
 * by showing a logout confirmation through Utils.confirmLogout, and any other item falls through
 * to Fragment's default handling. Subclasses get a one-button title and message dialog, which they
 * use to report errors.
 */
package com.sytania.scanner.view.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.sytania.scanner.R;
import com.sytania.scanner.utils.AppLog;
import com.sytania.scanner.utils.Utils;

public class BaseFragment extends Fragment {
    /**
     * Always holds "BaseFragment", even in a subclass, because it names this class directly rather
     * than the runtime class.
     */
    String logTag = BaseFragment.class
            .getSimpleName();

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.home_action_logout:
                AppLog.logDebug(logTag, "logout");
                showLogoutDialog();
                // Returning true marks the item handled, so the superclass is not consulted for
                // logout.
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    public void showLogoutDialog() {

        AppLog.logDebug(logTag, "logout");
        Utils.confirmLogout(getActivity());

    }

    public void showMessageDialog(String title, String message) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        // set message
        dialogBuilder.setMessage(message);
        // set title
        dialogBuilder.setTitle(title);
        // set positive button
        dialogBuilder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int id) {
            // The OK button only closes the dialog; it has no other effect.
            dialog.dismiss();
        }
        });
        // create alert dialog
        AlertDialog alertDialog = dialogBuilder.create();
        // show alert
        alertDialog.show();

    }

}
