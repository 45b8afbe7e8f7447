/*
 * Callback pair: onSuccess when a request completes, onError when it fails.
 */
package com.melvovio.boost.helpers.request.util;

public interface RequestListener {

    void onSuccess();

    void onError();
}
