/*
 * Declares the app's REST endpoints as a Retrofit interface: the adapter builds an implementation
 * whose methods turn their arguments into path segments, query strings, form fields, multipart
 * parts or a raw body. loginFacebook returns an RxJava Observable; every other method returns
 * nothing and hands the parsed reply to its last argument. The callback subclasses in this package
 * act on that reply. For example, BaseLoginCallback stores the login reply in SessionManager, and
 * CalledHeaderAppender later reads the JWT from there for the Authorization header.
 */
package it.called.android.api;

import it.called.android.models.ChannelsResponse;
import it.called.android.models.CommentsResponse;
import it.called.android.models.LoginResponse;
import it.called.android.models.OneTouchPredictionResponse;
import it.called.android.models.OneTouchPredictionResultsResponse;
import it.called.android.models.PredictionsResponse;
import it.called.android.models.TabsResponse;
import it.called.android.models.UserResponse;
import it.called.android.models.UserSearchResponse;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedOutput;

import rx.Observable;

/**
 * Overloads share a name only where their parameters differ: getPredictions without a uuid reads
 * /predictions, and with one reads that user's predictions; both deliver a PredictionsResponse.
 */
public interface APIService {

    /**
     * @POST("/sessions") Login Call
     */
    @FormUrlEncoded
    @POST("/sessions")
    void login(@Field("email") String email, @Field("password") String password, BaseLoginCallback cb);

    /**
     * @POST("/sessions/facebook") Login Facebook Call
     */
    @FormUrlEncoded
    @POST("/sessions/facebook")
    Observable<LoginResponse> loginFacebook(@Field("email") String email, @Field("token") String token);

    /**
     * Has no parameters besides the callback; the result reuses UserSearchResponse, the same type
     * that search, followers and followees return, so one list handler can serve all of them.
     */
    @GET("/users/facebookfriends")
    void getFacebookFriends(BaseCallback<UserSearchResponse> cb);

    /**
     * The contacts travel as one form-encoded field, so the caller must pack the whole contact
     * list into a single string before calling.
     */
    @FormUrlEncoded
    @POST("/users/findcontacts")
    void findContacts(@Field("contacts") String contacts, BaseCallback<UserSearchResponse> cb);

    /**
     * Counterpart of getFacebookFriends on the twitterfriends path, with the same empty parameter
     * list and the same UserSearchResponse result.
     */
    @GET("/users/twitterfriends")
    void getTwitterFriends(BaseCallback<UserSearchResponse> cb);

    /**
     * Posts the same form fields to the same path as loginFacebook, but through BaseLoginCallback,
     * whose success stores the LoginResponse in SessionManager; the Observable variant has no such
     * step here.
     */
    @FormUrlEncoded
    @POST("/sessions/facebook")
    void loginFacebook2(@Field("email") String email, @Field("token") String token, BaseLoginCallback cb);

    /**
     * @DELETE("/sessions") Logout Call
     */
    @DELETE("/sessions")
    void logout(LogoutCallback cb);

    /**
     * @POST("/users") Sign Up user call
     */
    @FormUrlEncoded
    @POST("/users")
    void signUp(@Field("email") String email,
                @Field("password") String password,
                @Field("username") String username,
                @Field("name") String name,
                @Field("role") String role,
                @Field("status") String status,
                @Field("facebooktoken") String facebookToken,
                @Field("twittertoken") String twitterToken,
                @Field("googletoken") String googleToken,
                @Field("timezone") String timezone,
                BaseSignUpCallback cb);

    /**
     * Mixes two query parameters with a raw body in one PUT: the token and its type end up in the
     * URL, while json carries whatever payload the caller prepared.
     */
    @PUT("/users/pushtoken")
    void registerPushToken(@Query("pushtoken") String pushToken, @Query("pushtype") String pushType, @Body String json, BaseCallback cb);

    /**
     * @PUT("/users/profile") Update user profile call
     */
    @PUT("/users/profile")
    void updateUsersProfile(@Body String json, @Query("name") String name, @Query("email") String email, @Query("username") String username, CurrentUserCallback cb);

    /**
     * @PUT("/users/changepassword") Change password call
     */
    @FormUrlEncoded
    @PUT("/users/changepassword")
    void changePassword(@Field("oldpassword") String oldPassword, @Field("newpassword") String newPassword, BaseCallback cb);

    /**
     * @POST("/users/{uuid}/followers") Follow / Unfollow user call
     */
    @POST("/users/{uuid}/followers")
    void followOrUnfollow(@Path("uuid") String uuid, @Body String json, CurrentUserCallback cb);

    /**
     * @POST("/users/uploads") Upload Profile Image call
     */
    @Multipart
    @POST("/users/uploads")
    void uploadUserImage(@Part("file") TypedFile file, BaseCallback<UserResponse> cb);

    /**
     * @POST("/users/search") Search call
     */
    @FormUrlEncoded
    @POST("/users/search")
    void searchUser(@Field("query") String query, BaseCallback<UserSearchResponse> cb);

    /**
     * @POST("/users/search") Search paginated call
     */
    @FormUrlEncoded
    @POST("/users/search")
    void searchUserPaginated(@Field("query") String query, @Query("page") int page, @Query("per_page") int per_page, BaseCallback<UserSearchResponse> cb);

    /**
     * @GET("/users/current") Get current user profile call
     */
    @GET("/users/current")
    void getCurrentUser(CurrentUserCallback cb);

    /**
     * @GET("/users/mytabs") Get tabs call
     */
    @GET("/users/mytabs")
    void getTabs(BaseCallback<TabsResponse> cb);

    /**
     * @GET("/predictions/{uuid}/comments") Get Comments call
     */
    @GET("/predictions/{uuid}/comments")
    void getComments(@Path("uuid") String uuid, BaseCallback<CommentsResponse> cb);

    /**
     * @FormUrlEncoded
     *
     * @POST("/predictions/{prediction_id}/comments") Post Comment call
     */
    @FormUrlEncoded
    @POST("/predictions/{prediction_id}/comments")
    void postComment(@Path("prediction_id") String predictionUUID, @Field("comment") String comment, Callback<Object> cb);

    /**
     * @DELETE("/comments/{comment_id}") Delete Comment call
     */
    @DELETE("/comments/{comment_id}")
    void deleteComment(@Path("comment_id") String commentUUID, Callback<Object> cb);

    /**
     * @PUT("/users/activity") Edit Activity Feed call
     */
    @PUT("/users/activity")
    void markListActivityReaded(@Body String json, ActivityFeedCallback cb);

    /**
     * @GET("/users/activity") Get Activity Feed call
     */
    @GET("/users/activity")
    void getListActivity(ActivityFeedCallback cb);

    /**
     * @POST("/users/forgotpassword") Email forgot password call
     */
    @FormUrlEncoded
    @POST("/users/forgotpassword")
    void forgotPassword(@Field("email") String email, BaseCallback cb);

    /**
     * @GET("/users/{uuid}") Get user by ID call
     */
    @GET("/users/{uuid}")
    void getUser(@Path("uuid") String uuid, BaseCallback<UserResponse> cb);

    /**
     * Same shape as getFollowers, a uuid path segment and a UserSearchResponse, differing only in
     * the final path segment.
     */
    @GET("/users/{uuid}/followees")
    void getFollowees(@Path("uuid") String uuid, BaseCallback<UserSearchResponse> cb);

    /**
     * Shares its path with followOrUnfollow; only the HTTP verb separates reading this list (GET)
     * from changing it (POST).
     */
    @GET("/users/{uuid}/followers")
    void getFollowers(@Path("uuid") String uuid, BaseCallback<UserSearchResponse> cb);

    /**
     * @POST("/predictions") Upload Prediction call
     */
    @Multipart
    @POST("/predictions")
    void uploadPrediction(@Part("file") TypedOutput file, Callback<String> cb);

    /**
     * @POST("/predictions") Upload Prediction call
     */
    @Multipart
    @POST("/predictions")
    void uploadPredictionWithDate(@Part("file") TypedFile file,
                                  @Part("filename") String savePicture,
                                  @Part("mime-type") String mimeType,
                                  @Part("prediction") String description,
                                  @Part("datemodifier") String dateModifier,
                                  @Part("sharetofacebook") boolean shareOnFacebook,
                                  @Part("sharetotwitter") boolean shareOnTwitter,
                                  @Part("interests") List<String> interest,
                                  @Part("date") String deadLine,
                                  Callback<String> cb);

    /**
     * @PUT("/users/twittertoken") Update Twitter token call
     */
    @FormUrlEncoded
    @PUT("/users/twittertoken")
    void updateTwitterToken(@Field("twittertoken") String twitterToken, @Field("twittersecret") String twitterSecret, Callback<Object> cb);

    /**
     * @FormUrlEncoded
     *
     * @PUT("/users/usernameandpassword") Signup user with username and password call
     */
    @FormUrlEncoded
    @PUT("/users/usernameandpassword")
    void signupUsernamePassword(@Field("username") String username, @Field("password") String password, BaseSignUpCallback cb);

    /**
     * Update Facebook token
     */
    @FormUrlEncoded
    @PUT("/users/facebooktoken")
    void updateFacebookToken(@Field("facebooktoken") String facebookToken, CurrentUserCallback cb);

    /**
     * @GET("/channels") Get channels call
     */
    @GET("/channels")
    void getChannels(BaseCallback<ChannelsResponse> cb);

    /**
     * @POST("/users/interests") Update channels call
     */
    @FormUrlEncoded
    @POST("/users/interests")
    void updateChannels(@Field("interests") String interestUUIDs, BaseCallback<ChannelsResponse> cb);

    /**
     * @PUT("/users/settings") Upload notification settings call
     */
    @FormUrlEncoded
    @PUT("/users/settings")
    void setNotifications(@Field("predictionsdueonedayprior") boolean predictionsdueonedayprior,
                          @Field("predictionsdueonduedate") boolean predictionsdueonduedate,
                          @Field("commentspostedonmypredictions") boolean commentspostedonmypredictions,
                          @Field("commentspostedinreplytomycomments") boolean commentspostedinreplytomycomments,
                          @Field("peopleifollowmakepredictions") boolean peopleifollowmakepredictions,
                          @Field("peopleifollowcallIt") boolean peopleifollowcallIt,
                          @Field("otherpeoplefollowme") boolean otherpeoplefollowme,
                          @Field("otherpeoplejoincalledit") boolean otherpeoplejoincalledit,
                          CurrentUserCallback cb);

    /**
     * @GET("/feed2") Get Feed call
     */
    @GET("/feed2")
    void getPoolsFeed(BaseCallback<PredictionsResponse> cb);

    /**
     * @GET("/predictions") Get Predictions call.
     */
    @GET("/predictions")
    void getPredictions(BaseCallback<PredictionsResponse> cb);

    /**
     * @GET("/users/{uuid}/predictions") Get a user's Predictions call.
     */
    @GET("/users/{uuid}/predictions")
    void getPredictions(@Path("uuid") String uuid, BaseCallback<PredictionsResponse> cb);

    /**
     * @DELETE("/predictions/{prediction_uuid}") Delete prediction
     */
    @DELETE("/predictions/{prediction_uuid}")
    void deletePrediction(@Path("prediction_uuid") String predictionUuid, Callback<Object> cb);

    /**
     * The report details go as a raw body string whose format the caller builds, while the uuid is
     * filled into the path.
     */
    @POST("/predictions/{prediction_uuid}/reportabuse")
    void reportAbusePrediction(@Path("prediction_uuid") String predictionUuid, @Body String features, BaseCallback cb);

    /**
     * Posting to /votes here and reading the same path in getPredictionVotes form a pair; the vote
     * itself is whatever the body string holds.
     */
    @POST("/predictions/{uuid}/votes")
    void votePrediction(@Path("uuid") String predictionUuid, @Body String body, BaseCallback cb);

    /**
     * No body, and BaseCallback is given without a type argument, so no response model is named
     * for the votes.
     */
    @GET("/predictions/{uuid}/votes")
    void getPredictionVotes(@Path("uuid") String predictionUuid, BaseCallback cb);

    /**
     * Delivers a single PredictionEntity rather than a list wrapper; PredictionEntitySerializer in
     * this package is a deserializer for that type that also fills one-touch properties when the
     * entity's class array starts with onetouchprediction.
     */
    @GET("/predictions/{uuid}")
    void getPredictionById(@Path("uuid") String uuid, BaseCallback<PredictionsResponse.PredictionEntity> cb);

    /**
     * Form-encodes the message and custom data and posts them to the target user's push path;
     * customdata is one string, so any structure must be serialized by the caller.
     */
    @POST("/users/{user_uuid}/push")
    @FormUrlEncoded
    void sendTestPushNotification(@Path("user_uuid") String userUuid,
                                  @Field("message") String message,
                                  @Field("customdata") String customData, BaseCallback cb);

    /**
     * goodcall and badcall take identical arguments and differ only in the last path segment, so
     * they stay interchangeable apart from that segment.
     */
    @POST("/predictions/{uuid}/goodcall")
    void putGoodCallPrediction(@Path("uuid") String predictionUuid, @Body String body, BaseCallback cb);

    /**
     * Mirror of putGoodCallPrediction on the badcall segment.
     */
    @POST("/predictions/{uuid}/badcall")
    void putBadCallPrediction(@Path("uuid") String predictionUuid, @Body String body, BaseCallback cb);

    /**
     * Unlike the other prediction actions, this one uses PUT, and its callback is typed to
     * PredictionsResponse, so the reply is parsed as a prediction list wrapper.
     */
    @PUT("/predictions/{prediction_uuid}/calledit")
    void callItPrediction(@Path("prediction_uuid") String predictionUuid, @Body String body, BaseCallback<PredictionsResponse> cb);

    /**
     * Multipart request: the file, the answer and each share flag become their own part, while
     * uuid fills the path, so the booleans travel as part values, not form fields.
     */
    @Multipart
    @POST("/onetouchpredictions/{uuid}/createcustom")
    void createOneTouchPrediction(@Part("file") TypedFile file,
                                  @Path("uuid") String uuid, @Part("answer") String answer,
                                  @Part("sharetofacebook") boolean shareOnFacebook,
                                  @Part("sharetotwitter") boolean shareOnTwitter,
                                  BaseCallback cb);

    /**
     * Reads one one-touch prediction by uuid; its results live at the /results sub-path read by
     * the next method.
     */
    @GET("/onetouchpredictions/{uuid}")
    void getOneTouchPredictionById(@Path("uuid") String uuid, BaseCallback<OneTouchPredictionResponse> cb);

    /**
     * Returns results for the same uuid under their own response type, separate from the
     * prediction itself.
     */
    @GET("/onetouchpredictions/{uuid}/results")
    void getOneTouchPredictionResultsById(@Path("uuid") String uuid, BaseCallback<OneTouchPredictionResultsResponse> cb);
}
