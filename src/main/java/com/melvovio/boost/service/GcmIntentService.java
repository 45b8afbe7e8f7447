/*
 * IntentService whose onHandleIntent does nothing, so any intent delivered is ignored.
 */
package com.melvovio.boost.service;

import android.app.IntentService;
import android.content.Intent;

public class GcmIntentService extends IntentService {

	public GcmIntentService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
	}
}
