/*
 * Feeds news cards to a RecyclerView from two lists: newsModelList, which is what is drawn, and
 * newsModelListFull, a copy of the last full set that NewsFragment filters against. filter swaps
 * in a subset, removeFilter restores a fresh copy of the full set, and clearNewsModelList nulls
 * both so the count drops to zero. A card tap serializes its model to JSON and opens NewsActivity
 * with the thumbnail as the shared element.
 */
package ir.altara.news;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;
import com.google.gson.Gson;

import ir.altara.R;

import java.util.ArrayList;
import java.util.List;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsViewHolder> {

    public final Context context;
    public List<NewsModel> newsModelList;
    /**
     * Own copy made in setNewsModelList, so later calls to filter never change it.
     */
    public List<NewsModel> newsModelListFull;
    public final Activity activity;

    public NewsAdapter(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setNewsModelList(List<NewsModel> newsModelList) {
        this.newsModelList = newsModelList;
        newsModelListFull = new ArrayList<>(newsModelList);
        notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void filter(List<NewsModel> mNewsModelList) {
        // Keeps the caller's list itself, not a copy.
        this.newsModelList = mNewsModelList;
        notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void removeFilter() {
        // A new copy each time, so the drawn list and the full list are never the same object.
        this.newsModelList = new ArrayList<>(this.newsModelListFull);
        notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void clearNewsModelList() {
        // getItemCount treats null as zero rows, so nothing else needs to guard this state.
        this.newsModelList = null;
        this.newsModelListFull = null;
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public NewsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_news, parent, false);
        return new NewsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NewsViewHolder holder, int position) {
        NewsModel model = newsModelList.get(position);
        // A blank link skips the network request and shows the error drawable at once.
        if (model.getImageLink().trim().isEmpty()) {
            Glide.with(context).load(R.drawable.ic_image_error).into(holder.imgThumbnail);
        } else {
            Glide.with(context).load(model.getImageLink())
                    .error(R.drawable.ic_image_error)
                    .into(holder.imgThumbnail);
        }

        holder.tvTitle.setText(model.getTitle());
        holder.tvDate.setText(model.getDate());
        holder.tvContent.setText(model.getContent());
        // Reset on every bind, so a recycled holder opens the model it now shows, not an earlier
        // one.
        holder.cardView.setOnClickListener(view -> cardNewsClicked(model, holder.imgThumbnail));
    }

    public final void cardNewsClicked(NewsModel model, AppCompatImageView image) {
        Intent intent = new Intent(context, NewsActivity.class);
        // The "data" key and the transition name "img_toolbar_activity_news" must match what
        // NewsActivity reads and what its layout names, or the screen closes at once or plays
        // without the image animation.
        intent.putExtra("data", new Gson().toJson(model));
        ActivityOptionsCompat activityOptionsCompat =
                ActivityOptionsCompat.makeSceneTransitionAnimation(activity,
                        image, "img_toolbar_activity_news");
        context.startActivity(intent, activityOptionsCompat.toBundle());
    }

    @Override
    public int getItemCount() {
        if (newsModelList == null) {
            return 0;
        }
        return newsModelList.size();
    }

    public List<NewsModel> getNewsModelListFull() {
        return newsModelListFull;
    }

    public static class NewsViewHolder extends RecyclerView.ViewHolder {
        public final AppCompatImageView imgThumbnail;
        public final MaterialTextView tvTitle;
        public final MaterialTextView tvDate;
        public final MaterialTextView tvContent;
        public final MaterialCardView cardView;

        public NewsViewHolder(View itemView) {
            super(itemView);
            imgThumbnail = itemView.findViewById(R.id.img_thumbnail_item_news);
            tvTitle = itemView.findViewById(R.id.tv_title_item_news);
            tvDate = itemView.findViewById(R.id.tv_date_item_news);
            tvContent = itemView.findViewById(R.id.tv_content_item_news);
            cardView = itemView.findViewById(R.id.card_main_item_news);
        }
    }
}
