/*
 * Binds HomeActivity's elvEventList to the home_exp_list_event view found in the given source.
 * unbind clears that field and the stored target, and throws if it is called again.
 */
package com.sytania.scanner.view;

import android.view.View;
import android.widget.ExpandableListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sytania.scanner.R;

public class HomeActivity_ViewBinding implements Unbinder
{
    private HomeActivity target;

    public HomeActivity_ViewBinding(HomeActivity target, View source)
    {
        this.target = target;

        // ButterKnife fails here if the view is missing or is not an ExpandableListView.
        target.elvEventList = Utils.findRequiredViewAsType(source, R.id.home_exp_list_event, "field 'elvEventList'", ExpandableListView.class);
    }

    @Override
    public void unbind()
    {
        HomeActivity target = this.target;
        if (target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.elvEventList = null;
    }
}
