/*
 * Turns a JSON array of wrapped expense records into stored Expense rows, skipping any whose guid
 * is already in the database. For each element, parseExpenses reads the inner "expense" object and
 * the sibling "pictures" array, and calls expenseExists before building an entity. When a picture
 * is listed, the row is saved inside the GetPictureRequest listener rather than directly, so it is
 * written once the download reports success or failure. Rows without pictures are saved at once.
 */
package com.melvovio.boost.helpers.parser;

import android.app.Activity;

import com.melvovio.boost.helpers.enitities.Expense;
import com.melvovio.boost.helpers.request.GetPictureRequest;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpensesParser {

    /**
     * EXPENSE and PICTURES are read from each array element; all other keys are read from the
     * inner expense object.
     */
    private static final String EXPENSE = "expense";
    private static final String TASK_ID = "task_id";
    private static final String NAME = "name";
    private static final String DESCRIPTION = "description";
    private static final String AMOUNT = "amount";
    private static final String MILEAGE = "mileage";
    private static final String TIMESTAMP_CREATED = "timestampcreated";
    private static final String GUID = "guid";
    private static final String DATE = "date";
    private static final String PICTURES = "pictures";
    private static final String TYPE = "type";
    private static final String SUBTYPE = "subtype";
    private static final String TAX = "tax";
    private static final String TRAVELTIME = "traveltime";
    private static final String COMPANYCARD = "companycard";
    private static final String ACCOUNT_NUMBER = "accountableto";

    /**
     * Parse expenses, check if they don't yet exist in our database
     * When expense has a picture, download it.
     *
     * @param activity
     * @param expensesJson
     */
    public static void parseExpenses(final Activity activity, String expensesJson) throws JSONException{
        JSONArray expensesArray;
        // Malformed input throws here, before any row is touched.
        expensesArray = new JSONArray(expensesJson);
        // A JSONException on any element, such as a missing key, propagates out and stops the
        // loop; rows for earlier elements are already saved or waiting on their downloads.
        for(int i = 0; i < expensesArray.length(); i++) {
            JSONObject parentObject = expensesArray.getJSONObject(i);
            JSONObject expense = parentObject.getJSONObject(EXPENSE);
            // Existence is checked against the database, so a guid stored by an earlier sync is
            // skipped.
            if (!expenseExists(expense.getString(GUID))) {
                final Expense newExpense = new Expense();
                // getString throws when a key is absent, so every one of these fields must be
                // present in each expense object.
                newExpense.setTaskid(expense.getString(TASK_ID));
                newExpense.setName(expense.getString(NAME));
                newExpense.setDescription(expense.getString(DESCRIPTION));
                newExpense.setDate(expense.getString(DATE));
                newExpense.setAmount(expense.getString(AMOUNT));
                newExpense.setMileage(expense.getString(MILEAGE));
                newExpense.setGuid(expense.getString(GUID));
                newExpense.setTimestampcreated(expense.getString(TIMESTAMP_CREATED));
                newExpense.setType(expense.getString(TYPE));
                newExpense.setSubtype(expense.getString(SUBTYPE));
                newExpense.setTax(expense.getString(TAX));
                newExpense.setTraveltime(expense.getString(TRAVELTIME));
                newExpense.setPaymentwithcompanycard(expense.getString(COMPANYCARD));
                newExpense.setAccountnumber(expense.getString(ACCOUNT_NUMBER));
                // Every record created from this server data gets posted set to 1.
                newExpense.setPosted(1);

                // Read from the wrapping element, not the expense object, and required: a record
                // without pictures must still carry an empty array.
                JSONArray pictures = parentObject.getJSONArray(PICTURES);
                if (pictures.length() > 0) {
                    // Only the first picture entry is used, and it is cast to String, so a
                    // non-string entry throws ClassCastException.
                    GetPictureRequest.getPicture(activity, (String) pictures.get(0), true,
                        new GetPictureRequest.GetPictureListener() {
                        @Override
                        public void onSuccess(String base64Image) {
                            // The downloaded image is stored as its base64 text on the entity
                            // before the single save.
                            newExpense.setImage(base64Image);
                            newExpense.save();
                        }

                        @Override
                        public void onError() {
                            // A failed download still saves the record, just without an image.
                            newExpense.save();
                        }
                    });
                } else {
                    newExpense.save();
                }
            }
        }
    }

    /**
     * Queries the guid column through Sugar; it returns true when at least one row matches.
     */
    private static boolean expenseExists(String guid) {
        List<Expense> expenses = Expense.find(Expense.class, "guid = ?", guid);
        return expenses != null && expenses.size() > 0;
    }
}
