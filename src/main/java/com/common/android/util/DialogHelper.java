/*
 * Builds a full-screen, translucent one-button dialog and sends its button click back to the host
 * that asked for it. createOneButtonDialog unpacks a positional parameter array, inflates the
 * layout and fills in its texts. It then stores the host (the context, or else the fragment) as
 * the shared weak listener and tags the button with the caller's dialog id. The shared click
 * listener later reads that tag and passes it to the stored host. The first press of Search or
 * Menu is swallowed while the dialog is open.
 */
package com.common.android.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.common.android.R;

import java.lang.ref.WeakReference;

public abstract class DialogHelper {

	/**
	 * Holds the listener of the most recently created dialog only. Creating another dialog
	 * replaces it. The reference is weak, so a host destroyed since is not kept alive.
	 */
	public static WeakReference<DialogOneButton> dialogListener;

	/**
	 * One listener instance serves every dialog button. The view's tag must be the Integer set in
	 * createOneButtonDialog, because a missing tag throws when it is unboxed.
	 */
	public static View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View iv) {
			int switchCase = (Integer) iv.getTag();
			int id = iv.getId();
			if (id == R.id.btn_dlg) {// single button dialog
				// Forwards the tag value, e.g. dialog id 3, to whichever host was stored last.
				dialogListener.get().onButtonClick(switchCase);
			} else if (id == R.id.btn_dlg_left) {// two button dialog, no handler available
				throw null;
			} else if (id == R.id.btn_dlg_right) {
				throw null;
			}
		}
	};

	public static DialogInterface.OnKeyListener blockKeyListener = new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Returning true consumes the first press (repeat count 0) of Search or Menu, so
			// default handling never sees it. Every other key, including Back, returns false and
			// gets default handling, which obeys setCancelable.
			if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0) {
				return true;
			}
			return false;
		}
	};

	/**
	 * Parameters must come in this exact order: Context, Fragment, title, subtitle, button text,
	 * Integer dialog id, Boolean back-cancel. A wrong type throws ClassCastException, a null
	 * Integer or Boolean throws on unboxing, and fewer than seven entries throws an index error. A
	 * non-null context wins; otherwise the fragment supplies both the activity and the listener.
	 */
	public static Dialog createOneButtonDialog(Object... params) {
		Context ctx = (Context) params[0];
		Fragment fragment = (Fragment) params[1];
		String titleText = (String) params[2];
		String subtitleText = (String) params[3];
		String buttonText = (String) params[4];
		int whichDialog = (Integer) params[5];
		boolean isBackCancel = (Boolean) params[6];

		final Dialog dialog;
		if (ctx != null) {
			dialog = new Dialog(ctx, android.R.style.Theme_Translucent_NoTitleBar);
		} else {
			dialog = new Dialog(fragment.getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
		}

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dlg_one_button);

		if (isBackCancel) {
			dialog.setCancelable(true);
		} else {
			dialog.setCancelable(false);
		}

		dialog.setOnKeyListener(blockKeyListener);

		ColorDrawable cd = new ColorDrawable(Color.BLACK);
		// An alpha of 130 out of 255 gives a black scrim that is about half transparent behind the
		// dialog content.
		cd.setAlpha(130);
		dialog.getWindow().setBackgroundDrawable(cd);

		TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_dlg_title);
		TextView tvSubtitle = (TextView) dialog.findViewById(R.id.tv_dlg_subtitle);
		Button btnPositive = (Button) dialog.findViewById(R.id.btn_dlg);

		tvTitle.setText(titleText);
		tvSubtitle.setText(subtitleText);
		btnPositive.setText(buttonText);
		// The host is cast to DialogOneButton here. A host that does not implement it gets a
		// ClassCastException that names the interface it is missing.
		try {
			if (ctx != null) {
				dialogListener = new WeakReference<DialogOneButton>((DialogOneButton) ctx);
			} else {
				dialogListener = new WeakReference<DialogOneButton>((DialogOneButton) fragment);
			}
		} catch (ClassCastException e) {
			throw new ClassCastException("must implement DialogOneButton interface");
		}

		btnPositive.setOnClickListener(buttonClickListener);
		// The shared click listener reads this tag back to tell one dialog from another.
		btnPositive.setTag(whichDialog);

		return dialog;
	}

	/**
	 * Implemented by the Context or Fragment passed to createOneButtonDialog; it receives the
	 * dialog id as its single vararg.
	 */
	public interface DialogOneButton {

		void onButtonClick(Object... which);
	}

}
