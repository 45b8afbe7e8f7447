/*
 * Base for support-library fragments: onCreateView inflates the subclass layout without attaching
 * it, binds its fields with ButterKnife and applies Font.setFont, and init runs once the host
 * activity is created.
 */
package com.melvovio.boost.ui.main.helpers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.melvovio.boost.helpers.Font;

public abstract class BaseCompatFragment extends Fragment {
    protected abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(getLayoutId(), container, false);

        ButterKnife.bind(this, v);
        Font.setFont(v, v.getContext());

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so bound views are ready when init uses them.
        init();
    }

    protected abstract void init();
}
