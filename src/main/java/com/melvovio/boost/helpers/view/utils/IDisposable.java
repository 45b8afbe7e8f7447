/*
 * Contract for objects that release their resources through dispose().
 */
package com.melvovio.boost.helpers.view.utils;

public interface IDisposable {
	void dispose();
}
