/*
 * Synchronizes stored MarketPlaceSlot rows with a JSON array from the server inside one Sugar
 * transaction. Each listed slot is updated, created or deleted according to its isdeleted flag.
 * Any stored slot whose remoteId the response does not mention is then removed. Success or failure
 * is reported to the listener on the activity's UI thread.
 */
package com.melvovio.boost.helpers.parser;

import android.app.Activity;

import com.orm.SugarTransactionHelper;
import com.melvovio.boost.helpers.Logger;
import com.melvovio.boost.helpers.enitities.marketplace.MarketPlaceSlot;
import com.melvovio.boost.helpers.request.marketplace.GetMarketplaceSlotsRequest;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class MarketplaceParser {

  public static void parse(final String jsonString,final Activity activity, final GetMarketplaceSlotsRequest.MarketPlaceListener listener) {
    SugarTransactionHelper.doInTansaction(() -> {
      try {
        Set<Integer> remoteIds = new HashSet<>();
        Logger.writeLogToFile("parse: " + jsonString);
        JSONArray jsonArray;

        // A body that is exactly the quoted text "200 OK" is treated as an empty list; the sweep
        // below then deletes every stored slot.
        if (jsonString.equals("\"200 OK\"")) {
          jsonArray = new JSONArray();
        } else {
          jsonArray = new JSONArray(jsonString);
        }

        for (int i = 0; i < jsonArray.length(); i++) {
          JSONObject jsonObject = jsonArray.getJSONObject(i);
          // Looks the slot up by its "id" string; the result is null when the slot is not stored
          // yet.
          MarketPlaceSlot slot = MarketPlaceSlot.find(jsonObject.getString("id"));
          // Only the value 1 marks a deletion; any other integer keeps the slot.
          boolean isdeleted = jsonObject.getInt("isdeleted") == 1;

          if (isdeleted) {
            if (slot != null) slot.delete();
          } else {
            if (slot == null) {
              slot = new MarketPlaceSlot();
            }
            // parse fills the slot from the element and returns an object on which save is called.
            slot.parse(jsonObject).save();
          }
          // A deleted slot that was found still adds its remoteId to the set; a deletion for an
          // unknown slot adds nothing.
          if (slot != null) {
            remoteIds.add(slot.remoteId);
          }
        }

        // A null where clause lists all rows, so each stored slot not named in this response is
        // deleted.
        for (MarketPlaceSlot slot : MarketPlaceSlot.find(MarketPlaceSlot.class, null)) {
          if (!remoteIds.contains(slot.remoteId)) {
            slot.delete();
          }
        }

        // Success is posted only after the sweep has finished.
        activity.runOnUiThread(listener::onSuccess);
      } catch (Exception e) {
        // Any exception, including a missing "id" or "isdeleted", ends processing and reports
        // onError instead.
        activity.runOnUiThread(listener::onError);
        Logger.writeLogToFile("parse error: " + e.getMessage());
        e.printStackTrace();
      }
    });
  }
}
