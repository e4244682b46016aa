/*
 * Builds AltaraAPI implementations and turns failed responses into text for the user. Each factory
 * method makes a fresh lenient Gson and Retrofit instance on every call, with no caching: getAPI
 * uses apiUrl() and the default OkHttp client, getUploadAPI the same URL with 120-second timeouts,
 * and getPublicAPI whatever base URL the caller gives. parseErrorBodyAsString yields raw
 * error-body text in the form the other two parsers take as responseMessage. parseErrorBodyCode
 * pulls out the server's code string, and parseErrorBodyMessage maps that code to a fixed Persian
 * message.
 */
package ir.altara.retrofit;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {
    /** The API's base URL: the app.api.url setting, else the production server. */
    public static String apiUrl() {
        // Read on each call, so changing the property at runtime affects clients built afterwards
        // but not ones already made.
        return System.getProperty("app.api.url", "https://app.altara.ir/app/api/");
    }

    public static AltaraAPI getAPI(){
        // Lenient parsing lets the converter accept loosely formed JSON from the server instead of
        // failing the call.
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        // Retrofit requires the base URL to end with "/", and the relative paths in AltaraAPI
        // are appended after api/. This factory uses OkHttp's default client and its default
        // 10-second timeouts.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(apiUrl())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        AltaraAPI api = retrofit.create(AltaraAPI.class);
        // Runs on every getAPI call after the proxy is built, so if it throws the caller gets no
        // API; getUploadAPI and getPublicAPI do not call it.
        BanGuard.check();
        return api;
    }

    public static AltaraAPI getUploadAPI(){
        // Connect, write and read each get 120 seconds, so slow requests such as a multipart
        // setAvatar upload have far longer than the default client allows.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .build();

        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(apiUrl())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(okHttpClient)
                .build();

        return retrofit.create(AltaraAPI.class);
    }

    /**
     * The argument replaces apiUrl() entirely; Retrofit's baseUrl throws IllegalArgumentException
     * if its path does not end in "/".
     */
    public static AltaraAPI getPublicAPI(String apiUrl){
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(apiUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        return retrofit.create(AltaraAPI.class);
    }

    /**
     * Only status 300 is treated as a JSON error body; any other status yields a short error text
     * plus the status, so 404 gives that text followed by 404. For 300, a body such as
     * {"code":"room_limit_full"} is parsed and its code looked up in the switch, giving that
     * case's fixed message; an unknown code like "foo", a body without code, or any parse failure
     * gives the generic unknown-error text plus the status.
     */
    public static String parseErrorBodyMessage(int responseCode, String responseMessage){
        String message;
        // The only message that includes the raw body text; it is used only when the code member
        // is JSON null.
        String wholeResponseMessage = "خطای ناشناخته رخ داد - " + responseCode + " - " + responseMessage;
        try {
            // With status 300 and a null responseMessage, trim() throws and the catch below yields
            // the generic message; with any other status responseMessage is never read, so null is
            // harmless there.
            if(responseCode == 300 && !responseMessage.trim().isEmpty()) {
                //the response is a json object
                JsonObject jsonObject = JsonParser.parseString(responseMessage).getAsJsonObject();
                if (jsonObject == null) {
                    message = "خطای ناشناخته رخ داد - " + responseCode;
                } else if (jsonObject.has("code")) {
                    if (jsonObject.get("code").isJsonNull()) {
                        //could not extract the error code
                        message = wholeResponseMessage;
                    } else {
                        // getAsString throws for a code that is an object or array, which also
                        // ends in the catch; numbers and booleans come back as their text and fall
                        // to default unless they match a case.
                        switch (jsonObject.get("code").getAsString()) {
                            case "json_format_is_wrong":
                                message = "خطای داخلی سرور - json";
                                break;
                            case "database_error":
                                message = "خطای داخلی سرور - db";
                                break;
                            case "room_id_invalid":
                                message = "کلاسی با این مشخصات یافت نشد";
                                break;
                            case "username_or_password_wrong":
                                message = "نام کاربری یا رمز عبور صحیح نیست";
                                break;
                            case "username_not_set":
                                message = "نام کاربری ست نشده است";
                                break;
                            case "password_wrong":
                                message = "رمز وارد شده صحیح نیست";
                                break;
                            case "email_exist":
                                message = "ایمیل وارد شده قبلا ثبت شده است";
                                break;
                            case "mobile_alreasy_exist":
                                message = "این شماره در این کلاس ثبت شده است";
                                break;
                            case "create_room_failed_by_wp":
                                message = "اشکالی در ایجاد کلاس بوجود آمده است لطفا لحظاتی دیگر سعی نمایید";
                                break;
                            case "create_room_failed_by_server":
                                message = "اشکالی در ارتباط با سرور کلاسینار بوجود آمده است لطفا لحظاتی دیگر سعی نمایید";
                                break;
                            case "user_not_include":
                                message = "شما در این کلاس ثبت نام نشده اید";
                                break;
                            case "file_biger_5mb":
                                message = "حجم فایل آپلودی بیشتر از ۵ مگابایت است";
                                break;
                            case "access_denied":
                                message = "شما دسترسی به این قسمت ندارید";
                                break;
                            case "file_not_jpg":
                                message = "فرمت فایل jpg یا jpeg نیست";
                                break;
                            case "code_is_wrong":
                                message = "کد وارد شده صحیح نیست";
                                break;

                            case "expire":
                                message = "پلن ارائه دهنده منقضی شده است . لطفا نسبت به تمدید پلن اقدام نمایید";
                                break;

                            case "room_limit_full":
                                message = "ظرفیت تشکیل کلاس این پلن تکمیل شده است";
                                break;

                            case "room_not_started":
                                message = "کلاس هنوز توسط ارائه دهنده شروع نشده است";
                                break;

                            case "server_not_responce":
                                message = "پاسخی از طرف سرور دریافت نشده لطفا لحظاتی دیگر سعی نمایید";
                                break;

                            default:
                                message = "خطای ناشناخته رخ داد - " + responseCode;
                        }
                    }
                } else {
                    //this is json but doesn't have any error code
                    message = "خطای ناشناخته رخ داد - " + responseCode;
                }
            } else {
                //this response code is not handled and probably doesnt have any json body
                message = "خطای " + responseCode;
            }
        } catch (Exception e) {
            //this can happen when parsing json with JsonParser
            message = "خطای ناشناخته رخ داد - " + responseCode;
        }
        return message;
    }

    /**
     * Returns the server's code for a 300 response, e.g. (300, {"code":"expire"}) gives "expire".
     * It returns "" when the status differs, when the body fails to parse or is not a JSON object,
     * or when code is missing or JSON null. Every exception is swallowed, so callers cannot tell
     * these empty cases apart.
     */
    public static String parseErrorBodyCode(int responseCode, String responseMessage){
        String code = "";

        if(responseCode == 300) {
            try {
                //the response is a json object
                JsonObject jsonObject = JsonParser.parseString(responseMessage).getAsJsonObject();
                if (jsonObject != null && jsonObject.has("code")) {
                    if (jsonObject.get("code").isJsonNull()) {
                        //could not extract the error code
                    } else {
                        code = jsonObject.get("code").getAsString();
                    }
                }
            } catch (Exception e) {
                //this can happen when parsing json with JsonParser
            }
        }

        return code;
    }

    /**
     * OkHttp's ResponseBody.string() reads the whole body and closes it, so an error body can be
     * read only once; keep the returned string rather than calling this twice on one body. A null
     * body and a read failure both give "".
     */
    public static String parseErrorBodyAsString(ResponseBody errorBody){
        String serverMessage;
        if(errorBody != null) {
            try {
                serverMessage = errorBody.string();
            } catch (IOException e) {
                serverMessage = "";
                e.printStackTrace();
            }
        } else {
            serverMessage = "";
        }
        return serverMessage;
    }
}
