/*
 * Lets a tab fragment supply an optional toolbar view. getToolbar inflates the layout named by
 * getToolbarMenuLayId and passes it to prepareToolbarView, or returns null when that id is 0,
 * which is the default.
 */
package com.melvovio.boost.ui.main.helpers;

import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseCompatTabFragment extends BaseCompatFragment {

    protected int getToolbarMenuLayId() {
        return 0;
    }

    public View getToolbar(AppCompatActivity activity) {
        int menuLayId = getToolbarMenuLayId();
        if (menuLayId == 0) {
            return null;
        }
        View toolbarView = LayoutInflater.from(activity).inflate(menuLayId, null, false);
        prepareToolbarView(toolbarView);
        return toolbarView;
    }

    protected void prepareToolbarView(View toolbarView) {
    }

}
