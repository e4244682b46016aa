/*
 * Renders recorded videos in a RecyclerView and limits what each role sees.
 * setRecordedVideoModelList stores the role and, for "class-owner", keeps every entry; for any
 * other role it keeps only entries whose published value is "true". Binding shows title and date,
 * wires the buttons, and for owners shows the extra buttons and a publish icon. Every click is
 * forwarded to the host's listener as a position in the adapter's current list, and the host reads
 * the model back through getRecordedVideoModelList.
 */
package ir.altara.class_bbb.recorded_videos;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

import ir.altara.R;
import ir.altara.utilities.PersianNumberDictionary;

import java.util.ArrayList;
import java.util.List;

public class RecordedVideosAdapter extends RecyclerView.Adapter<RecordedVideosAdapter.RecordedVideosViewHolder> {

    /**
     * Each method receives an adapter position captured when the row was bound.
     */
    public interface OnRecordedItemsClickListener {
        void onPlayClicked(int position);

        void onSettingClicked(int position);

        void onShareClicked(int position);

        void onDeleteClicked(int position);
    }

    /**
     * May be null; every click checks it, so taps before setListener do nothing.
     */
    public OnRecordedItemsClickListener mListener;
    public final Context mContext;
    /**
     * For owners this is the caller's list object itself; for other roles it is a new filtered
     * list.
     */
    public List<RecordedVideoModel> mRecordedVideoModelList;
    /**
     * Starts empty, so rows bound before the first set are treated as a non-owner's.
     */
    public String role = "";

    public RecordedVideosAdapter(Context mContext) {
        this.mContext = mContext;
        this.mRecordedVideoModelList = new ArrayList<>();
    }


    public List<RecordedVideoModel> getRecordedVideoModelList() {
        return mRecordedVideoModelList;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setRecordedVideoModelList(List<RecordedVideoModel> recordedVideoModelList, String role) {
        this.role = role;
        // Example: three videos published "true", "false", "true" give three rows for
        // "class-owner" and two for any other role.
        if (role.equals("class-owner")) {
            this.mRecordedVideoModelList = recordedVideoModelList;
        } else {
            // Non-owners only see published videos
            this.mRecordedVideoModelList = new ArrayList<>();
            for (int i = 0; i < recordedVideoModelList.size(); i++) {
                RecordedVideoModel videoModel = recordedVideoModelList.get(i);
                // Published is stored as a string and compared to the literal "true".
                if (videoModel.getPublished().equals("true")) {
                    mRecordedVideoModelList.add(videoModel);
                }
            }
        }

        // The whole list is replaced, so a full data set change is signalled.
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public RecordedVideosViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_recorded_videos, parent, false);
        return new RecordedVideosViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecordedVideosViewHolder holder, int position) {
        RecordedVideoModel recordedVideoModel = mRecordedVideoModelList.get(position);
        holder.tvTitle.setText(recordedVideoModel.getName());
        // The start time is shown after englishToPersian converts its digits.
        holder.tvDate.setText(PersianNumberDictionary.englishToPersian(recordedVideoModel.getStartTime()));

        // Play and settings go through playVideo and openVideoSettings, the same methods the row
        // tap uses.
        holder.btnPlay.setOnClickListener(view -> playVideo(position));

        holder.btnSetting.setOnClickListener(view -> openVideoSettings(position));

        holder.btnShare.setOnClickListener(view -> {
            if (mListener != null) mListener.onShareClicked(position);
        });

        holder.btnDelete.setOnClickListener(view -> {
            if (mListener != null) mListener.onDeleteClicked(position);
        });

        // For owners a tap on the row opens settings; for other roles it plays the video.
        if (role.equals("class-owner")) {
            holder.btnSetting.setVisibility(View.VISIBLE);
            holder.btnShare.setVisibility(View.VISIBLE);
            holder.btnDelete.setVisibility(View.VISIBLE);

            holder.clRoot.setOnClickListener(view -> openVideoSettings(position));

            // The icon shows whether viewers can see the video: visibility on when published, off
            // otherwise.
            if (recordedVideoModel.getPublished().equals("true")) {
                Glide.with(mContext).load(R.drawable.ic_baseline_visibility_24).into(holder.iconPublishStatus);
            } else {
                Glide.with(mContext).load(R.drawable.ic_baseline_visibility_off_24).into(holder.iconPublishStatus);
            }
        } else {
            holder.clRoot.setOnClickListener(view -> playVideo(position));
            // Non-owners get no publish icon at all.
            holder.iconPublishStatus.setVisibility(View.GONE);
        }
    }

    public final void openVideoSettings(int position) {
        if (mListener != null) mListener.onSettingClicked(position);
    }

    public final void playVideo(int position) {
        if (mListener != null) mListener.onPlayClicked(position);
    }

    @Override
    public int getItemCount() {
        return mRecordedVideoModelList.size();
    }

    public void setListener(OnRecordedItemsClickListener listener) {
        mListener = listener;
    }

    /**
     * Looks up each row's views once, when the row is inflated, so binding only sets their
     * contents.
     */
    public class RecordedVideosViewHolder extends RecyclerView.ViewHolder {

        public final MaterialTextView tvTitle;
        public final MaterialTextView tvDate;
        public final MaterialButton btnPlay;
        public final MaterialButton btnShare;
        public final MaterialButton btnSetting;
        public final MaterialButton btnDelete;
        public final ConstraintLayout clRoot;
        public final AppCompatImageView iconPublishStatus;

        public RecordedVideosViewHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.tv_video_title_item_recorded_videos);
            tvDate = view.findViewById(R.id.tv_video_date_item_recorded_videos);
            btnPlay = view.findViewById(R.id.btn_play_item_recorded_videos);
            btnShare = view.findViewById(R.id.btn_share_item_recorded_videos);
            btnSetting = view.findViewById(R.id.btn_setting_item_recorded_videos);
            btnDelete = view.findViewById(R.id.btn_delete_item_recorded_videos);
            clRoot = view.findViewById(R.id.cl_item_recorded_videos);
            iconPublishStatus = view.findViewById(R.id.icon_video_publish_status);
        }
    }
}
