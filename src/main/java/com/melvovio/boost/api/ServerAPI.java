/*
 * Declares the backend HTTP endpoints as Retrofit methods, each returning a Call that does nothing
 * until the caller executes or enqueues it. Login, version and language send form-encoded body
 * fields; every other endpoint carries its data in the query string, including the POSTs. The
 * calls from language onwards authenticate with apitoken and userid headers, and the notification
 * calls also repeat the user id as the HTTP_USERID query parameter.
 */
package com.melvovio.boost.api;

import com.melvovio.boost.api.models.responce.CategoriesResponse;
import com.melvovio.boost.api.models.responce.LoginResponce;
import com.melvovio.boost.api.models.responce.MessageItemResponse;
import com.melvovio.boost.api.models.responce.MessagesGeneralResponse;
import com.melvovio.boost.api.models.responce.MessagesResponse;
import com.melvovio.boost.api.models.responce.MessagesSavedData;
import com.melvovio.boost.api.models.responce.NotificationResponse;
import com.melvovio.boost.api.models.responce.UnreadGeneralMessagesResponse;
import com.melvovio.boost.api.models.responce.VersionResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Interface with public API methods descriptions
 */
public interface ServerAPI {

    /**
     * Takes no apitoken or userid header, unlike every call from language on; email, password and
     * version go in the form body.
     */
    @FormUrlEncoded
    @POST("user/login")
    Call<LoginResponce> login(
            @Field("email") String email,
            @Field("password") String password,
            @Field("version") String version);

    /**
     * Reports device model, OS name, OS version and app version as form fields, also without auth
     * headers.
     */
    @FormUrlEncoded
    @POST("user/version")
    Call<VersionResponse> version(
            @Field("model") String model,
            @Field("os") String os,
            @Field("osversion") String osversion,
            @Field("appversion") String appversion
    );

    /**
     * Authenticated by headers like the notification calls but with no HTTP_USERID query
     * parameter; lang goes in the form body.
     */
    @FormUrlEncoded
    @POST("user/language")
    Call<String> language(
            @Header("apitoken") String apiToken,
            @Header("userid") String userId,
            @Field("lang") String lang
    );

    @GET("notification/list")
    Call<NotificationResponse> getNotificationsList(
            @Header("apitoken") String apiToken,
            @Header("userid") String userId,
            @Query("HTTP_USERID") String queryUserId
    );

    @GET("notification/notificationsCategories")
    Call<CategoriesResponse> getCategories(
            @Header("apitoken") String apiToken,
            @Header("userid") String userId,
            @Query("HTTP_USERID") String queryUserId
    );

    /**
     * The notificationId argument travels as the messageId query parameter.
     */
    @GET("notification/notificationMessages")
    Call<MessagesResponse> getMessagesByNotificationId(
            @Header("apitoken") String apiToken,
            @Header("userid") String userId,
            @Query("HTTP_USERID") String queryUserId,
            @Query("messageId") String notificationId
    );

    /**
     * Same messageId mapping as getMessagesByNotificationId, plus lastReceivingTime as a string;
     * the body is a bare JSON array parsed into a List rather than a wrapper object.
     */
    @GET("notification/newMessages")
    Call<List<MessageItemResponse>> getNewMessagesByNotificationId(
            @Header("apitoken") String apiToken,
            @Header("userid") String userId,
            @Query("HTTP_USERID") String queryUserId,
            @Query("messageId") String notificationId,
            @Query("lastReceivingTime") String lastReceivingTime
    );

    /**
     * Paged by an int page number in the query string instead of being keyed by a message id.
     */
    @GET("notification/generalChatMessages")
    Call<MessagesGeneralResponse> getGeneralMessagesByPage(
            @Header("apitoken") String apiToken,
            @Header("userid") String userId,
            @Query("HTTP_USERID") String queryUserId,
            @Query("page") int page
    );

    /**
     * Although this is a POST, the message text and datetime go in the query string, so the text
     * is URL-encoded into the request URL.
     */
    @POST("notification/saveGeneralChatMessage")
    Call<MessagesSavedData> sendGeneralMessage(
            @Header("apitoken") String apiToken,
            @Header("userid") String userId,
            @Query("HTTP_USERID") String queryUserId,
            @Query("message") String message,
            @Query("datetime") String dateTimeWithOffsetString);

    /**
     * Targets the same endpoint as sendGeneralMessage; the only difference is the extra
     * quotedMessageId query parameter.
     */
    @POST("notification/saveGeneralChatMessage")
    Call<MessagesSavedData> sendGeneralMessageWithQuote(
            @Header("apitoken") String apiToken,
            @Header("userid") String userId,
            @Query("HTTP_USERID") String queryUserId,
            @Query("message") String message,
            @Query("datetime") String dateTimeWithOffsetString,
            @Query("quotedMessageId") int messageId
    );

    /**
     * Call<Void> discards the response body, so callers see only the HTTP status; messageId is a
     * String here.
     */
    @POST("notification/changeStatus")
    Call<Void> changeNotificationStatus(
            @Header("apitoken") String apiToken,
            @Header("userid") String userId,
            @Query("HTTP_USERID") String queryUserId,
            @Query("messageId") String messageId,
            @Query("status") int status,
            @Query("datetime") String dateTimeWithOffsetString
    );

    /**
     * Same shape as changeNotificationStatus, but messageId is an int for general chat messages.
     */
    @POST("notification/changeGeneralChatMessageStatus")
    Call<Void> changeGeneralChatMessageStatus(
            @Header("apitoken") String apiToken,
            @Header("userid") String userId,
            @Query("HTTP_USERID") String queryUserId,
            @Query("messageId") int messageId,
            @Query("status") int status,
            @Query("datetime") String dateTimeWithOffsetString
    );

    @POST("notification/saveMessage")
    Call<MessagesSavedData> sendMessage(
            @Header("apitoken") String apiToken,
            @Header("userid") String userId,
            @Query("HTTP_USERID") String queryUserId,
            @Query("messageId") String messageId,
            @Query("message") String message,
            @Query("datetime") String dateTimeWithOffsetString);

    /**
     * A GET with no parameters beyond the token and the user id.
     */
    @GET("notification/unreadMessagesCount")
    Call<UnreadGeneralMessagesResponse> unreadGeneralMessagesCount(
            @Header("apitoken") String apiToken,
            @Header("userid") String userId,
            @Query("HTTP_USERID") String queryUserId);
}
