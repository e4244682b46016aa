package ir.altara.news;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator;
import com.todkars.shimmer.ShimmerRecyclerView;

import ir.altara.R;
import ir.altara.retrofit.RetrofitClient;
import ir.altara.utilities.SharedPrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists news with tag filters and a top-news slider. refreshData starts two requests at once:
 * getNews fills the posts and tags, and getTopNews fills the slider, which stays hidden unless
 * that answer parses. Results go into fields and reach the adapters through showData, which is
 * called both when data arrives and when initRecycler builds the adapters 100 ms after the view,
 * so either can come first. Failures go through loadFailed, which tells the DataListener and shows
 * the error layout; swipe-to-refresh and retry only ask the listener for a refresh. The slider
 * advances on a Timer that onDestroy cancels.
 */
public class NewsFragment extends Fragment {
    /**
     * In milliseconds: both the wait before auto-scroll starts and the gap between page changes.
     */
    public static long SCROLL_TIME = 4000;
    /**
     * Inflated once and handed back on every later onCreateView, so views, adapters and listeners
     * survive the view being re-requested.
     */
    public View newsFragmentView = null;

    /**
     * False from the start of refreshData until getNews answers in any way; onCreateView uses it
     * to choose the shimmer state.
     */
    public boolean dataLoaded = false;
    public List<NewsModel> newsModelList;
    public List<TagModel> mTagModelList;
    public TagAdapter mTagAdapter;
    public Context mContext;
    public NewsAdapter newsAdapter;
    public RecyclerView newsRecyclerView;
    public RecyclerView rvTags;
    public ShimmerRecyclerView shimmer;
    public MaterialButton btnErrorTryAgain;
    public MaterialTextView tvError;
    public SwipeRefreshLayout srl;
    public View layError;
    public Timer timer;
    public Runnable slideChangerRunnable;
    public int currentPage = 0;
    public ViewPager2 slider;
    public MaterialCardView cardSlider;
    public WormDotsIndicator dotsIndicator;

    public NewsFragment() {
        // Required empty public constructor
    }

    public static NewsFragment newInstance() {
        NewsFragment fragment = new NewsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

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
     * Needs onCreateView to have run first, since cardSlider is used directly below.
     */
    public void refreshData(Context context) {
        dataLoaded = false;
        showShimmer();
        RetrofitClient.getAPI().getNews(SharedPrefs.getToken(context)).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                // Runs before the success check, so the shimmer is hidden whatever the outcome.
                dataLoaded();
                if (response.isSuccessful()) {
                    JsonObject data = response.body();
                    if (data != null) {

                        // Tags are stored even when posts are missing; they reach the tag adapter
                        // only through showData.
                        mTagModelList = TagModel.parseTags(data.get("tags").getAsJsonArray());
                        if (data.has("posts")) {
                            JsonArray posts = data.get("posts").getAsJsonArray();
                            newsModelList = NewsModel.parseNewsModelList(posts);
                            showData();
                        } else {
                            // Here the code is a success code, so loadFailed sets no message and
                            // tvError keeps whatever text it had.
                            loadFailed(response.code(), null);
                        }
                    } else {
                        loadFailed(response.code(), null);
                    }

                } else {
                    loadFailed(response.code(), null);
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                dataLoaded();
                // -1 marks a failure with no HTTP answer; loadFailed maps it to its fixed message.
                loadFailed(-1, null);
            }
        });
        // Hidden again on every refresh; a failed or empty top-news answer leaves it hidden.
        cardSlider.setVisibility(View.GONE);
        RetrofitClient.getAPI().getTopNews(SharedPrefs.getToken(context)).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    JsonObject data = response.body();
                    if (data != null && data.has("posts")) {
                        List<NewsModel> topNewsModelList = NewsModel.parseTopNewsModelList(data.getAsJsonArray("posts"));
                        if (topNewsModelList != null) {
                            TopNewsSliderAdapter adapter = new TopNewsSliderAdapter(context);

                            if (slider != null) {
                                cardSlider.setVisibility(View.VISIBLE);
                                slider.setCurrentItem(0);
                                slider.setAdapter(adapter);
                                adapter.setNewsModelList(topNewsModelList);
                                if (dotsIndicator != null) {
                                    dotsIndicator.setViewPager2(slider);
                                }
                                Handler handler = new Handler(Looper.getMainLooper());
                                // Not started once the fragment is gone: onDestroy could no
                                // longer cancel its timer.
                                handler.postDelayed(() -> {
                                    if (isAdded())
                                        autoScrollHandler(topNewsModelList.size());
                                }, SCROLL_TIME);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {

            }
        });
    }

    public final void showData() {
        // The adapters are made 100 ms after the view: an answer that comes sooner is shown then.
        if (newsAdapter == null)
            return;
        // newsAdapter and mTagAdapter are created in the same step of initRecycler, so once
        // newsAdapter exists the tag adapter does too.
        if (newsModelList != null) {
            newsAdapter.setNewsModelList(newsModelList);
        }
        if (mTagModelList != null) {
            mTagAdapter.setTagModelList(mTagModelList);
        }
    }


    /**
     * With size 3 and the slider on page 2, the next page is 3, which equals size, so it wraps to
     * 0. Any earlier timer is cancelled first so repeated refreshes do not stack timers. The
     * TimerTask runs on the Timer's own thread and posts to the main looper because ViewPager2
     * must be changed there; the first tick comes 100 ms after scheduling, then one every
     * SCROLL_TIME. Each tick posts slideChangerRunnable as the field holds it then.
     */
    public final void autoScrollHandler(int size) {
        slideChangerRunnable = () -> {
            currentPage = slider.getCurrentItem() + 1;
            if (currentPage == size) {
                currentPage = 0;
            }
            slider.setCurrentItem(currentPage, true);
        };
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(slideChangerRunnable);
            }
        }, 100, SCROLL_TIME);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Called from both callbacks of getNews, never from getTopNews.
     */
    public final void dataLoaded() {
        dataLoaded = true;
        hideShimmer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (newsFragmentView == null) {
            newsFragmentView = inflater.inflate(R.layout.fragment_news, container, false);

            initViews();
            initRecycler();
            srl.setColorSchemeResources(R.color.secondary_color, R.color.primary_color);
            srl.setOnRefreshListener(() -> {
                if (mDataListener != null) {
                    mDataListener.onRequestRefresh();
                }
                // The spinner is stopped after 3 s whether or not the refresh has answered.
                new Handler(Looper.getMainLooper()).postDelayed(() -> srl.setRefreshing(false), 3000);
            });
            btnErrorTryAgain.setOnClickListener(view -> {
                showShimmer();
                // The shimmer shows at once; the listener is asked only 500 ms later.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    if (mDataListener != null) {
                        mDataListener.onRequestRefresh();
                    }
                }, 500);
            });
            // On first creation this returns early, as the adapters are built only after
            // initRecycler's delay.
            showData();


        }
        // Runs on every call, so a reused view shows the shimmer state that matches dataLoaded.
        if (!dataLoaded) {
            showShimmer();
        } else {
            hideShimmer();
        }
        return newsFragmentView;
    }

    public final void hideShimmer() {
        if (shimmer != null) {
            shimmer.hideShimmer();
        }
    }

    /**
     * Clears both lists so old items do not show under the shimmer; the tag adapter is cleared
     * only once tags have been received.
     */
    public final void showShimmer() {
        if (layError != null) {
            layError.setVisibility(View.GONE);
        }
        if (shimmer != null) {
            shimmer.showShimmer();
        }
        if (newsAdapter != null) {
            newsAdapter.clearNewsModelList();
        }
        if (mTagModelList != null) {
            mTagAdapter.clearList();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept for initRecycler, whose delayed runnable builds the adapters with it.
        mContext = context;
    }

    /**
     * Anything that uses newsAdapter or mTagAdapter, such as filter, depends on this runnable
     * having run.
     */
    public final void initRecycler() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
            newsAdapter = new NewsAdapter(mContext, getActivity());
            newsRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            newsRecyclerView.setAdapter(newsAdapter);
            // On the main thread: filter changes the news adapter, and so the list's views.
            mTagAdapter = new TagAdapter(mContext, tags -> filter(tags));
            rvTags.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
            rvTags.setAdapter(mTagAdapter);
            showData();
        }, 100);

    }

    /**
     * With tags A, B and C and only B selected, each news item whose tag ids contain B's id is
     * kept, added once even if several selected tags match because of the break. With none or all
     * selected the full list returns. Matching runs over the adapter's full copy, not the drawn
     * list, so changing a selection can widen the result again.
     */
    public final void filter(List<TagModel> mTags) {
        List<TagModel> selectedTags = new ArrayList<>();
        for (int i = 0; i < mTags.size(); i++) {
            TagModel model = mTags.get(i);
            if (model.isSelected()) {
                selectedTags.add(model);
            }
        }
        if (selectedTags.size() == 0 || selectedTags.size() == mTags.size()) {
            newsAdapter.removeFilter();
        } else {
            List<NewsModel> selectedNewsModelList = new ArrayList<>();
            List<NewsModel> newsModelListFull = newsAdapter.getNewsModelListFull();
            for (int i = 0; i < newsModelListFull.size(); i++) {
                NewsModel model = newsModelListFull.get(i);
                for (int j = 0; j < selectedTags.size(); j++) {
                    if (model.getTagIds().contains(selectedTags.get(j).getId())) {
                        selectedNewsModelList.add(model);
                        break;
                    }
                }
            }
            newsAdapter.filter(selectedNewsModelList);
        }
    }

    public final void initViews() {
        newsRecyclerView = newsFragmentView.findViewById(R.id.recycler_view_news);
        rvTags = newsFragmentView.findViewById(R.id.rv_tags);
        shimmer = newsFragmentView.findViewById(R.id.shimmer_recycler_view_news);
        layError = newsFragmentView.findViewById(R.id.lay_error_fragment_news);
        cardSlider = newsFragmentView.findViewById(R.id.card_slide_top_news);
        slider = newsFragmentView.findViewById(R.id.slider_top_news);
        dotsIndicator = newsFragmentView.findViewById(R.id.dots_indicator);
        srl = newsFragmentView.findViewById(R.id.srl_news);
        // These two live inside the error layout, so they are searched there rather than in the
        // whole view.
        btnErrorTryAgain = layError.findViewById(R.id.btn_error_try_again);
        tvError = layError.findViewById(R.id.tv_error_message);
    }

    /**
     * The listener hears about every failure, and a 401 also triggers onAuthRequest. Only -1 and
     * 401 set a message; for any other code, e.g. 500, the error layout shows but tvError keeps
     * its previous text, since every caller here passes a null message.
     */
    public final void loadFailed(int code, String mMessage) {
        if (mDataListener != null) {
            mDataListener.onLoadFailed(code);
            if (code == 401) {
                mDataListener.onAuthRequest();
            }
        }
        if (code == -1) {
            mMessage = "از اتصال اینترنت خود اطمینان حاصل نمایید";
        }
        if (code == 401) {
            mMessage = "لطفا مجددا وارد حساب کاربری خود شوید";
        }

        if (layError != null) {
            layError.setVisibility(View.VISIBLE);
        }

        if (mMessage != null && !mMessage.trim().isEmpty()) {
            if (tvError != null) {
                tvError.setText(mMessage);
            }
        }
    }

    /**
     * Stays null until the host sets it; each call site checks for null.
     */
    public DataListener mDataListener;

    public void setDataListener(DataListener mDataListener) {
        this.mDataListener = mDataListener;
    }

    public interface DataListener {
        void onLoadFailed(int code);

        void onAuthRequest();

        void onRequestRefresh();
    }
}
