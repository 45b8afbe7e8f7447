/*
 * Platform Fragment that stores a content view and a retained flag for BoostFragmentInterface
 * callers. Icon and title default to 0, and subclasses may override them with resource ids.
 */
package com.melvovio.boost.ui.main.helpers;

import android.app.Fragment;
import android.view.View;

public class BoostFragment extends Fragment implements BoostFragmentInterface {
	protected View view;
	protected boolean retained;

	public BoostFragment() {
	}
	
	@Override
	public void setRetained(boolean retained) {
		this.retained = retained;
	}

	@Override
	public boolean isRetained() {
		return retained;
	}

	@Override
	public void setContentView(View v) {
		view = v;
	}

	@Override
	public View getContentView() {
		return view;
	}

	@Override
	public int getIcon() {
		return 0;
	}

	@Override
	public int getTitle() {
		return 0;
	}
}
