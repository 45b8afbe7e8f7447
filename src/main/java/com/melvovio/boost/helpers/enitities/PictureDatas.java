/*
 * Maps question guids to PictureData entries inside one JSON object. records counts put calls
 * rather than distinct keys, so repeating a guid still raises it, and isEmpty relies only on that
 * count.
 */
package com.melvovio.boost.helpers.enitities;

import org.json.JSONException;
import org.json.JSONObject;

public class PictureDatas extends JSONObject {

    private int records = 0;

    public PictureDatas() {
        super();
    }

    public void putPictureData(String questionGuid, PictureData pictureData) throws JSONException {
        this.put(questionGuid, pictureData);
        records++;
    }

    public PictureData optPictureDataForQuestion(String questionGuid) {
        return (PictureData) this.optJSONObject(questionGuid);
    }

    public boolean isEmpty() {
        return records == 0;
    }

}
