/*
 * Supplies a RecyclerView with top-news banner images and opens NewsActivity for the tapped item.
 * setNewsModelList replaces the backing list and redraws everything. Each bind loads the item's
 * slider banner URL with Glide. It also attaches a click listener that serializes the whole
 * NewsModel to JSON with Gson and passes it in the "data" extra.
 */
package ir.altara.news;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import ir.altara.R;

import java.util.ArrayList;
import java.util.List;

public class TopNewsSliderAdapter extends RecyclerView.Adapter<TopNewsSliderAdapter.SliderAdapterVH>{

    /**
     * Starts as an empty list, so the count is 0 before any data arrives.
     */
    public List<NewsModel> newsModelList = new ArrayList<>();
    /**
     * Used both for Glide requests and to start NewsActivity.
     */
    public final Context context;


    public TopNewsSliderAdapter(Context context) {
        this.context = context;
    }

    public void setNewsModelList(List<NewsModel> newsModelList) {
        this.newsModelList = newsModelList;
        notifyDataSetChanged();
    }

    @Override
    public SliderAdapterVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_img_slider, parent, false);
        return new SliderAdapterVH(view);
    }

    @Override
    public void onBindViewHolder(final SliderAdapterVH viewHolder, final int position) {
        // Loads sliderTopNewsBannerLink, not imageLink. That field is filled only by
        // parseTopNewsModelList, so items from the other parser give Glide a null URL.
        NewsModel newsModel = newsModelList.get(position);
        Glide.with(context)
                .load(newsModel.getSliderTopNewsBannerLink())
                .into(viewHolder.imageViewBackground);

        //open activity when slider clicked
        viewHolder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(context, NewsActivity.class);
            // With default settings, Gson leaves out null fields, such as tagIds on top-news
            // items.
            intent.putExtra("data", new Gson().toJson(newsModel));
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return newsModelList.size();
    }

    public static class SliderAdapterVH extends RecyclerView.ViewHolder {

        public View itemView;
        public AppCompatImageView imageViewBackground;

        public SliderAdapterVH(View itemView) {
            super(itemView);
            imageViewBackground = itemView.findViewById(R.id.img_slider_bg_layout_item);
            this.itemView = itemView;
        }
    }

}
