/*
 * Lets the user pick an image, saves it as a JPEG in app-private storage, and uploads it as the
 * new profile picture while showing progress. onCreate registers the picker callback and opens the
 * picker. That callback decodes the image, writes it with saveBitmap, shows the preview and size,
 * and then starts setProfile. The activity reports its outcome to the caller through numeric
 * result codes and finishes. If the user chooses background upload, it finishes at once with 201,
 * and most later outcomes appear as toasts. The pending Call is kept in request so the cancel
 * button can abort it.
 */
package ir.altara.profile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textview.MaterialTextView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import ir.altara.R;
import ir.altara.retrofit.ProgressRequestBody;
import ir.altara.retrofit.RetrofitClient;
import ir.altara.utilities.PersianNumberDictionary;
import ir.altara.utilities.SharedPrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UploadActivity extends AppCompatActivity implements ProgressRequestBody.UploadCallbacks{

    public Context mContext;
    public AppCompatImageView imgProfile;
    public LinearProgressIndicator mProgressIndicator;
    public MaterialTextView
            tvProgress,
            tvSize
    ;
    public MaterialButton
            btnBackgroundUpload,
            btnCancelUpload
    ;
    /**
     * The enqueued upload; it stays null until setProfile runs, so until then the cancel button
     * does nothing.
     */
    public Call<JsonObject> request = null;
    public ActivityResultLauncher<Intent> chooseProfileLauncher;

    /**
     * Set by the background button; from then on success and most failures show toasts instead of
     * calling setResult, and progress updates are ignored.
     */
    public boolean isBackgroundTask = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);

        mContext = this;

        initViews();

        onClicks();

        // Registered in onCreate, before the activity is started, as the Activity Result API
        // requires.
        chooseProfileLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        Intent resultIntent = result.getData();
                        // Result codes from this callback: 204 when the image cannot be decoded or
                        // saved, and 205 when the picker is cancelled or returns no data.
                        if (result.getResultCode() == Activity.RESULT_OK && resultIntent != null) {

                            Uri selectedImage = resultIntent.getData();

                            Bitmap mBitmap = null;
                            try {
                                // getBitmap decodes the whole image at full size and throws
                                // IOException for an unreadable URI, which the catch below turns
                                // into 204.
                                mBitmap = MediaStore.Images.Media.getBitmap(
                                        getContentResolver(), selectedImage
                                );

                                // A null bitmap or a missing image view also ends with 204.
                                if (imgProfile != null && mBitmap != null) {

                                    // The upload sends the re-encoded JPEG, not the picked file,
                                    // so the size shown is that of the saved file.
                                    File file = saveBitmap(mBitmap);

                                    if (file == null){
                                        setResult(204);
                                        finish();
                                        return;
                                    }
                                    imgProfile.setImageBitmap(mBitmap);

                                    // Integer division floors the size: 1,500,000 bytes shows as
                                    // 1464, and anything under 1024 bytes shows as 0.
                                    tvSize.setText("حجم فایل: " +
                                            PersianNumberDictionary.englishToPersian(
                                                    String.valueOf(file.length() / 1024)) + " کیلوبایت"
                                    );

                                    setProfile(file);
                                } else {
                                    setResult(204);
                                    finish();
                                }

                            } catch (IOException e) {
                                setResult(204);
                                finish();
                            }

                        } else {
                            setResult(205);
                            finish();
                        }
                    }
                }
        );

        // A rebuilt screen (after rotation) keeps waiting for the picker or upload already open.
        if (savedInstanceState == null)
            chooseAvatar();
    }

    public final void onClicks(){

        btnCancelUpload.setOnClickListener(v -> {
            // Does nothing until setProfile has created the request; after that, cancelling
            // finishes with 202.
            if (request != null){
                request.cancel();
                setResult(202);
                finish();
            }
        });

        // The upload is not cancelled here: the activity finishes with 201 while the enqueued call
        // keeps running and later reports through toasts on mContext.
        btnBackgroundUpload.setOnClickListener(v -> {
            isBackgroundTask = true;

            Toast.makeText(
                    mContext,
                    "نتیجه آپلود از طریق همین پیام به شما اطلاع داده خواهد شد",
                    Toast.LENGTH_SHORT
            ).show();

            setResult(201);
            finish();
        });

    }

    /**
     * Left empty so that Back neither cancels nor leaves; the user has to use the cancel or
     * background button.
     */
    @Override
    public void onBackPressed() {
    }

    public final void initViews(){
        imgProfile = findViewById(R.id.img_profile_activity_upload);
        btnBackgroundUpload = findViewById(R.id.btn_background_upload);
        btnCancelUpload = findViewById(R.id.btn_cancel_upload);
        mProgressIndicator = findViewById(R.id.progress_img_profile_upload);
        tvProgress = findViewById(R.id.tv_upload_percentage);
        tvSize = findViewById(R.id.tv_profile_img_size);
    }

    public final void chooseAvatar(){

        Intent photoPickerIntent = new Intent();
        photoPickerIntent.setType("image/*");
        photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);

        chooseProfileLauncher.launch(photoPickerIntent);
    }

    /**
     * Always writes to the same profile.jpg and overwrites any earlier one. JPEG quality 100 is
     * the highest setting. Returns null when the directory cannot be created or the image cannot
     * be written.
     */
    public final File saveBitmap(Bitmap bitmap) {
        File file = null;

        // App-private directory "temp_profile"
        File dir = getDir("temp_profile", Context.MODE_PRIVATE);
        if (!dir.exists()) {
            if (!dir.mkdirs()){
                return null;
            }
        }

        file = new File(dir, "profile.jpg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);

            // Use the compress method on the BitMap object to write image to the OutputStream
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos))
                return null;
        } catch (Exception e) {
            // Any write error yields null, as does a failed compress, and the picker callback
            // turns null into result 204.
            e.printStackTrace();
            return null;
        } finally{
            // The stream is closed on every path, including the early returns inside the try.
            try {
                if (fos != null) fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    public final void setProfile(File file){

        // Wraps the file in a body that reports upload progress
        ProgressRequestBody fileBody = new ProgressRequestBody(file, "image/jpg", this);

        // The multipart field is "file", and the file name is always profile.jpg, taken from
        // saveBitmap.
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), fileBody);

        // Stored before enqueueing so the cancel button can abort this exact call.
        request = RetrofitClient.getUploadAPI().setAvatar(SharedPrefs.getToken(mContext), body);
        request.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                // Outcomes: success gives 200 with a new_url extra; status 300 maps the body's
                // "code" to 206, 207 or 208; other statuses give 208, and a network failure gives
                // 209. In background mode most failures show a toast instead.
                if (response.isSuccessful()) {


                    Intent intent = new Intent();
                    String newUrl = "";
                    // A missing body or "data" field leaves newUrl empty instead of breaking the
                    // success path.
                    try {
                        newUrl = response.body().get("data").getAsString();
                    } catch (Exception ignored) {
                    }

                    // In background mode the activity has already finished with 201, so only a
                    // toast reports success.
                    if (!isBackgroundTask) {
                        intent.putExtra("new_url", newUrl);
                        setResult(200, intent);
                        finish();
                    } else {
                        Toast.makeText(
                                mContext,
                                "عکس پروفایل با موفقیت آپلود شد",
                                Toast.LENGTH_SHORT
                        ).show();
                    }

                } else if (300 == response.code()) {

                    JsonObject errorObject = null;
                    try {
                        // Any parse problem, such as a missing or non-JSON error body, leaves
                        // errorObject null and falls to the generic 208 branch below.
                        JsonElement jsonElement = JsonParser.parseString(response.errorBody().string());
                        errorObject = jsonElement.getAsJsonObject();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (errorObject != null) {
                        if (errorObject.has("code")) {
                            if (!errorObject.get("code").isJsonNull()) {
                                String status = errorObject.get("code").getAsString();
                                // This switch sets its result and finishes without checking
                                // isBackgroundTask, unlike the other error branches; for example
                                // "file_not_jpg" gives 207, and any unknown code gives 208.
                                switch (status) {
                                    case "file_biger_5mb":
                                        setResult(206);
                                        finish();
                                        break;
                                    case "file_not_jpg":
                                        setResult(207);
                                        finish();
                                        break;
                                    default:
                                        setResult(208);
                                        finish();
                                }
                            } else {
                                if (!isBackgroundTask) {
                                    setResult(208);
                                    finish();
                                } else {
                                    backgroundError();
                                }
                            }
                        } else {
                            if (!isBackgroundTask) {
                                setResult(208);
                                finish();
                            } else {
                                backgroundError();
                            }
                        }
                    } else {
                        if (!isBackgroundTask) {
                            setResult(208);
                            finish();
                        } else {
                            backgroundError();
                        }
                    }
                } else {
                    if (!isBackgroundTask) {
                        setResult(208);
                        finish();
                    } else {
                        backgroundError();
                    }
                }
            }
            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                if (!isBackgroundTask) {
                    setResult(209);
                    finish();
                } else {
                    backgroundError();
                }
            }
        });

    }

    /**
     * Checks the flag again, so a call made outside background mode shows nothing.
     */
    public final void backgroundError(){
        if (isBackgroundTask){
            Toast.makeText(
                    mContext,
                    "آپلود عکس پروفایل با خطا مواجه شد",
                    Toast.LENGTH_SHORT
            ).show();
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onProgressUpdate(int percentage) {
        if (!isBackgroundTask){

            // Values below 2 are skipped, so the bar stays empty until the upload passes 1
            // percent; at 47 the bar animates to 47 and the label shows 47 with a percent sign.
            if (mProgressIndicator != null && percentage >= 2) {
                mProgressIndicator.setProgressCompat(percentage, true);
                tvProgress.setText(PersianNumberDictionary.englishToPersian(String.valueOf(percentage)) + " ٪");
            }
        }
    }

}
