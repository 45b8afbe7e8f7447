/*
 * Copies a map of keys to file paths into request form fields or into multipart file parts. A null
 * map leaves the target unchanged.
 */
package com.melvovio.boost.helpers.request.util;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.message.BasicNameValuePair;

public final class SurveyUtils {

    public static void addFileNameForQuestionId(List<NameValuePair> params, Map<String, String> map) {
        if (map != null) {
            for (String key : map.keySet()) {
                String path = map.get(key);
                // Every entry is added, including those whose path is null or empty.
                params.add(new BasicNameValuePair(key, path));
            }
        }
    }

    public static void addFiles2MultipartEntity(MultipartEntity entity, Map<String, String> map) {
        if (map != null) {
            for (String key : map.keySet()) {
                String path = map.get(key);
                // Null or empty paths are skipped; each other path becomes a file part named by
                // its key.
                if (path != null && !path.isEmpty())
                    entity.addPart(key, new FileBody(new File(path)));
            }
        }
    }
}
