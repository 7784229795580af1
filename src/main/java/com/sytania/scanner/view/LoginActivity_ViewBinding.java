/*
 * Assigns LoginActivity's annotated fields to views found in the given source view and sends
 * clicks on the login button to doOnClick; unbind undoes both.
 */
package com.sytania.scanner.view;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sytania.scanner.R;

public class LoginActivity_ViewBinding implements Unbinder {
    private LoginActivity target;
    private View loginBtnLoginView;

    public LoginActivity_ViewBinding(LoginActivity target, View source) {
        this.target = target;
        // findRequiredView throws if the id is missing from the source view, and its message names
        // both the field and the method that depend on it.
        View view = Utils.findRequiredView(source, R.id.loginBtnLogin, "field 'loginBtnLogin' and method 'doOnClick'");
        target.loginBtnLogin = Utils.castView(view, R.id.loginBtnLogin, "field 'loginBtnLogin'", Button.class);
        this.loginBtnLoginView = view;
        // A DebouncingOnClickListener ignores further clicks until the main thread has handled the
        // current one, so a quick double tap runs doOnClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.doOnClick(v);
            }
        });
        target.loginEdtRegion = Utils.findRequiredViewAsType(source, R.id.loginEdtRegion, "field 'loginEdtRegion'", Spinner.class);
        target.loginEdtEventCode = Utils.findRequiredViewAsType(source, R.id.loginEdtEventCode, "field 'loginEdtEventCode'", EditText.class);
        target.loginEdtEmail = Utils.findRequiredViewAsType(source, R.id.loginEdtEmail, "field 'loginEdtEmail'", EditText.class);
        target.loginEdtPassword = Utils.findRequiredViewAsType(source, R.id.loginEdtPassword, "field 'loginEdtPassword'", EditText.class);
    }

    @Override
    public void unbind() {
        LoginActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.loginBtnLogin = null;
        target.loginEdtRegion = null;
        target.loginEdtEventCode = null;
        target.loginEdtEmail = null;
        target.loginEdtPassword = null;
        this.loginBtnLoginView.setOnClickListener(null);
        this.loginBtnLoginView = null;
    }
}
