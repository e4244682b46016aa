/*
 * Supplies image slides to a RecyclerView from a list of SliderItem. Remote items load their URL
 * with Glide; local items load their drawable, and if that fails, a bundled image chosen by
 * position is loaded instead, provided the holder still shows the same slide. Tapping a slide
 * whose click action is "webview" opens WebViewActivity with the item's link.
 */
package ir.altara.login_register;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import ir.altara.R;
import ir.altara.SliderItem;
import ir.altara.webview.WebViewActivity;

import java.util.ArrayList;
import java.util.List;

public class SliderAdapter extends RecyclerView.Adapter<SliderAdapter.SliderAdapterVH> {
    /**
     * Replaced, not copied, by setSliderItems; it must not be null, since getItemCount calls size
     * on it.
     */
    public List<SliderItem> sliderItems = new ArrayList<>();
    public final Context context;

    public SliderAdapter(Context context) {
        this.context = context;
    }

    public void setSliderItems(List<SliderItem> sliderItems) {
        this.sliderItems = sliderItems;
        // Rebinds every row, since no range of changes is computed.
        this.notifyDataSetChanged();
    }

    @Override
    public SliderAdapterVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_img_slider, parent, false);
        return new SliderAdapterVH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SliderAdapterVH viewHolder, int position) {
        final SliderItem sliderItem = sliderItems.get(position);
        if (!sliderItem.isLocal()) {
            Glide.with(viewHolder.itemView)
                    .load(sliderItem.getImageURL())
                    .dontAnimate()
                    .into(viewHolder.imageViewBackground);
        } else {
            Glide.with(viewHolder.itemView)
                    .load(sliderItem.getImgDrawable())
                    .dontAnimate()
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // fall back to a bundled image for this slot, unless the holder now
                            // shows another slide
                            new Handler(Looper.getMainLooper()).post(() -> {
                                // Compares the holder's current adapter position with the position
                                // captured at bind time; after recycling they differ, and the
                                // fallback is skipped so it cannot overwrite another slide's
                                // image.
                                if (viewHolder.getBindingAdapterPosition() == position)
                                    failedLoading(context, position, viewHolder.imageViewBackground);
                            });
                            // Returning false leaves failure handling to Glide as well, so the
                            // target still receives its own failure call.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(viewHolder.imageViewBackground);
        }
        // The action is lowercased before matching, so "WebView" also opens the page; a null
        // action or any other value makes the tap do nothing.
        viewHolder.itemView.setOnClickListener(v -> {
            if (sliderItem.getClickAction() != null) {
                switch (sliderItem.getClickAction().toLowerCase()) {
                    case "webview":
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("link", sliderItem.getOpenLink());
                        context.startActivity(intent);
                        break;
                }
            }
        });
    }

    /**
     * Positions 0 to 3 map to the four bundled slides, for example position 2 to tiny_slide_3, and
     * any other position maps to the error image. Any exception from starting the load is dropped,
     * leaving the view as it was.
     */
    public final void failedLoading(Context context, int position, AppCompatImageView imageView) {
        int resID;
        switch (position) {
            case 0:
                resID = R.drawable.tiny_slide_1;
                break;
            case 1:
                resID = R.drawable.tiny_slide_2;
                break;
            case 2:
                resID = R.drawable.tiny_slide_3;
                break;
            case 3:
                resID = R.drawable.tiny_slide_4;
                break;
            default:
                resID = R.drawable.ic_image_error;
                break;

        }
        try {
            Glide.with(context).load(resID).into(imageView);
        }catch (Exception ignore){

        }
    }

    @Override
    public int getItemCount() {
        return sliderItems.size();
    }

    public static class SliderAdapterVH extends RecyclerView.ViewHolder {
        /**
         * Declared again here and set to the same view the base holder receives, so both fields
         * refer to one view.
         */
        public View itemView;
        public AppCompatImageView imageViewBackground;

        public SliderAdapterVH(View itemView) {
            super(itemView);
            imageViewBackground = itemView.findViewById(R.id.img_slider_bg_layout_item);
            this.itemView = itemView;
        }
    }
}
