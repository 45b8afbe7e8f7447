/*
 * Downloads one instruction's file synchronously on the calling thread and saves it under the
 * app's files directory. download builds a GET URL from the user id, the instruction's id and type
 * name, and the app language. It sends the request with the API token and user id headers through
 * the shared OkHttp client, then writes the whole body to disk with an extension taken from the
 * response content type. It returns false only when an exception is thrown, so a successful
 * response with no body still returns true.
 */
package com.melvovio.boost.helpers.request.instructions;

import com.melvovio.boost.App;
import com.melvovio.boost.helpers.FileHelper;
import com.melvovio.boost.helpers.Logger;
import com.melvovio.boost.helpers.instructions.Instruction;
import com.melvovio.boost.helpers.preferences.APIToken;
import com.melvovio.boost.helpers.preferences.Language;
import com.melvovio.boost.helpers.preferences.UserInfo;
import com.melvovio.boost.helpers.request.util.RequestConstants;
import com.melvovio.boost.api.HttpClientHelper;

import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class GetInstructionRequest {

    public boolean download(Instruction instruction) {
        try {
            App app = App.getApp();

            String userId = UserInfo.getUserId(app);
            // String.replace swaps every "de" substring, so "de" becomes "gsw-ch" while "en" or
            // "fr" pass through unchanged.
            String lang = Language.getLanguage(app).replace("de", "gsw-ch");

            String url =
                    "https://boost.example/api/"
                            + String.format("instruction/getInstruction?HTTP_USERID=%s&entityId=%s&entityType=%s&lang=%s",
                            userId,
                            instruction.id,
                            instruction.getTypeName(),
                            lang);

            Logger.writeLogToFile("GetInstructionRequest url: " + url);

            OkHttpClient client = new HttpClientHelper().getDefaultClient();

            Request request = new Request.Builder().url(url)
                    .addHeader(RequestConstants.HEADER_APITOKEN, APIToken.getToken(app))
                    .addHeader(RequestConstants.HEADER_USERID, userId).build();

            //Download
            Response response = client.newCall(request).execute();

            // A non-2xx response is closed and turned into an IOException, which the catch below
            // logs before returning false.
            if (!response.isSuccessful()) {
                response.close();
                throw new IOException("Failed to download file: " + response);
            }

            ResponseBody body = response.body();

            if (body != null) {
                MediaType mediaType = body.contentType();
                // A content type of application/pdf gives ".pdf". Without a content type the file
                // is saved with no extension.
                String fileExtension = mediaType != null ? "." + mediaType.subtype() : "";

                Logger.writeLogToFile("GetInstructionRequest response: " + response);

                //Write
                String destinationPath = FileHelper.getFilesDirPath(instruction.getFullName(fileExtension));
                FileOutputStream fos = new FileOutputStream(destinationPath);
                try {
                    // body.bytes() loads the whole file into memory before the write. The finally
                    // closes the stream even when the write fails.
                    fos.write(body.bytes());
                } finally {
                    fos.close();
                }

                Logger.writeLogToFile("GetInstructionRequest: file " + destinationPath + " saved");
            } else {
                Logger.writeLogToFile("GetInstructionRequest: error: body == null");
            }
        } catch (Exception e) {
            e.printStackTrace();

            // The log line names the instruction's id and type, so a failed download can be
            // matched to its instruction.
            Logger.writeLogToFile("GetInstructionRequest: error: " + e.getMessage() + "(" + instruction.id + " " + instruction.getTypeName() + ")");
            return false;
        }

        return true;
    }
}
