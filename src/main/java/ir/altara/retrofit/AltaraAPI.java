/*
 * Declares the server's HTTP endpoints as a Retrofit interface that RetrofitClient turns into
 * working implementations. Each method returns a Call<JsonObject> that the caller executes or
 * enqueues and then reads as a raw Gson tree. Paths are relative to the base URL of the factory
 * that built the instance. Most methods send the caller's token in the Authorization header and,
 * where present, a typed body that the Gson converter turns into JSON. The endpoints cover account
 * and token handling, classrooms with their student lists and recordings, the jitsi-prefixed
 * meeting set, and an SMS code exchange.
 */
package ir.altara.retrofit;

import com.google.gson.JsonObject;

import ir.altara.retrofit.response_model.AddEditClassUserBody;
import ir.altara.retrofit.response_model.CheckLinkBody;
import ir.altara.retrofit.response_model.CreateClassBody;
import ir.altara.retrofit.response_model.CreateMeetingBody;
import ir.altara.retrofit.response_model.DeleteClassUserBody;
import ir.altara.retrofit.response_model.DeleteRecordedVideoBody;
import ir.altara.retrofit.response_model.EditClassBody;
import ir.altara.retrofit.response_model.EditMeetingBody;
import ir.altara.retrofit.response_model.EditRecordedVideoBody;
import ir.altara.retrofit.response_model.EditUserProfileBody;
import ir.altara.retrofit.response_model.GetUserProfileBody;
import ir.altara.retrofit.response_model.LoginUserBody;
import ir.altara.retrofit.response_model.RoomBody;
import ir.altara.retrofit.response_model.SMSConfirmBody;
import ir.altara.retrofit.response_model.SMSInitBody;
import ir.altara.retrofit.response_model.TokenValidateBody;
import ir.altara.retrofit.response_model.TrialSetBody;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface AltaraAPI {

    /**
     * The only GET endpoint here, and it carries neither token nor body, so it needs no prior
     * login.
     */
    @GET("check")
    Call<JsonObject> check();

    @FormUrlEncoded
    @POST("user")
    Call<JsonObject> initUser(@Field("name") String name,
                              @Field("firstname") String firstName,
                              @Field("lastname") String lastName,
                              @Field("android_sdk_int") String androidSDK,
                              @Field("mobile") String mobile,
                              @Field("email") String email,
                              @Field("android_id") String androidId,
                              @Field("pkg_name") String packageName);

    /**
     * The header value goes out exactly as passed, so any scheme prefix must already be in
     * tempToken; a null token makes Retrofit omit the header.
     */
    @POST("logintoken")
    Call<JsonObject> getTempToken(@Header("Authorization") String tempToken);

    /**
     * LoginUserBody is also the body of loginUserIntoMeeting, so a field added to it reaches both
     * endpoints.
     */
    @POST("loginuser")
    Call<JsonObject> loginUser(@Header("Authorization") String authToken, @Body LoginUserBody body);

    @POST("checkvalid")
    Call<JsonObject> checkToken(@Header("Authorization") String authToken, @Body TokenValidateBody body);

    @POST("createroom")
    Call<JsonObject> createClass(@Header("Authorization") String authToken, @Body CreateClassBody body);

    @POST("getlistbbb")
    Call<JsonObject> getClasses(@Header("Authorization") String authToken);

    @POST("checklink")
    Call<JsonObject> checkLink(@Header("Authorization") String authToken, @Body CheckLinkBody body);

    /**
     * RoomBody is the shared body for every call scoped to one existing room, here and in the
     * jitsi- set below.
     */
    @POST("loginroom")
    Call<JsonObject> enterClass(@Header("Authorization") String authToken, @Body RoomBody body);

    /**
     * Adding and editing a student share AddEditClassUserBody and differ only by path.
     */
    @POST("setliststudent")
    Call<JsonObject> addClassUser(@Header("Authorization") String authToken, @Body AddEditClassUserBody body);

    @POST("editliststudent")
    Call<JsonObject> editClassUser(@Header("Authorization") String authToken, @Body AddEditClassUserBody body);

    @POST("getliststudent")
    Call<JsonObject> getClassUsers(@Header("Authorization") String authToken, @Body RoomBody body);

    @POST("delliststudent")
    Call<JsonObject> deleteClassUser(@Header("Authorization") String authToken, @Body DeleteClassUserBody body);

    @POST("get_editroom")
    Call<JsonObject> getClassSettings(@Header("Authorization") String authToken, @Body RoomBody body);

    @POST("set_editroom")
    Call<JsonObject> editClassRoom(@Header("Authorization") String authToken, @Body EditClassBody body);

    @POST("delroom")
    Call<JsonObject> deleteClass(@Header("Authorization") String authToken, @Body RoomBody body);

    @POST("edituser")
    Call<JsonObject> editUserProfile(@Header("Authorization") String authToken, @Body EditUserProfileBody body);

    /**
     * Posts to the same edituser path as editUserProfile; only the body type, GetUserProfileBody,
     * differs.
     */
    @POST("edituser")
    Call<JsonObject> getUserProfile(@Header("Authorization") String authToken, @Body GetUserProfileBody body);

    @POST("news")
    Call<JsonObject> getNews(@Header("Authorization") String authToken);

    @POST("getplan")
    Call<JsonObject> getPlanInfo(@Header("Authorization") String authToken);

    /**
     * The part is passed without a name, so the caller's MultipartBody.Part must already carry its
     * form field name and file name.
     */
    @POST("setavatar")
    @Multipart
    Call<JsonObject> setAvatar(@Header("Authorization") String token, @Part MultipartBody.Part imageFile);

    @POST("delavatar")
    Call<JsonObject> deleteProfile(@Header("Authorization") String token);

    /**
     * Unlike getTopNews, this takes no Authorization header.
     */
    @POST("getslide")
    Call<JsonObject> getSlideData();

    @POST("getslidenews")
    Call<JsonObject> getTopNews(@Header("Authorization") String token);

    @POST("getrecord")
    Call<JsonObject> getRecordedVideos(@Header("Authorization") String token, @Body RoomBody body);

    @POST("deleterecord")
    Call<JsonObject> deleteRecordedVideo(@Header("Authorization") String authToken, @Body DeleteRecordedVideoBody body);

    @POST("editrecord")
    Call<JsonObject> editRecordedVideo(@Header("Authorization") String authToken, @Body EditRecordedVideoBody body);

    @POST("trial")
    Call<JsonObject> setTrial(@Header("Authorization") String authToken, @Body TrialSetBody body);

    /**
     * The jitsi- endpoints mirror the classroom ones above with their own paths and body types,
     * while reusing RoomBody and LoginUserBody.
     */
    @POST("jitsi-getplan")
    Call<JsonObject> getJitsiPlanInfo(@Header("Authorization") String authToken);

    @POST("jitsi-getlist")
    Call<JsonObject> getMeetings(@Header("Authorization") String authToken);

    @POST("jitsi-createroom")
    Call<JsonObject> createMeeting(@Header("Authorization") String authToken, @Body CreateMeetingBody body);

    @POST("jitsi-loginuser")
    Call<JsonObject> loginUserIntoMeeting(@Header("Authorization") String authToken, @Body LoginUserBody body);

    @POST("jitsi-loginroom")
    Call<JsonObject> enterMeeting(@Header("Authorization") String authToken, @Body RoomBody body);

    @POST("jitsi-get-editroom")
    Call<JsonObject> getMeetingSettings(@Header("Authorization") String authToken, @Body RoomBody body);

    @POST("jitsi-set-editroom")
    Call<JsonObject> editMeetingRoom(@Header("Authorization") String authToken, @Body EditMeetingBody body);

    @POST("jitsi-delroom")
    Call<JsonObject> deleteMeeting(@Header("Authorization") String authToken, @Body RoomBody body);

    //SMS Gateway
    @POST("lbm")
    Call<JsonObject> initSMS(@Body SMSInitBody body);

    /**
     * Posts to the same lbm path as initSMS, and neither sends an Authorization header; the two
     * calls differ only in body type, SMSInitBody versus SMSConfirmBody.
     */
    @POST("lbm")
    Call<JsonObject> verifyConfirmationCode(@Body SMSConfirmBody body);
}
