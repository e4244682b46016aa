/*
 * Shows the user's class rooms in a list and lets them filter, create, configure, share and enter
 * rooms, using the token stored in SharedPrefs for every API call. onCreateView inflates the
 * layout once, binds the views, wires the button, filter and refresh listeners, builds the adapter
 * and shows any classes already held. refreshView and refreshData reset the screen and start the
 * plan and class requests. The class response sets dataLoaded, role, record_enabled and
 * classModelList before showClasses applies them. The plan response fills planModel, which the
 * create and settings actions need first. Failed requests are reported to the DataListener and
 * written to error labels, and a child activity returning result code 100 reloads only the
 * classes.
 */
package ir.altara.class_bbb;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textview.MaterialTextView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.todkars.shimmer.ShimmerRecyclerView;

import ir.altara.PlanModel;
import ir.altara.R;
import ir.altara.retrofit.RetrofitClient;
import ir.altara.retrofit.response_model.RoomBody;
import ir.altara.utilities.LoadingDialog;
import ir.altara.utilities.PlanClassDialog;
import ir.altara.utilities.ShareHelper;
import ir.altara.utilities.SharedPrefs;
import ir.altara.utilities.SnackBarHelper;
import ir.altara.webview.WebViewActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Keeps its views, loaded data and filter choice in public fields, so the host and the callbacks
 * below read and change the same state.
 */
public class ClassFragment extends Fragment {

    /**
     * Lets the host react to load results. Both failure callbacks receive the HTTP status, or -1
     * when the request itself failed. onAuthRequest is called in addition to either one for a 401,
     * and onRequestRefresh is called on a swipe to refresh.
     */
    public interface DataListener {
        void onLoadFailed(int statusCode);

        void onPlanLoadFailed(int statusCode);

        void onRequestRefresh();

        void onAuthRequest();
    }

    /**
     * Held across onCreateView calls so the layout is inflated and wired only once and then
     * returned again.
     */
    public View classFragmentView = null;
    public ShimmerRecyclerView shimmer;
    public RecyclerView recyclerView;
    public MaterialTextView tvMyClass, tvErrorClass, tvErrorPlan, tvNoClass;
    public MaterialButton btnCreateClassRoom, btnPlanInfo;
    public FloatingActionButton fabFilter;
    public SwipeRefreshLayout srl;
    public ClassAdapter adapter;
    public List<ClassModel> classModelList;
    public Handler handler;
    public Context mContext;
    /**
     * False while a class request is outstanding. showClasses shows the "no class" label only when
     * this is true, so a list that is still empty before the response is not shown as having no
     * classes.
     */
    public boolean dataLoaded = false;
    public ActivityResultLauncher<Intent> createClassActivityLauncher, settingActivityLauncher;
    /**
     * Stays null until a plan response with a "data" object arrives. Until then the create and
     * settings actions show a retry snackbar instead of opening.
     */
    public PlanModel planModel = null;
    /**
     * Selects the list filter: 0 shows all classes, 1 shows the user's own classes and 2 shows
     * registered classes. It is kept across reloads so that showClasses reapplies the same filter.
     */
    public int filterIndex = 0;
    /**
     * Both stay empty until a class response sets them. An empty role skips the create-button
     * handling in showClasses, and an empty record_enabled blocks the create and settings actions.
     */
    public String role = "", record_enabled = "";
    public DataListener mDataListener;

    public static ClassFragment newInstance() {
        ClassFragment fragment = new ClassFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stops the swipe spinner on pause so it is not left running while the fragment is hidden.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (srl != null) {
            srl.setRefreshing(false);
            srl.destroyDrawingCache();
            srl.clearAnimation();
        }
    }

    /**
     * Puts the screen back into its loading state before reloading: the list is cleared, the
     * shimmer shown, the filter button hidden and creation disabled. Every view is null-checked
     * because this can be called before onCreateView has bound them.
     */
    public void refreshView(Context context, boolean isRequestPlan, boolean isRequestClasses) {
        if (adapter != null)
            adapter.clearClassModelList();
        if (shimmer != null)
            shimmer.showShimmer();
        if (tvNoClass != null)
            tvNoClass.setVisibility(View.GONE);
        if (fabFilter != null)
            fabFilter.hide();
        if (btnCreateClassRoom != null)
            btnCreateClassRoom.setEnabled(false);

        refreshData(context, isRequestPlan, isRequestClasses);
    }

    /**
     * Registers the activity-result launchers here because the Activity Result API requires
     * registration before the fragment reaches the created state.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        mContext = context;

        createClassActivityLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {

                    // A result code of 100 from the create screen reloads the class list without
                    // the plan. The reload is posted to the main-thread handler that onCreateView
                    // creates.
                    if (result.getResultCode() == 100)
                        handler.post(() -> refreshView(mContext, false, true));
                }
        );
        settingActivityLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {

                    // A result code of 100 from the settings screen reloads the classes in the
                    // same way.
                    if (result.getResultCode() == 100)
                        handler.post(() -> refreshView(mContext, false, true));
                }
        );
    }

    /**
     * Clears dataLoaded so the class callback can set it again. If neither request is asked for,
     * nothing is pending, so the flag goes straight back to true. For example, refreshData(ctx,
     * false, false) sends no request and leaves dataLoaded true.
     */
    public final void refreshData(Context context, boolean isRequestPlan, boolean isRequestClasses) {
        dataLoaded = false;

        if (isRequestPlan)
            getPlanInfo(context);

        if (isRequestClasses)
            getClasses(context);

        if (!isRequestClasses && !isRequestPlan)
            dataLoaded = true;
    }

    /**
     * Retrofit delivers these callbacks on the main thread on Android, so they update the views
     * directly. dataLoaded() runs first in both paths, so the shimmer is hidden whatever the
     * outcome.
     */
    public final void getClasses(Context context) {
        Call<JsonObject> getClassesCall = RetrofitClient.getAPI().getClasses(SharedPrefs.getToken(context));
        getClassesCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                dataLoaded();
                if (response.isSuccessful()) {
                    JsonObject body = response.body();
                    if (body != null) {

                        // role is replaced only when the response carries it, otherwise the
                        // previous value is kept.
                        if (body.has("role")) {
                            JsonElement roleItem = body.get("role");
                            if (roleItem != null)
                                role = roleItem.getAsString();
                        }

                        record_enabled = body.get("can_record").getAsString();

                        JsonArray jsonArray = body.get("data").getAsJsonArray();
                        // A null result from the parser is treated as a failure. For example, a
                        // 200 response the parser rejects calls classesLoadFailed(200, null): the
                        // listener hears 200 and no error text is set.
                        classModelList = ClassModel.parseClassModelList(jsonArray);

                        if (classModelList != null)
                            showClasses();
                        else
                            classesLoadFailed(response.code(), null);
                    } else
                        classesLoadFailed(response.code(), null);
                } else
                    classesLoadFailed(response.code(), null);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                dataLoaded();
                classesLoadFailed(-1, null);
            }
        });
    }

    /**
     * Sends the plan request on the main looper after a 100 ms delay. It does not touch dataLoaded
     * or the shimmer, and a success only fills planModel; the dialog appears later through
     * showPlan.
     */
    public final void getPlanInfo(Context context) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            Call<JsonObject> getPlanInfoCall = RetrofitClient.getAPI().getPlanInfo(
                    SharedPrefs.getToken(context)
            );
            getPlanInfoCall.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    if (response.isSuccessful()) {
                        JsonObject count = response.body();
                        if (count != null) {
                            // A successful response without a "data" object still counts as a plan
                            // failure and passes along its success code.
                            if (count.has("data")) {
                                JsonObject jsonObject = count.get("data").getAsJsonObject();
                                // A new PlanModel replaces the old one on each successful
                                // response, using the pkg, day_to_expire and num_par_limit fields
                                // as strings.
                                planModel = new PlanModel();
                                planModel.setPlanName(jsonObject.get("pkg").getAsString());
                                planModel.setRemainingTime(jsonObject.get("day_to_expire").getAsString());
                                planModel.setUserCount(jsonObject.get("num_par_limit").getAsString());
                            } else
                                planLoadFailed(response.code(), null);
                        } else
                            planLoadFailed(response.code(), null);
                    } else
                        planLoadFailed(response.code(), null);
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    planLoadFailed(-1, null);
                }
            });
        }, 100);
    }

    /**
     * Notifies the listener first, then picks the label text. A code of -1 (request failed) and
     * 401 (login needed) get fixed messages. Any other code with a null message leaves tvErrorPlan
     * unchanged; for example, (500, null) only reaches the listener.
     */
    public final void planLoadFailed(int statusCode, String messageFa) {
        if (mDataListener != null) {
            mDataListener.onPlanLoadFailed(statusCode);
            if (statusCode == 401)
                mDataListener.onAuthRequest();
        }

        if (statusCode == -1) {
            messageFa = "از اتصال اینترنت خود اطمینان حاصل نمایید";
        } else if (statusCode == 401)
            messageFa = "لطفا مجددا وارد حساب کاربری خود شوید";

        if (messageFa != null && !messageFa.trim().isEmpty()) {
            if (tvErrorPlan != null)
                tvErrorPlan.setText(messageFa);
        }
    }

    /**
     * Mirrors planLoadFailed for the class request, but calls onLoadFailed and writes to
     * tvErrorClass.
     */
    public final void classesLoadFailed(int statusCode, String messageFa) {
        if (mDataListener != null) {
            mDataListener.onLoadFailed(statusCode);
            if (statusCode == 401)
                mDataListener.onAuthRequest();
        }

        if (statusCode == -1) {
            messageFa = "از اتصال اینترنت خود اطمینان حاصل نمایید";
        } else if (statusCode == 401)
            messageFa = "لطفا مجددا وارد حساب کاربری خود شوید";

        if (messageFa != null && !messageFa.trim().isEmpty()) {
            if (tvErrorClass != null)
                tvErrorClass.setText(messageFa);
        }
    }

    /**
     * Opens the plan details dialog from planModel, or shows a retry snackbar if the plan has not
     * loaded yet.
     */
    public final void showPlan() {
        if (planModel != null) {
            Dialog dialog = new PlanClassDialog(
                    mContext,
                    planModel.getUserCount(),
                    planModel.getRemainingTime(),
                    planModel.getPlanName());
            dialog.show();
            // Stretches the shown dialog to the full window width and sizes its height to the
            // content.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else
            SnackBarHelper.showShort(btnCreateClassRoom, "لطفا اندکی بعد مجددا تلاش نمایید");
    }

    /**
     * Applies the loaded data to the screen. The list views are updated only when both the list
     * and the RecyclerView exist, while the create button is updated from role on its own.
     */
    public final void showClasses() {
        if (classModelList != null && recyclerView != null) {
            if (dataLoaded && classModelList.size() == 0)
                tvNoClass.setVisibility(View.VISIBLE);
            else
                tvNoClass.setVisibility(View.GONE);

            if (adapter != null) {
                adapter.setClassModelList(classModelList);

                // filter() writes the title label, so it runs only once that label is bound.
                if (tvMyClass != null)
                    filter();

                if (fabFilter != null) {
                    // The filter button appears only when there is at least one class to filter.
                    if (classModelList.size() != 0)
                        fabFilter.show();
                    else
                        fabFilter.hide();
                }
            }
        }

        // Sets the create button by role. "subscribe" hides it, "owner" or "trial" enables and
        // shows it, and any other non-empty role shows an error toast, leaving the button disabled
        // after refreshView.
        if (btnCreateClassRoom != null && !role.isEmpty()) {
            if (role.equals("subscribe"))
                btnCreateClassRoom.setVisibility(View.GONE);
            else if (role.equals("owner") || role.equals("trial")) {
                btnCreateClassRoom.setEnabled(true);
                btnCreateClassRoom.setVisibility(View.VISIBLE);
            } else
                Toast.makeText(mContext, "خطایی رخ داد", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called from both class callbacks to mark the load finished and stop the placeholder
     * animation.
     */
    public final void dataLoaded() {
        dataLoaded = true;
        if (shimmer != null)
            shimmer.hideShimmer();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        // Only the first call inflates and wires the view. Later calls return the same view
        // without adding listeners again.
        if (classFragmentView == null) {
            classFragmentView = inflater.inflate(R.layout.fragment_class, container, false);
            handler = new Handler(Looper.getMainLooper());

            initViews();

            // Shows the shimmer when no class response has arrived yet, for example when the view
            // is created while a request is still pending.
            if (!dataLoaded)
                shimmer.showShimmer();

            btnCreateClassRoom.setOnClickListener((view) -> {
                // Creating a room needs both the plan and the recording flag. The plan's user
                // count is passed to the create screen as "room_limit".
                if (planModel != null && !record_enabled.isEmpty()) {
                    Intent intent = new Intent(getContext(), CreateClassActivity.class);
                    intent.putExtra("room_limit", planModel.getUserCount());
                    intent.putExtra("record_enabled", record_enabled);

                    createClassActivityLauncher.launch(intent);
                } else
                    SnackBarHelper.showShort(btnCreateClassRoom, "لطفا اندکی بعد مجددا تلاش نمایید");
            });

            btnPlanInfo.setOnClickListener(v -> showPlan());

            // Opens the filter sheet with the current choice selected. Each option stores its
            // index and filters again at once, and closing the sheet changes nothing.
            fabFilter.setOnClickListener(view -> {
                ClassFilterModal classFilterModal = new ClassFilterModal(mContext, filterIndex);
                classFilterModal.setListener(new ClassFilterModal.OnFilterClickedListener() {
                    @Override
                    public void onAllFilterClicked() {
                        filterIndex = 0;
                        filter();
                    }

                    @Override
                    public void onMyClassesFilterClicked() {
                        filterIndex = 1;
                        filter();
                    }

                    @Override
                    public void onRegisteredClassesFilterClicked() {
                        filterIndex = 2;
                        filter();
                    }

                    @Override
                    public void onFilterClosed() {
                    }
                });
                classFilterModal.show(getActivity().getSupportFragmentManager(), "ClassFragment");
            });

            srl.setColorSchemeResources(R.color.primary_color, R.color.secondary_color);
            // Leaves the actual reload to the host. The spinner is always stopped after 3000 ms,
            // whether or not new data has arrived.
            srl.setOnRefreshListener(() -> {
                if (mDataListener != null)
                    mDataListener.onRequestRefresh();

                new Handler(Looper.getMainLooper()).postDelayed(() -> srl.setRefreshing(false), 3000);
            });

            setupRecyclerView();

            showClasses();
        }

        return classFragmentView;
    }

    /**
     * Builds the shown list from classModelList by role. Index 0 passes the full list, 1 keeps
     * "class-owner", and 2 keeps "class-subscribe" or "class-provider". For example, with roles
     * [class-owner, class-subscribe, class-provider], index 1 shows one item and index 2 shows
     * two. Any other index leaves the list and title unchanged.
     */
    public final void filter() {
        switch (filterIndex) {
            case 0:
                tvMyClass.setText(mContext.getResources().getString(R.string.all_classes));
                adapter.filter(classModelList);
                break;
            case 1:
                tvMyClass.setText(mContext.getResources().getString(R.string.my_classes));
                List<ClassModel> myClasses = new ArrayList<>();
                for (int i = 0; i < classModelList.size(); i++) {
                    ClassModel classModel = classModelList.get(i);
                    if (classModel.getRole().equals("class-owner"))
                        myClasses.add(classModel);
                }
                adapter.filter(myClasses);
                break;
            case 2:
                tvMyClass.setText(mContext.getResources().getString(R.string.registered_classes));
                List<ClassModel> registeredClasses = new ArrayList<>();
                for (int i = 0; i < classModelList.size(); i++) {
                    ClassModel classModel = classModelList.get(i);
                    if (classModel.getRole().equals("class-subscribe") ||
                            classModel.getRole().equals("class-provider"))
                        registeredClasses.add(classModel);
                }
                adapter.filter(registeredClasses);
                break;
        }
    }

    /**
     * Creates the adapter and its button callbacks. Each position is looked up in
     * adapter.getClassModelList() when the button is pressed.
     */
    public final void setupRecyclerView() {
        adapter = new ClassAdapter(getContext(), getActivity());
        adapter.setClassItemButtonClickedListener(new ClassAdapter.OnClassItemButtonClickedListener() {
            @Override
            public void onEnterRoomButtonClicked(int position) {
                // Posted to the main-thread handler instead of running inside the click callback.
                handler.post(() -> enterClassRoom(position));
            }

            @Override
            public void onSettingButtonClicked(int position) {
                if (planModel != null && !record_enabled.isEmpty()) {
                    Intent intent = new Intent(getContext(), ClassSettingActivity.class);
                    // Passes the whole class item to the settings screen as Gson JSON, together
                    // with the plan's user limit, the recording flag and that class's role.
                    intent.putExtra("data", new Gson().toJson(adapter.getClassModelList().get(position)));
                    intent.putExtra("room_limit", planModel.getUserCount());
                    intent.putExtra("record_enabled", record_enabled);
                    intent.putExtra("role", adapter.getClassModelList().get(position).getRole());

                    settingActivityLauncher.launch(intent);
                } else
                    SnackBarHelper.showShort(btnCreateClassRoom, "لطفا اندکی بعد مجددا تلاش نمایید");
            }

            @Override
            public void onShareButtonClicked(int position) {
                // The context is re-checked inside the posted task because the fragment may have
                // been detached before the task runs.
                handler.post(() -> {
                    Context context = getContext();
                    if (context != null)
                        ShareHelper.share(context, "اشتراک لینک کلاس", adapter.getClassModelList().get(position).getLink());
                });
            }
        });

        // The layout manager is a vertical LinearLayoutManager, set right after the adapter.
        recyclerView.setAdapter(adapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    /**
     * Shows a loading dialog, then asks the API to enter the room, sending its id as a string in
     * RoomBody. The dialog is dismissed in both callbacks.
     */
    public final void enterClassRoom(int position) {
        Dialog loadingDialog = new LoadingDialog(mContext).showDialog(false);

        String roomId = String.valueOf(adapter.getClassModelList().get(position).getRoomId());

        RetrofitClient.getAPI().enterClass(SharedPrefs.getToken(getContext()), new RoomBody(roomId)).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                loadingDialog.dismiss();
                if (response.isSuccessful()) {
                    JsonObject jsonObject = response.body();
                    if (jsonObject != null) {
                        if (jsonObject.has("code")) {
                            // The "code" field is used as the link that WebViewActivity opens in
                            // "class" mode.
                            String meetingUrl = jsonObject.get("code").getAsString();

                            Intent intent = new Intent(getContext(), WebViewActivity.class);
                            intent.putExtra("link", meetingUrl);
                            intent.putExtra("mode", "class");
                            startActivity(intent);
                        } else
                            SnackBarHelper.showUnknownError(btnCreateClassRoom);
                    } else
                        SnackBarHelper.showUnknownError(btnCreateClassRoom);
                } else {
                    // The error body can be read only once, so it is kept here. If reading fails,
                    // it stays an empty string and RetrofitClient.parseErrorBodyMessage gets only
                    // the status code to build its message.
                    String errorBody = "";
                    if (response.errorBody() != null) {
                        try {
                            errorBody = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    SnackBarHelper.showLong(
                            btnCreateClassRoom,
                            RetrofitClient.parseErrorBodyMessage(response.code(), errorBody)
                    );
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                loadingDialog.dismiss();
                SnackBarHelper.showInternetError(btnCreateClassRoom);
            }
        });
    }

    /**
     * Binds the views from the inflated layout, so it must run after classFragmentView is set and
     * before any listener or the adapter uses them.
     */
    public final void initViews() {
        shimmer = classFragmentView.findViewById(R.id.shimmer_recycler_view_class);
        tvNoClass = classFragmentView.findViewById(R.id.tv_no_class_fragment_class);
        tvErrorClass = classFragmentView.findViewById(R.id.tv_error_class_fragment_class);
        tvErrorPlan = classFragmentView.findViewById(R.id.tv_error_plan_fragment_class);

        recyclerView = classFragmentView.findViewById(R.id.recycler_view_class);
        btnCreateClassRoom = classFragmentView.findViewById(R.id.btn_create_class_fragment_class);
        btnPlanInfo = classFragmentView.findViewById(R.id.btn_plan_info);
        srl = classFragmentView.findViewById(R.id.srl_classes);
        fabFilter = classFragmentView.findViewById(R.id.fab_filter_fragment_class);
        tvMyClass = classFragmentView.findViewById(R.id.tv_my_class_fragment_class);
    }

    /**
     * Without a listener, failures only update the error labels, and a swipe only spins for three
     * seconds.
     */
    public void setDataListener(DataListener listener) {
        mDataListener = listener;
    }
}
