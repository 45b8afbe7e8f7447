/*
 * Tab contract: a retained flag, a cached content view, and icon and title resource ids.
 */
package com.melvovio.boost.ui.main.helpers;

import android.view.View;

public interface BoostFragmentInterface {
	public void setRetained(boolean retained);

	public boolean isRetained();

	public void setContentView(View v);

	public View getContentView();

	public int getIcon();

	public int getTitle();
}
