/*
 * Quoted-message fields embedded into chat rows, plus a display name for the author of the quote.
 */
package com.melvovio.boost.database.chat_message;

import com.melvovio.boost.App;
import com.melvovio.boost.R;

public class QuoteMsg {

    public String quoteMsg;

    public String quoteManager;

    public boolean quoteIsPersonal;

    public long quoteDate;

    /**
     * The user's own quote takes priority, then the stored quoteManager name. If neither applies,
     * the generic manager string resource is used.
     */
    public String getOwner() {
        if (quoteIsPersonal) {
            return App.getApp().getString(R.string.you);
        } else if (quoteManager != null) {
            return quoteManager;
        } else {
            return App.getApp().getString(R.string.manager);
        }
    }
}
