package com.melvovio.boost.helpers.enitities;

import java.util.List;

/**
 * Answer of task/pictures: the pictures the server holds for one task.
 */
public class PicturesResponse {
    private List<Picture> pictures;

    public List<Picture> getPictures() {
        return pictures;
    }
}
