/*
 * Starts the expenses request for a task and ignores the outcome. Both callbacks are empty, so a
 * failure gives no feedback from here.
 */
package com.melvovio.boost.helpers.request.util;

import android.app.Activity;

import com.melvovio.boost.helpers.enitities.Task;
import com.melvovio.boost.helpers.request.GetExpensesRequest;

public final class TaskExpensesLoader {
    public static void loadExpenses(Activity activity, Task task){
        GetExpensesRequest.getExpenses(activity, task, new GetExpensesRequest.GetExpensesListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError() {
            }
        });
    }
}
