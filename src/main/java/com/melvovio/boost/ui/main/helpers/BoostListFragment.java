/*
 * ListFragment counterpart of BoostFragment. It holds the cached content view and the retained
 * flag that subclasses use to reuse their view, and icon and title default to 0.
 */
package com.melvovio.boost.ui.main.helpers;

import android.app.ListFragment;
import android.view.View;

public class BoostListFragment extends ListFragment implements BoostFragmentInterface {
	protected View		view;
	protected boolean	retained;

	public void setRetained(boolean retained) {
		this.retained = retained;
	}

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
