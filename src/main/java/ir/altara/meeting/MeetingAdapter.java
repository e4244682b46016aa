/*
 * Shows meetings in a RecyclerView, with each row inflated from item_meeting and bound by position
 * to one MeetingModel. The caller passes a list to setMeetingModelList, which also keeps a copy in
 * meetingModelListFull. filter later replaces only the displayed list, so that copy stays
 * available as the unfiltered source. Taps on a row and on its setting, enter and share buttons go
 * to the single OnMeetingItemButtonClickedListener along with the row position, so that listener
 * must be set before any row is tapped.
 */
package ir.altara.meeting;

import android.annotation.SuppressLint;
import android.app.Activity;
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

public class MeetingAdapter extends RecyclerView.Adapter<MeetingAdapter.MeetingViewHolder> {
    public final Context context;
    public final Activity activity;
    /**
     * The list currently displayed, which may be null; getItemCount then reports zero. Positions
     * passed to the listener index into this list, so after filter they refer to rows of the
     * filtered list.
     */
    public List<MeetingModel> meetingModelList;
    /**
     * Copy taken at the last non-null setMeetingModelList; filter and clearMeetingModelList never
     * change it.
     */
    public List<MeetingModel> meetingModelListFull;
    public OnMeetingItemButtonClickedListener meetingItemButtonClickedListener;

    public interface OnMeetingItemButtonClickedListener {
        void onShareButtonClicked(int position);
        void onEnterRoomButtonClicked(int position);
        void onSettingButtonClicked(int position);
    }

    public MeetingAdapter(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    public void setMeetingItemButtonClickedListener(OnMeetingItemButtonClickedListener meetingItemButtonClickedListener) {
        this.meetingItemButtonClickedListener = meetingItemButtonClickedListener;
    }

    public List<MeetingModel> getMeetingModelList() {
        return meetingModelList;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setMeetingModelList(List<MeetingModel> meetingModelList) {
        this.meetingModelList = meetingModelList;
        // A null list skips the copy, so meetingModelListFull keeps the items of the previous
        // non-null call.
        if (meetingModelList != null)
            meetingModelListFull = new ArrayList<>(meetingModelList);
        notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void filter(List<MeetingModel> filteredList) {
        // The filtered list is used as given, and meetingModelListFull is left alone so a later
        // filter can start again from all items.
        meetingModelList = filteredList;
        notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void clearMeetingModelList() {
        meetingModelList = null;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MeetingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_meeting, parent, false);
        return new MeetingViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull MeetingViewHolder holder, int position) {
        MeetingModel meetingModel = meetingModelList.get(position);

        holder.tvRoomName.setText(meetingModel.getTitle());


        // Each lambda captures the position at bind time; every change in this adapter redraws the
        // whole list, so the captured value is refreshed whenever the list changes.
        holder.layout.setOnClickListener(view -> openSetting(position));
        holder.btnSetting.setOnClickListener(view -> openSetting(position));
        holder.btnEnterRoom.setOnClickListener(view -> enterMeetingRoom(position));
        holder.btnShare.setOnClickListener(view -> shareMeetingRoom(position));

        // Set on every bind before the role check, so the label that a class-subscribe row writes
        // below does not stay on a recycled holder later bound to another role.
        holder.tvRoomLimit.setText("ظرفیت جلسه "
                + PersianNumberDictionary.englishToPersian(meetingModelList.get(position).getLimitedNumber())
                + " نفر");


        // The role is compared to these exact strings and must be non-null. Each branch sets the
        // icon visibility because holders are recycled; INVISIBLE rather than GONE keeps the
        // icon's space in the row layout.
        if(meetingModel.getRole().equals("calss-owner")){
            holder.iconMeetingType.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(R.drawable.ic_baseline_verified_24)
                    .into(holder.iconMeetingType);
        }else if(meetingModel.getRole().equals("class-subscribe")){
            holder.iconMeetingType.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(R.drawable.ic_resource_class)
                    .into(holder.iconMeetingType);
            holder.tvRoomLimit.setText(meetingModel.getLabel());
        }else{
            holder.iconMeetingType.setVisibility(View.INVISIBLE);
        }
    }

    public final void shareMeetingRoom(int position) {
        meetingItemButtonClickedListener.onShareButtonClicked(position);
    }

    public final void enterMeetingRoom(int position) {
        meetingItemButtonClickedListener.onEnterRoomButtonClicked(position);
    }

    public final void openSetting(int position) {
        meetingItemButtonClickedListener.onSettingButtonClicked(position);
    }

    @Override
    public int getItemCount() {
        // The list is null before any list is set and after clearMeetingModelList; reporting zero
        // rows keeps onBindViewHolder from indexing a null list.
        if (meetingModelList == null) return 0;
        return meetingModelList.size();
    }

    /**
     * Looks up the row's views once when the holder is created, so each later bind reuses them.
     */
    public class MeetingViewHolder extends RecyclerView.ViewHolder {
        public final MaterialTextView tvRoomName;
        public final AppCompatImageView iconMeetingType;
        public final MaterialTextView tvRoomLimit;
        public final MaterialButton btnEnterRoom;
        public final MaterialButton btnSetting;
        public final MaterialButton btnShare;
        public final ConstraintLayout layout;

        public MeetingViewHolder(@NonNull View itemView) {
            super(itemView);
            tvRoomName = itemView.findViewById(R.id.tv_room_name_item_meeting);
            tvRoomLimit = itemView.findViewById(R.id.tv_room_limit_item_meeting);
            btnEnterRoom = itemView.findViewById(R.id.btn_enter_room_item_meeting);
            btnSetting = itemView.findViewById(R.id.btn_setting_item_meeting);
            btnShare = itemView.findViewById(R.id.btn_share_item_meeting);
            layout = itemView.findViewById(R.id.lay_item_meeting);
            iconMeetingType = itemView.findViewById(R.id.icon_meeting_type_item_meeting);
        }
    }


}
