/*
 * Shows the recorded videos of one room, taken from the "room_id" intent extra, and lets the user
 * play, configure, share or delete them. onCreate finds the views, builds the adapter and then
 * fetches the list. refreshRecordedVideos sends the saved token and room id, reads "role" and the
 * "data" array from the reply, parses the array into models and hands both to the adapter, which
 * decides what to show for that role. Item clicks come back from the adapter as positions that
 * index the adapter's own list. A confirmed delete or a settings result of 101 both end in a fresh
 * fetch of the whole list.
 */
package ir.altara.class_bbb.recorded_videos;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textview.MaterialTextView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.todkars.shimmer.ShimmerRecyclerView;

import ir.altara.R;
import ir.altara.retrofit.RetrofitClient;
import ir.altara.retrofit.response_model.DeleteRecordedVideoBody;
import ir.altara.retrofit.response_model.RoomBody;
import ir.altara.utilities.LoadingDialog;
import ir.altara.utilities.RoundedAlertDialog;
import ir.altara.utilities.ShareHelper;
import ir.altara.utilities.SharedPrefs;
import ir.altara.utilities.SnackBarHelper;
import ir.altara.webview.WebViewActivity;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RecordedVideosActivity extends AppCompatActivity {

    /**
     * Set once in onCreate from the intent; sent as the RoomBody of every list request.
     */
    public String roomId;
    /**
     * Filled from the "role" field of each successful list reply and passed to the adapter; it
     * stays null until the first reply arrives.
     */
    public String role;
    /**
     * Set to this in onCreate, only after the room id check passes.
     */
    public Context mContext;
    public RecyclerView mRecyclerView;
    public RecordedVideosAdapter mAdapter;

    /**
     * Placeholder shown in place of the list while a list request is running.
     */
    public ShimmerRecyclerView shimmer;
    public MaterialTextView tvDesc;
    /**
     * Made visible only by showRecordedList when the adapter ends up empty; showLoading hides it
     * again.
     */
    public MaterialTextView tvNoVideos;

    // Reloads the list when the settings screen finishes with result code 101
    public final ActivityResultLauncher<Intent> settingsLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> new Handler(Looper.getMainLooper()).post(() -> {
                        // The refresh is posted to the main looper, so it runs as its own task
                        // after the result callback returns rather than inside it.
                        if (result.getResultCode() == 101) {
                            refreshRecordedVideos();
                        }
                    }));


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a room id there is nothing to load, so the screen shows an error toast and
        // closes before any layout is set; the return stops the view setup below.
        roomId = getIntent().getStringExtra("room_id");
        if (roomId == null) {
            Toast.makeText(this, "خطایی رخ داد", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Order matters: initViews must fill the view fields before setupRecyclerView and
        // refreshRecordedVideos use them.
        setContentView(R.layout.activity_recorded_videos);
        mContext = this;
        initViews();
        setupRecyclerView();

        refreshRecordedVideos();
    }

    /**
     * Every listener method below indexes getRecordedVideoModelList, which for non-owners is the
     * filtered list, so positions match what is on screen.
     */
    public final void setupRecyclerView() {
        mAdapter = new RecordedVideosAdapter(mContext);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setListener(new RecordedVideosAdapter.OnRecordedItemsClickListener() {
            @Override
            public void onPlayClicked(int position) {
                Intent intent = new Intent(mContext, WebViewActivity.class);
                // The web view screen receives the video URL under the "link" extra.
                intent.putExtra("link", mAdapter.getRecordedVideoModelList().get(position).getUrl());
                mContext.startActivity(intent);
            }

            @Override
            public void onSettingClicked(int position) {
                Intent intent = new Intent(mContext, RecordedVideoSettingsActivity.class);
                // The whole model travels as Gson JSON in the "data" extra, and it is launched
                // through settingsLauncher so a result of 101 can reload the list.
                intent.putExtra("data", new Gson().toJson(mAdapter.getRecordedVideoModelList().get(position)));
                settingsLauncher.launch(intent);
            }

            @Override
            public void onShareClicked(int position) {
                ShareHelper.share(mContext, "اشتراک لینک فیلم ضبط شده",
                        mAdapter.getRecordedVideoModelList().get(position).getUrl());
            }

            @Override
            public void onDeleteClicked(int position) {
                // Deletion runs only from the positive button; the cancel button just dismisses.
                RoundedAlertDialog dialog = new RoundedAlertDialog(mContext);
                dialog.showDialog(dialog.buildDialog("حذف فیلم ضبط شده",
                        "آیا از پاک کردن این فیلم مطمئن هستید؟", true,
                        R.drawable.ic_baseline_delete_outline_red_24,
                        "حذف",
                        (dialogInterface, which) -> {
                            dialogInterface.dismiss();
                            // The model is looked up when the confirm button is tapped, using the
                            // position captured when the item was clicked.
                            deleteVideo(mAdapter.getRecordedVideoModelList().get(position));
                        },
                        "لغو",
                        (dialogInterface, which) -> dialogInterface.dismiss()));
            }
        });
    }

    /**
     * A loading dialog covers the request, and both callbacks dismiss it first; the numeric room
     * id becomes a string by concatenation with "".
     */
    public final void deleteVideo(RecordedVideoModel model) {
        Dialog loadingDialog = new LoadingDialog(mContext).showDialog(false);

        Call<JsonObject> call = RetrofitClient.getAPI().
                deleteRecordedVideo(SharedPrefs.getToken(mContext),
                        new DeleteRecordedVideoBody(model.getRoom_id() + "",
                                model.getRecordid()));
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                loadingDialog.dismiss();
                if (response.isSuccessful()) {
                    Toast.makeText(mContext, "فیلم با موفقیت حذف شد", Toast.LENGTH_SHORT).show();
                    // On success the list is fetched again from the server rather than the row
                    // being removed locally.
                    refreshRecordedVideos();
                } else {
                    // The error body stays an empty string if there is none or reading it throws,
                    // and the HTTP code plus that text go to parseErrorBodyMessage for the
                    // snackbar text.
                    String errorBody = "";
                    if (response.errorBody() != null) {
                        try {
                            errorBody = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    SnackBarHelper.showLong(mRecyclerView, RetrofitClient.parseErrorBodyMessage(response.code(), errorBody));
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                loadingDialog.dismiss();
                // Network or conversion failures have no response, so a fixed message is shown
                // instead.
                SnackBarHelper.showLong(mRecyclerView, "خطایی هنگام حذف فیلم رخ داد");
            }
        });
    }

    public final void initViews() {
        mRecyclerView = findViewById(R.id.recycler_view_videos);
        shimmer = findViewById(R.id.shimmer_recycler_view_videos);
        tvDesc = findViewById(R.id.tv_desc_rounded_toolbar);
        tvNoVideos = findViewById(R.id.tv_no_recorded_meetings);
    }

    /**
     * showLoading hides the list and the empty text, and both callbacks call hideLoading before
     * anything else, so the shimmer never stays after a reply.
     */
    public final void refreshRecordedVideos() {
        showLoading();
        Call<JsonObject> call = RetrofitClient.getAPI().getRecordedVideos(SharedPrefs.getToken(mContext),
                new RoomBody(roomId));

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                hideLoading();
                if (response.isSuccessful()) {
                    JsonObject body = response.body();
                    if (body != null) {
                        role = body.get("role").getAsString();
                        JsonArray array = body.getAsJsonArray("data");
                        if (array != null) {
                            // A missing body, a missing "data" array or a null parse result each
                            // fall through to showError with the HTTP code.
                            List<RecordedVideoModel> recordedVideoModelList = RecordedVideoModel.parseModel(array);
                            if (recordedVideoModelList != null) {
                                showRecordedList(recordedVideoModelList);
                            } else
                                showError(response.code());
                        } else
                            showError(response.code());
                    } else
                        showError(response.code());
                } else
                    showError(response.code());
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                hideLoading();
                // -1 marks a failure that produced no HTTP response.
                showError(-1);
            }
        });
    }

    /**
     * The count is checked after the adapter filters, so a non-owner whose room has only
     * unpublished videos sees the empty message.
     */
    public final void showRecordedList(List<RecordedVideoModel> recordedVideoModelList) {
        mAdapter.setRecordedVideoModelList(recordedVideoModelList, role);
        if (mAdapter.getItemCount() == 0) {
            tvNoVideos.setVisibility(View.VISIBLE);
        }
    }

    public final void hideLoading() {
        shimmer.hideShimmer();
        mRecyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Only the numeric code is shown, as a short toast.
     */
    public final void showError(int code) {
        Toast.makeText(mContext, code + "", Toast.LENGTH_SHORT).show();
    }

    public final void showLoading() {
        shimmer.showShimmer();
        mRecyclerView.setVisibility(View.GONE);
        tvNoVideos.setVisibility(View.GONE);
    }
}
