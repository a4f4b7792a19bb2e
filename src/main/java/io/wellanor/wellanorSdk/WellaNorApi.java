/*
 * Declares the WellaNor HTTP endpoints for Retrofit, which generates the implementation. Each
 * method returns a Call that performs the request only when it is executed or enqueued. Paths are
 * relative to the base URL of the Retrofit instance, and each @Path name is filled from the
 * matching argument. Form-encoded methods send fields, @Body arguments are serialized by the
 * configured converter, and multipart methods send one part per map entry.
 */
package io.wellanor.wellanorSdk;

import com.google.gson.JsonObject;
import com.squareup.okhttp.RequestBody;

import java.util.List;
import java.util.Map;

import retrofit.Call;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.HTTP;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.PartMap;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * Contract governing available WellaNor HTTP APIs
 */
interface WellaNorApi {

    /*
    App APIs
     */
    @GET("app")
    Call<WellaNorAppDetails> getAppDetails();

    /*
    Channel APIs
     */
    @POST("channels")
    @FormUrlEncoded
    Call<WellaNorChannel> createChannel(@FieldMap Map<String, Object> properties);

    /**
     * Void as the result type means the caller gets no parsed body, only success or failure.
     */
    @DELETE("channels/{channel_id}")
    Call<Void> deleteChannel(@Path("channel_id") String channelId);

    @GET("channels/{channel_id}")
    Call<WellaNorChannel> getChannel(@Path("channel_id") String channelId);

    /**
     * Paging goes in the query string. For example, page 2 with page_size 20 requests
     * channels?page=2&page_size=20.
     */
    @GET("channels")
    Call<List<WellaNorChannel>> getChannels(@Query("page") int page, @Query("page_size") int pageSize);

    /**
     * The properties map is sent as the body, so only the keys the caller puts in it are sent.
     */
    @PUT("channels/{channel_id}")
    Call<WellaNorChannel> updateChannel(@Path("channel_id") String channelId, @Body Map<String, Object> properties);

    @POST("channels/{channel_id}/messages")
    Call<WellaNorMessage> createMessageInChannel(@Path("channel_id") String channelId, @Body WellaNorMessage message);

    /**
     * Each map key names a part, and its RequestBody supplies that part's content and media type.
     */
    @Multipart
    @POST("channels/{channel_id}/attachments")
    Call<WellaNorMessage> createChannelAttachment(@Path("channel_id") String channelId,
                                                      @PartMap Map<String, RequestBody> properties);

    @GET("channels/{channel_id}/attachments")
    Call<List<WellaNorAttachment>> getChannelAttachments(@Path("channel_id") String channelId, @Query("page") int page,
                                                           @Query("page_size") int pageSize);

    @GET("channels/{channel_id}/invites")
    Call<List<WellaNorChannelUser>> getChannelInvitations(@Path("channel_id") String channelId, @Query("page") int page,
                                                            @Query("page_size") int pageSize);

    @POST("channels/{channel_id}/invites")
    Call<List<WellaNorChannelUser>> inviteUsersToChannel(@Path("channel_id") String channelId,
                                                           @Body Map<String, Object> recipients);

    /**
     * Unlike the other lists, this one takes a before value instead of page, together with
     * page_size.
     */
    @GET("channels/{channel_id}/messages")
    Call<List<WellaNorMessage>> getChannelMessages(@Path("channel_id") String channelId, @Query("before") String before,
                                                     @Query("page_size") int pageSize);

    @GET("channels/{channel_id}/requests")
    Call<List<WellaNorChannelUser>> getChannelRequests(@Path("channel_id") String channelId,
                                                         @Query("page") int page,
                                                         @Query("page_size") int pageSize);

    @GET("channels/{channel_id}/users")
    Call<List<WellaNorChannelUser>> getChannelUsers(@Path("channel_id") String channelId, @Query("page") int page,
                                                      @Query("page_size") int pageSize);

    @GET("invites")
    Call<List<WellaNorChannel>> getInvitedChannels(@Query("page") int page, @Query("page_size") int pageSize);

    @POST("channels/{channel_id}/requests")
    Call<WellaNorChannelUser> requestToJoinChannel(@Path("channel_id") String channelId);

    @GET("requests")
    Call<List<WellaNorChannel>> getRequestedChannels(@Query("page") int page, @Query("page_size") int pageSize);

    @PUT("channels/{channel_id}/image")
    @Multipart
    Call<WellaNorChannel> updateChannelImage(@Path("channel_id") String channelId,
                                   @PartMap Map<String, RequestBody> properties);

    /**
     * Both IDs are placed in the path, so accepting a request needs no body.
     */
    @PUT("channels/{channel_id}/requests/{user_id}")
    Call<WellaNorChannelUser> acceptChannelRequest(@Path("channel_id") String channelId,
                                                                 @Path("user_id") String userId);

    /**
     * The map of Boolean values is sent as the body, and no object comes back.
     */
    @PUT("channels/{channel_id}/permissions/{user_id}")
    Call<Void> modifyChannelUserPermissions(@Path("channel_id") String channelId,
                                            @Path("user_id") String userId, @Body Map<String, Boolean> properties);

    /**
     * Subscribe and unsubscribe share one path and differ only in POST versus DELETE.
     */
    @POST("channels/{channel_id}/subscriptions")
    Call<WellaNorChannel> subscribeToChannelEvents(@Path("channel_id") String channelId);

    @DELETE("channels/{channel_id}/subscriptions")
    Call<WellaNorChannel> unsubscribeFromChannelEvents(@Path("channel_id") String channelId);

    @DELETE("channels/{channel_id}/users/{user_id}")
    Call<Void> removeChannelUser(@Path("channel_id") String channelId, @Path("user_id") String userId);

    /**
     * The whole batch is sent as one body in a single request.
     */
    @POST("locations/batch")
    Call<Void> submitBatchLocations(@Body WellaNorBatchedLocations batchedLocations);

    /*
    Message APIs
     */

    @PUT("messages/{message_id}")
    Call<WellaNorMessage> updateMessage(@Path("message_id") String messageId, @Body Map<String, Object> properties);

    @DELETE("messages/{message_id}")
    Call<Void> deleteMessage(@Path("message_id") String messageId);

    @HTTP(hasBody = true, method = "DELETE", path = "messages/{message_id}/meta")
    Call<Void> removeMessageMeta(@Path("message_id") String messageId, @Body List<String> properties);

    @GET("messages/{message_id}")
    Call<WellaNorMessage> getMessage(@Path("message_id") String messageId);

    /*
    User APIs
     */

    @GET("users/me")
    Call<WellaNorUser> getAuthenticatedUser();

    @GET("channels/public")
    Call<List<WellaNorChannel>> getPublicChannels(@Query("page") int page, @Query("page_size") int pageSize);

    @PUT("users/{user_id}")
    Call<WellaNorUser> updateUser(@Path("user_id") String userId, @Body Map<String, Object> properties);

    @Multipart
    @PUT("users/{user_id}/avatar")
    Call<WellaNorUser> updateUserAvatar(@Path("user_id") String userId,
                                   @PartMap Map<String, RequestBody> properties);

    @GET("messages/missed")
    Call<List<WellaNorMessageHistory>> getMissedMessages(@Query("since") String since, @Query("page") int page, @Query("page_size") int pageSize);

    @GET("users/{user_id}")
    Call<WellaNorUser> getUser(@Path("user_id") String userId);

    @GET("users")
    Call<List<WellaNorUser>> getUsers(@Query("page") int page, @Query("page_size") int pageSize);

    /**
     * The search text goes in the q query parameter, alongside the usual paging pair.
     */
    @GET("search/users")
    Call<List<WellaNorUser>> searchUsers(@Query("q") String query, @Query("page") int page, @Query("page_size") int pageSize);

    /**
     * The credential pair is serialized as the request body.
     */
    @POST("users/login")
    Call<WellaNorLoginResponse> login(@Body CredentialPair credentialPair);

    @DELETE("users/logout")
    Call<Void> logout();

    /**
     * Sends only the target user ID, as the form field user_id.
     */
    @POST("channels/direct")
    @FormUrlEncoded
    Call<WellaNorChannel> createDirectChannel(@Field("user_id") String targetUserId);

    /**
     * Each map entry becomes one form field, so the caller decides which registration fields are
     * sent.
     */
    @POST("users")
    @FormUrlEncoded
    Call<Void> register(@FieldMap Map<String, String> properties);

    @POST("users/reset")
    @FormUrlEncoded
    Call<Void> resetPassword(@Field("email") String email);

    /**
     * Uses the same DELETE-with-body form as removeMessageMeta, here for a user's meta keys.
     */
    @HTTP(hasBody = true, method = "DELETE", path = "users/{user_id}/meta")
    Call<Void> removeUserMeta(@Path("user_id") String userId, @Body List<String> properties);

    /**
     * Sends the query text as the form field query and returns the response as a raw JsonObject
     * for the caller to read.
     */
    @POST("graphiql")
    @FormUrlEncoded
    Call<JsonObject>  submitQuery(@Field("query") String query);

    /**
     * This overload also sends variables, as a single string in its own form field.
     */
    @POST("graphiql")
    @FormUrlEncoded
    Call<JsonObject>  submitQuery(@Field("query") String query, @Field("variables") String variables);

    /**
     * Accepting an invitation is a PUT with no body on the channel's accept path.
     */
    @PUT("channels/{channel_id}/accept")
    Call<WellaNorChannel> acceptChannelInvitation(@Path("channel_id") String channelId);


    @POST("notifications")
    Call<Void> registerNotificationToken(@Body WellaNorNotificationToken notificationToken);

    /**
     * Takes no argument and sends no body, unlike registration, which sends a token object.
     */
    @DELETE("notifications")
    Call<Void> unregisterNotificationToken();

}
