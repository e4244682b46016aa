/*
 * Shows the signed-in user's meeting rooms in a shimmer-backed list and lets them create,
 * configure, share, filter and enter rooms. The plan info and the meeting list are fetched
 * separately through the Retrofit API, each request posted 100 ms later on the main looper. The
 * meeting response fills meetingModelList and role, and showMeetings then pushes them into
 * MeetingAdapter, toggles the empty text, filter button and create button, and reapplies
 * filterIndex. The plan response only stores planModel, which the create, setting and plan-info
 * actions need before they go ahead. Views and adapter are built once in onCreateView, and
 * responses that arrive earlier stay in fields until the showMeetings call at the end of view
 * creation; failures and pull-to-refresh are passed to a host-supplied DataListener.
 */
package ir.altara.meeting;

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
import ir.altara.utilities.PlanMeetingDialog;
import ir.altara.utilities.ShareHelper;
import ir.altara.utilities.SharedPrefs;
import ir.altara.utilities.SnackBarHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MeetingFragment extends Fragment {
    /**
     * Cached root view; onCreateView inflates only while this is null, so the views, listeners and
     * adapter are built once per fragment instance and reused when the view is requested again.
     */
    public View meetingFragmentView = null;
    public ShimmerRecyclerView shimmer;
    public MaterialTextView tvNoMeeting, tvMyMeetings;
    public RecyclerView recyclerView;
    public List<MeetingModel> meetingModelList;
    public MeetingAdapter adapter;
    public Handler handler;
    public Context mContext;
    public MaterialButton btnCreateMeetingRoom, btnPlanInfo;
    public FloatingActionButton fabFilter;
    /**
     * False while a meeting fetch is outstanding; dataLoaded() sets it true when the meeting
     * response or failure arrives, and showMeetings reads it to decide whether the empty-list text
     * may appear.
     */
    public boolean dataLoaded = false;
    /**
     * Stays null until a plan response with a data object arrives; while null, the create and
     * setting actions show a retry snackbar instead of opening their screens.
     */
    public PlanModel planModel = null;
    public SwipeRefreshLayout srl;
    public ActivityResultLauncher<Intent> createMeetingActivityLauncher, settingActivityLauncher;
    public DataListener mDataListener;
    /**
     * Current filter: 0 shows all meetings, 1 shows owner-role rows and 2 shows class-subscribe
     * rows; it survives refreshes because filter() reapplies it.
     */
    public int filterIndex = 0;
    /**
     * Account role from the meetings response; while empty, showMeetings leaves the create button
     * as it is.
     */
    public String role = "";

    /**
     * The framework recreates fragments through this public no-argument constructor.
     */
    public MeetingFragment() {
    }

    @SuppressWarnings("unused")
    public static MeetingFragment newInstance() {
        MeetingFragment fragment = new MeetingFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Puts the screen back into its loading state before fetching: it clears the adapter, shows
     * the shimmer, and hides the empty text and the filter button. It also disables the create
     * button until showMeetings enables it again for an owner or trial role. Each view is
     * null-checked because the host can call this before onCreateView has run.
     */
    public void refreshView(Context mContext, boolean refreshPlan, boolean refreshMeetings) {
        if (adapter != null) {
            adapter.clearMeetingModelList();
        }
        if (shimmer != null) {
            shimmer.showShimmer();
        }
        if (tvNoMeeting != null) {
            tvNoMeeting.setVisibility(View.GONE);
        }
        if (fabFilter != null) {
            fabFilter.hide();
        }
        if (btnCreateMeetingRoom != null) {
            btnCreateMeetingRoom.setEnabled(false);
        }
        refreshData(mContext, refreshPlan, refreshMeetings);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any running refresh indicator so it is not left spinning when the fragment comes
        // back.
        if (srl != null) {
            srl.setRefreshing(false);
            srl.destroyDrawingCache();
            srl.clearAnimation();
        }
    }

    /**
     * Clears dataLoaded, then starts the chosen requests, which run independently. Only the
     * meeting callbacks set it back through dataLoaded(), so a plan-only refresh leaves it false.
     * With both flags false nothing is fetched and it becomes true at once.
     */
    public final void refreshData(Context mContext, boolean refreshPlan, boolean refreshMeetings) {
        dataLoaded = false;
        if (refreshPlan) {
            getPlanInfo(mContext);
        }
        if (refreshMeetings) {
            getMeetings(mContext);
        }
        if (!refreshMeetings && !refreshPlan) {
            dataLoaded = true;
        }
    }

    public void setDataListener(DataListener dataListener) {
        this.mDataListener = dataListener;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
        // Result launchers have to be registered before the fragment is created, which is why this
        // happens in onAttach. A result code of 100 from the create screen (or the setting screen
        // below) reloads only the meeting list, not the plan. handler is created in onCreateView,
        // so these callbacks expect the view to have been created.
        createMeetingActivityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == 100) {
                handler.post(() -> refreshView(context, false, true));
            }
        });
        settingActivityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == 100) {
                handler.post(() -> refreshView(context, false, true));
            }
        });
    }

    public final void getMeetings(Context context) {
        // Waits 100 ms on the main looper, then enqueues the meeting request with the stored
        // token. On Android, Retrofit delivers the callbacks on the main thread, so they can touch
        // views directly.
        new Handler(Looper.getMainLooper()).postDelayed(() -> RetrofitClient.getAPI().getMeetings(SharedPrefs.getToken(context)).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                // Hides the shimmer and marks loading as finished before parsing, so that
                // showMeetings may show the empty text for a zero-length list.
                dataLoaded();
                if (response.isSuccessful()) {
                    JsonObject body = response.body();
                    if (body != null) {
                        // The role field is optional; when it is absent, the previous role value
                        // is kept.
                        if (body.has("role")) {
                            JsonElement role = body.get("role");
                            if (role != null) {
                                MeetingFragment.this.role = role.getAsString();
                            }
                        }
                        // The data array is parsed into models that replace the whole list.
                        JsonArray data = body.get("data").getAsJsonArray();
                        meetingModelList = MeetingModel.parseMeetingModelList(data);
                        showMeetings();
                    } else {
                        // A successful status with no body is reported with its HTTP code, the
                        // same way as an error status.
                        meetingsLoadFailed(response.code(), null);
                    }
                } else {
                    meetingsLoadFailed(response.code(), null);
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                dataLoaded();
                // -1 marks a transport failure with no HTTP status.
                meetingsLoadFailed(-1, null);
            }
        }), 100);
    }

    public final void getPlanInfo(Context context) {
        // Uses the same delayed pattern for the plan request; success only stores planModel and
        // updates no view, and the plan dialog reads it later.
        new Handler(Looper.getMainLooper()).postDelayed(() -> RetrofitClient.getAPI().getJitsiPlanInfo(SharedPrefs.getToken(context)).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    JsonObject body = response.body();
                    if (body != null) {
                        if (body.has("data")) {
                            // The pkg, day_to_expire and num_par_limit fields are read as strings
                            // into the plan name, remaining time and user limit.
                            JsonObject data = body.get("data").getAsJsonObject();
                            planModel = new PlanModel();
                            planModel.setPlanName(data.get("pkg").getAsString());
                            planModel.setRemainingTime(data.get("day_to_expire").getAsString());
                            planModel.setUserCount(data.get("num_par_limit").getAsString());
                        } else {
                            planLoadFailed(response.code(), null);
                        }
                    } else {
                        planLoadFailed(response.code(), null);
                    }
                } else {
                    planLoadFailed(response.code(), null);
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                planLoadFailed(-1, null);
            }
        }), 100);
    }

    /**
     * Passes the failure code to the listener and, on 401, also asks it for re-authentication;
     * with no listener set, nothing is reported.
     */
    public final void planLoadFailed(int errorCode, String errorBody) {
        if (mDataListener != null) {
            mDataListener.onPlanLoadFailed(errorCode);
            if (errorCode == 401) {
                mDataListener.onAuthRequest();
            }
        }
        String errorMessage = errorBody;
        // Code -1 (no HTTP response) replaces the error body with a fixed message.
        if (errorCode == -1) {
            errorMessage = "از اتصال اینترنت خود اطمینان حاصل نمایید";
        }
        if (errorMessage != null) {
            errorMessage.trim().isEmpty();
        }
    }

    /**
     * Mirrors planLoadFailed but reports through onLoadFailed, so the host can tell a meeting-list
     * failure from a plan failure.
     */
    public final void meetingsLoadFailed(int errorCode, String errorBody) {
        if (mDataListener != null) {
            mDataListener.onLoadFailed(errorCode);
            if (errorCode == 401) {
                mDataListener.onAuthRequest();
            }
        }
        String errorMessage = errorBody;
        if (errorCode == -1) {
            errorMessage = "از اتصال اینترنت خود اطمینان حاصل نمایید";
        }
        if (errorMessage != null) {
            errorMessage.trim().isEmpty();
        }
    }

    /**
     * Opens the plan dialog with the user limit, remaining time and plan name. Before the plan has
     * loaded, it shows a retry snackbar anchored to the create button instead.
     */
    public final void showPlan() {
        if (planModel != null) {
            Dialog dialog = new PlanMeetingDialog(mContext, planModel.getUserCount(), planModel.getRemainingTime(), planModel.getPlanName());
            dialog.show();
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            SnackBarHelper.showShort(btnCreateMeetingRoom, "لطفا اندکی بعد مجددا تلاش نمایید");
        }
    }

    /**
     * Pushes meetingModelList into the views, null-checking each one because this runs both from
     * the network callback and from onCreateView. The empty text appears only when loading has
     * finished and the list is empty. The filter button is shown only for a non-empty list, and
     * filter() reapplies filterIndex. The create button follows role: subscribe hides it, owner or
     * trial enables and shows it, and any other non-empty role shows an error toast.
     */
    public final void showMeetings() {
        if (meetingModelList != null) {
            if (tvNoMeeting != null) {
                if (dataLoaded) {
                    if (meetingModelList.size() == 0) {
                        tvNoMeeting.setVisibility(View.VISIBLE);
                    } else {
                        tvNoMeeting.setVisibility(View.GONE);
                    }
                } else {
                    tvNoMeeting.setVisibility(View.GONE);
                }
            }
        }
        if (adapter != null) {
            adapter.setMeetingModelList(meetingModelList);
            if (fabFilter != null) {
                if (meetingModelList != null) {
                    if (meetingModelList.size() != 0) {
                        fabFilter.show();
                    } else {
                        fabFilter.hide();
                    }
                }
            }
            if(tvMyMeetings != null) {
                filter();
            }
        }
        if (btnCreateMeetingRoom != null) {
            // An empty role means no response has supplied one yet, so the button keeps its
            // current state, which is disabled after refreshView.
            if (!role.isEmpty()) {
                if (role.equals("subscribe")) {
                    btnCreateMeetingRoom.setVisibility(View.GONE);
                } else if (role.equals("owner") || role.equals("trial")) {
                    btnCreateMeetingRoom.setEnabled(true);
                    btnCreateMeetingRoom.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(mContext, "خطایی رخ داد", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Called from both meeting callbacks but from neither plan callback, so the shimmer follows
     * the meeting list only.
     */
    public final void dataLoaded() {
        dataLoaded = true;
        if (shimmer != null) {
            shimmer.hideShimmer();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (meetingFragmentView == null) {
            meetingFragmentView = inflater.inflate(R.layout.fragment_meeting, container, false);
            // Used by the launcher callbacks and the item buttons to post work onto the main
            // thread.
            handler = new Handler(Looper.getMainLooper());
            initViews();
            // Shows the shimmer only if no meeting result has arrived; a response that came before
            // the view existed has already set dataLoaded.
            if (!dataLoaded) {
                shimmer.showShimmer();
            }
            btnCreateMeetingRoom.setOnClickListener(view -> {
                // The create screen receives the plan's user limit as room_limit, so it waits for
                // the plan info.
                if (planModel != null) {
                    Intent intent = new Intent(mContext, CreateMeetingActivity.class);
                    intent.putExtra("room_limit", planModel.getUserCount());
                    createMeetingActivityLauncher.launch(intent);
                } else {
                    SnackBarHelper.showShort(btnCreateMeetingRoom, "لطفا اندکی بعد مجددا تلاش نمایید");
                }
            });
            btnPlanInfo.setOnClickListener(view -> showPlan());
            fabFilter.setOnClickListener(view -> {
                // The modal opens on the current filterIndex. Each choice stores the new index and
                // re-filters at once, and closing without a choice keeps the current filter.
                MeetingFilterModal filterModal = new MeetingFilterModal(mContext, filterIndex);
                filterModal.setListener(new MeetingFilterModal.OnFilterClickedListener() {
                    @Override
                    public void onAllFilterClicked() {
                        filterIndex = 0;
                        filter();
                    }

                    @Override
                    public void onMyMeetingsFilterClicked() {
                        filterIndex = 1;
                        filter();
                    }

                    @Override
                    public void onRegisteredMeetingsFilterClicked() {
                        filterIndex = 2;
                        filter();
                    }

                    @Override
                    public void onFilterClosed() {

                    }
                });
                filterModal.show(getActivity().getSupportFragmentManager(), "MeetingFragment");
            });
            srl.setColorSchemeResources(R.color.secondary_color, R.color.primary_color);
            // Pull-to-refresh hands the reload to the host through onRequestRefresh; without a
            // listener nothing is reloaded. The spinner is stopped after a fixed 3000 ms, whether
            // or not any request has finished.
            srl.setOnRefreshListener(() -> {
                if (mDataListener != null) {
                    mDataListener.onRequestRefresh();
                }
                new Handler(Looper.getMainLooper()).postDelayed(() -> srl.setRefreshing(false), 3000);
            });
            setupRecyclerView();
            // Shows any meetings that arrived before the view existed.
            showMeetings();
        }
        return meetingFragmentView;
    }

    /**
     * Sets the header text and gives the adapter a subset of meetingModelList chosen by each
     * model's role string. The source list itself is not changed, so switching back to 0 restores
     * every row. For example, roles [class-subscribe, other, class-subscribe] with index 2 pass
     * two rows.
     */
    public final void filter() {
        switch (filterIndex) {
            case 0:
                tvMyMeetings.setText(mContext.getResources().getString(R.string.all_meetings));
                adapter.filter(meetingModelList);
                break;
            case 1:
                tvMyMeetings.setText(mContext.getResources().getString(R.string.my_meetings));
                List<MeetingModel> myMeetings = new ArrayList<>();
                for (int index = 0; index < meetingModelList.size(); index++) {
                    MeetingModel model = meetingModelList.get(index);
                    // Exact, case-sensitive match on the role string.
                    if (model.getRole().equals("calss-owner")) {
                        myMeetings.add(model);
                    }
                }
                adapter.filter(myMeetings);
                break;
            case 2:
                tvMyMeetings.setText(mContext.getResources().getString(R.string.registered_meetings));
                List<MeetingModel> registeredMeetings = new ArrayList<>();
                for (int index = 0; index < meetingModelList.size(); index++) {
                    MeetingModel model = meetingModelList.get(index);
                    if (model.getRole().equals("class-subscribe")) {
                        registeredMeetings.add(model);
                    }
                }
                adapter.filter(registeredMeetings);
                break;
            default:
                break;
        }
    }

    /**
     * Builds the adapter and wires up its three item buttons. Positions are looked up in
     * adapter.getMeetingModelList() rather than in meetingModelList.
     */
    public final void setupRecyclerView() {
        adapter = new MeetingAdapter(mContext, getActivity());
        adapter.setMeetingItemButtonClickedListener(new MeetingAdapter.OnMeetingItemButtonClickedListener() {
            @Override
            public void onEnterRoomButtonClicked(int position) {
                handler.post(() -> enterMeetingRoom(position));
            }

            @Override
            public void onSettingButtonClicked(int position) {
                if (planModel != null) {
                    Intent intent = new Intent(mContext, MeetingSettingActivity.class);
                    // The setting screen gets the room as Gson JSON, together with the plan's user
                    // limit and the room's own role; a result of 100 from it reloads the meetings.
                    intent.putExtra("data", new Gson().toJson(adapter.getMeetingModelList().get(position)));
                    intent.putExtra("room_limit", planModel.getUserCount());
                    intent.putExtra("role", adapter.getMeetingModelList().get(position).getRole());
                    settingActivityLauncher.launch(intent);
                } else {
                    SnackBarHelper.showShort(btnCreateMeetingRoom, "لطفا اندکی بعد مجددا تلاش نمایید");
                }
            }

            @Override
            public void onShareButtonClicked(int position) {
                // Sharing is posted to the main thread and skipped when there is no context.
                handler.post(() -> {
                    if (mContext != null) {
                        ShareHelper.share(mContext, "اشتراک لینک جلسه", adapter.getMeetingModelList().get(position).getLink());
                    }
                });
            }
        });
        recyclerView.setAdapter(adapter);
        LinearLayoutManager lm = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(lm);
    }

    /**
     * Shows a loading dialog, sends the room id with the token, and dismisses the dialog on every
     * outcome. A string data value is handed as the URL to MeetingLoginHelper; a missing or
     * non-string value, or an empty body, shows an unknown-error snackbar. An HTTP error shows the
     * message that parseErrorBodyMessage builds from the code and the error body, and a transport
     * failure shows the internet-error snackbar.
     */
    public final void enterMeetingRoom(int position) {
        Dialog dialog = new LoadingDialog(requireContext()).showDialog(false);
        String roomId = String.valueOf(adapter.getMeetingModelList().get(position).getRoomId());
        RetrofitClient.getAPI().enterMeeting(SharedPrefs.getToken(mContext), new RoomBody(roomId)).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                dialog.dismiss();
                if (response.isSuccessful()) {
                    JsonObject body = response.body();
                    if (body != null) {
                        if (body.has("data") && body.get("data").isJsonPrimitive()) {
                            String link = body.get("data").getAsString();
                            MeetingLoginModel model = new MeetingLoginModel();
                            model.setUrl(link);
                            handler.post(() -> MeetingLoginHelper.login(mContext, model));
                        } else {
                            SnackBarHelper.showUnknownError(btnCreateMeetingRoom);
                        }
                    } else {
                        SnackBarHelper.showUnknownError(btnCreateMeetingRoom);
                    }
                } else {
                    String errorBody = "";
                    if (response.errorBody() != null) {
                        try {
                            // Reading the error body can throw; the body then stays empty and is
                            // passed that way with the status code.
                            errorBody = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    SnackBarHelper.showLong(btnCreateMeetingRoom, RetrofitClient.parseErrorBodyMessage(response.code(), errorBody));
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                dialog.dismiss();
                SnackBarHelper.showInternetError(btnCreateMeetingRoom);
            }
        });
    }

    /**
     * Looks up the IDs once in the inflated layout; this must run before onCreateView attaches any
     * listeners.
     */
    public final void initViews() {
        shimmer = meetingFragmentView.findViewById(R.id.shimmer_recycler_view_meeting);
        tvNoMeeting = meetingFragmentView.findViewById(R.id.tv_no_meeting_fragment_meeting);
        recyclerView = meetingFragmentView.findViewById(R.id.recycler_view_meeting);
        btnCreateMeetingRoom = meetingFragmentView.findViewById(R.id.btn_create_meeting_fragment_meeting);
        btnPlanInfo = meetingFragmentView.findViewById(R.id.btn_plan_info);
        fabFilter = meetingFragmentView.findViewById(R.id.fab_filter_fragment_meeting);
        tvMyMeetings = meetingFragmentView.findViewById(R.id.tv_my_meetings_fragment_meeting);
        srl = meetingFragmentView.findViewById(R.id.srl_meetings);
    }

    /**
     * Host callbacks: a refresh request from pull-to-refresh, re-authentication on 401, and
     * separate failure codes for the meeting list and the plan, with -1 meaning no HTTP response.
     */
    public interface DataListener {
        void onRequestRefresh();

        void onAuthRequest();

        void onLoadFailed(int errorCode);

        void onPlanLoadFailed(int errorCode);
    }
}
