/*
 * Lists the participants of one room and lets the user add, edit or delete them. onCreate reads
 * "room_id", binds the views, wires the add button, builds the adapter and loads the list with
 * getUsers. getUsers clears the adapter, shows a shimmer, posts a RoomBody and fills the adapter
 * from the response's "data" array. Add and edit open CreateClassUserActivity through two
 * launchers that reload on result 102. Delete asks for confirmation, posts the participant's
 * mobile and reloads. The adapter's list is the shared state, and the positions from its click
 * callbacks index into it.
 */
package ir.altara.class_bbb.manage;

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
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.todkars.shimmer.ShimmerRecyclerView;

import ir.altara.R;
import ir.altara.retrofit.RetrofitClient;
import ir.altara.retrofit.response_model.DeleteClassUserBody;
import ir.altara.retrofit.response_model.RoomBody;
import ir.altara.utilities.LoadingDialog;
import ir.altara.utilities.RoundedAlertDialog;
import ir.altara.utilities.SharedPrefs;
import ir.altara.utilities.SnackBarHelper;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ManageActivity extends AppCompatActivity {

    public ShimmerRecyclerView shimmer;
    public RecyclerView mRecyclerView;
    public MaterialTextView tvNoUsers;
    public MaterialButton btnAdd;
    public Context mContext;
    public String roomId;

    /**
     * Created in initRecyclerView; it must exist before getUsers runs, because showLoading clears
     * it.
     */
    public ManageUsersAdapter mAdapter;

    // Result code 102 means the user list changed and must be reloaded
    public final ActivityResultLauncher<Intent> createActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> new Handler(Looper.getMainLooper()).post(() -> {

                // The reload is posted to the main looper, so it runs on a later pass of the main
                // thread rather than inside the result callback; any other result code, including
                // a cancel from the back button, leaves the list as it is.
                if (result.getResultCode() == 102) {
                    getUsers();
                }

            }));

    public final void initRecyclerView() {

        mAdapter = new ManageUsersAdapter(mContext);

        mAdapter.setListener(new ManageUsersAdapter.OnClassUserShortcutClickListener() {
            @Override
            public void onEditClicked(int position) {
                // The clicked model is sent as JSON in "data"; CreateClassUserActivity parses it
                // back and enters edit mode because that extra is present.
                Intent intent = new Intent(mContext, CreateClassUserActivity.class);
                intent.putExtra("data", new Gson().toJson(mAdapter.getManageUserModelList().get(position)));
                intent.putExtra("room_id", roomId);
                // Edits go through the second launcher, which reloads on 102 exactly like the add
                // launcher.
                settingActivityResultLauncher.launch(intent);
            }

            @Override
            public void onDeleteClicked(int position) {
                // Deletion only happens from the positive button; the cancel button just closes
                // the dialog.
                RoundedAlertDialog dialog = new RoundedAlertDialog(mContext);
                dialog.showDialog(
                        dialog.buildDialog(
                                "حذف شرکت کننده",
                                "آیا از پاک کردن شرکت کننده مطمئن هستید؟",
                                true,
                                R.drawable.ic_baseline_delete_outline_red_24,
                                "حذف",
                                (dialogInterface, which) -> {
                                    dialogInterface.dismiss();
                                    // The position captured at click time is used when the user
                                    // confirms, and deleteUser reads the model at that index.
                                    deleteUser(position);
                                }, "لغو",
                                (dialogInterface, which) -> dialogInterface.dismiss()
                        )
                );
            }
        });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setAdapter(mAdapter);
    }

    public final void deleteUser(int position) {
        final Dialog dialog = new LoadingDialog(mContext).showDialog(false);

        // The position must still be valid in the adapter's current list, since the model is
        // looked up only now.
        ManageUserModel model = mAdapter.getManageUserModelList().get(position);

        DeleteClassUserBody body = new DeleteClassUserBody();
        // The delete body carries only the mobile number and the room id.
        body.setMobile(model.getMobile());
        body.setRoom_id(roomId);

        RetrofitClient.getAPI().deleteClassUser(SharedPrefs.getToken(mContext), body).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                dialog.dismiss();
                // The reload runs before the success check, so the list refreshes after both
                // successful and error responses; onFailure does not reload.
                getUsers();
                if (response.isSuccessful()) {
                    SnackBarHelper.showLong(btnAdd, "شرکت کننده با موفقیت حذف شد");
                } else {
                    String json = "";
                    if (response.errorBody() != null) {
                        try {
                            json = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    SnackBarHelper.showLong(btnAdd, RetrofitClient.parseErrorBodyMessage(response.code(), json));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                dialog.dismiss();
                SnackBarHelper.showInternetError(btnAdd);
            }
        });
    }

    /**
     * Launchers are registered as field initializers, which run at construction, because
     * registerForActivityResult must be called before the activity is started.
     */
    public final ActivityResultLauncher<Intent> settingActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> new Handler(Looper.getMainLooper()).post(() -> {

                if (result.getResultCode() == 102) {
                    getUsers();
                }

            }));

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        roomId = getIntent().getStringExtra("room_id");

        // A missing room id closes the screen with a toast before setContentView, and no result is
        // set for the caller.
        if (roomId == null) {
            Toast.makeText(this, "خطایی رخ داد", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        setContentView(R.layout.activity_manage);
        mContext = this;
        initViews();

        btnAdd.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, CreateClassUserActivity.class);
            intent.putExtra("room_id", roomId);
            createActivityResultLauncher.launch(intent);
        });

        // initRecyclerView must come before getUsers, since showLoading calls clearList on
        // mAdapter.
        initRecyclerView();

        getUsers();
    }

    public final void initViews() {
        shimmer = findViewById(R.id.shimmer_recycler_view_manage);
        mRecyclerView = findViewById(R.id.recycler_view_manage);
        tvNoUsers = findViewById(R.id.tv_no_user_activity_manage);
        btnAdd = findViewById(R.id.btn_create_user_activity_manage);
    }

    public final void getUsers() {
        showLoading();

        RoomBody body = new RoomBody(roomId);

        RetrofitClient.getAPI().getClassUsers(SharedPrefs.getToken(mContext), body).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The shimmer is hidden on every outcome, including error responses and network
                // failures.
                hideLoading();
                if (response.isSuccessful()) {
                    JsonObject responseBody = response.body();
                    // When the body is null nothing more happens: the list stays empty from
                    // showLoading and the empty-state text stays hidden.
                    if (responseBody != null) {
                        // parseUsers returns null if any element fails, and then only a generic
                        // error snackbar is shown.
                        List<ManageUserModel> list = ManageUserModel.parseUsers(responseBody.get("data").getAsJsonArray());
                        if (list != null) {
                            showUsers(list);
                        } else {
                            SnackBarHelper.showLong(btnAdd, "خطایی رخ داد، لطفا بعدا تلاش کنید");
                        }
                    }
                } else {
                    String json = "";
                    if (response.errorBody() != null) {
                        try {
                            json = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    SnackBarHelper.showLong(btnAdd, RetrofitClient.parseErrorBodyMessage(response.code(), json));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                hideLoading();
                SnackBarHelper.showInternetError(btnAdd);
            }
        });
    }

    public final void hideLoading() {
        shimmer.hideShimmer();
    }

    /**
     * Hiding the empty-state text and clearing the adapter before the shimmer appears means stale
     * rows or a stale "no users" message never show during a reload.
     */
    public final void showLoading() {
        tvNoUsers.setVisibility(View.GONE);
        mAdapter.clearList();
        shimmer.showShimmer();
    }

    public final void showUsers(List<ManageUserModel> users) {
        // This only ever sets the text VISIBLE; showLoading hides it again on the next reload, so
        // zero users shows the message and an empty list.
        if (users.size() == 0) tvNoUsers.setVisibility(View.VISIBLE);
        mAdapter.setManageUserModelList(users);
    }
}
