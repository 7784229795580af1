/*
 * Butter Knife binding for CustomFieldAdapter$ViewHolder. Its constructor looks up the value
 * TextView by id in the source view, and findRequiredViewAsType throws if that view is missing or
 * has another type.
 */
package com.sytania.scanner.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sytania.scanner.R;

public class CustomFieldAdapter$ViewHolder_ViewBinding implements Unbinder {
	public CustomFieldAdapter$ViewHolder_ViewBinding(CustomFieldAdapter$ViewHolder target, View source) {
		TextView txtValues = Utils.findRequiredViewAsType(source, R.id.customfield_txt_value, "field 'txtValues'", TextView.class);
		throw null;
	}

	/**
	 * The constructor never returns, so there is no binding to clear.
	 */
	@Override
	public void unbind() {
		throw new IllegalStateException("Bindings already cleared.");
	}
}
