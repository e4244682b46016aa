/*
 * Shows a list of ClassModel rows in a RecyclerView and forwards each row's button taps to one
 * OnClassItemButtonClickedListener as that row's index. setClassModelList sets the shown list and
 * also keeps a separate copy in classModelListFull. filter and clearClassModelList change only the
 * shown list, so the copy stays as it was last set. Every change calls notifyDataSetChanged, which
 * rebinds all rows, so the index a click reports always points into whichever list is shown at
 * that moment.
 */
package ir.altara.class_bbb;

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

public class ClassAdapter extends RecyclerView.Adapter<ClassAdapter.ClassViewHolder> {
    public final Context context;
    public final Activity activity;
    /**
     * The list currently shown, which may be null; when it is null, getItemCount reports zero rows
     * and nothing is bound.
     */
    public List<ClassModel> classModelList;
    /**
     * Copy of the last non-null list given to setClassModelList. filter never touches it, and
     * passing null to setClassModelList leaves the earlier copy in place.
     */
    public List<ClassModel> classModelListFull;
    public OnClassItemButtonClickedListener classItemButtonClickedListener;

    public ClassAdapter(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    public void setClassItemButtonClickedListener(OnClassItemButtonClickedListener onClassItemButtonClicked) {
        this.classItemButtonClickedListener = onClassItemButtonClicked;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void clearClassModelList() {
        this.classModelList = null;
        notifyDataSetChanged();
    }

    public List<ClassModel> getClassModelList() {
        return classModelList;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setClassModelList(List<ClassModel> classModelList) {
        this.classModelList = classModelList;
        //keep a copy of the full list
        if (classModelList != null) {
            // A new ArrayList is taken so that adding to or removing from the caller's list, or
            // swapping the shown list through filter, does not change this copy.
            this.classModelListFull = new ArrayList<>(classModelList);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ClassViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //inflate item layout
        View view = LayoutInflater.from(context).inflate(R.layout.item_class, parent, false);
        return new ClassViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ClassViewHolder holder, int position) {
        ClassModel classModel = classModelList.get(position);
        holder.tvRoomName.setText(classModel.getTitle());
        // The lambdas capture the position at bind time, which stays correct because every list
        // change rebinds all rows through notifyDataSetChanged. Tapping the whole row and tapping
        // the setting button both lead to onSettingButtonClicked.
        holder.layout.setOnClickListener(view -> openSetting(position));
        holder.btnSetting.setOnClickListener(view -> openSetting(position));
        holder.btnEnterRoom.setOnClickListener(view -> enterClassRoom(position));
        holder.btnShare.setOnClickListener(view -> shareClassRoom(position));
        holder.tvRoomLimit.setText("ظرفیت کلاس "
                + PersianNumberDictionary.englishToPersian(classModelList.get(position).getLimitedNumber())
                + " نفر");
        //reset visibility, the holder may have been recycled from a hidden icon
        holder.iconClassType.setVisibility(View.VISIBLE);
        // The role picks the icon. "class-owner" gets the verified icon and keeps the capacity
        // text. "class-subscribe" and "class-provider" get the class icon and have the capacity
        // text replaced by the label. Any other role hides the icon. INVISIBLE, unlike GONE, keeps
        // the icon's space so the row layout does not shift.
        if (classModel.getRole().equals("class-owner")) {
            Glide.with(context).load(R.drawable.ic_baseline_verified_24).into(holder.iconClassType);
        } else if (classModel.getRole().equals("class-subscribe") || classModel.getRole().equals("class-provider")) {
            Glide.with(context).load(R.drawable.ic_resource_class).into(holder.iconClassType);
            holder.tvRoomLimit.setText(classModel.getLabel());
        } else {
            holder.iconClassType.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Each of these three methods passes the index unchanged to the listener set through
     * setClassItemButtonClickedListener.
     */
    public final void shareClassRoom(int adapterPosition) {
        classItemButtonClickedListener.onShareButtonClicked(adapterPosition);
    }

    public final void enterClassRoom(int adapterPosition) {
        classItemButtonClickedListener.onEnterRoomButtonClicked(adapterPosition);
    }

    public final void openSetting(int adapterPosition) {
        classItemButtonClickedListener.onSettingButtonClicked(adapterPosition);
    }

    @Override
    public int getItemCount() {
        if (classModelList == null) return 0;
        return classModelList.size();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void filter(List<ClassModel> list) {
        // Only the shown list changes. The list passed in is used as is and not copied, so later
        // edits the caller makes to it appear after the next notify.
        this.classModelList = list;
        notifyDataSetChanged();

    }

    public interface OnClassItemButtonClickedListener {
        void onEnterRoomButtonClicked(int adapterPosition);

        void onSettingButtonClicked(int adapterPosition);

        void onShareButtonClicked(int adapterPosition);
    }

    public class ClassViewHolder extends RecyclerView.ViewHolder {
        public final MaterialTextView tvRoomName;
        public final MaterialTextView tvRoomLimit;
        public final MaterialButton btnEnterRoom;
        public final MaterialButton btnSetting;
        public final MaterialButton btnShare;
        public final ConstraintLayout layout;
        public final AppCompatImageView iconClassType;

        public ClassViewHolder(@NonNull View itemView) {
            super(itemView);
            tvRoomName = itemView.findViewById(R.id.tv_room_name_item_class);
            tvRoomLimit = itemView.findViewById(R.id.tv_room_limit_item_class);
            btnEnterRoom = itemView.findViewById(R.id.btn_enter_room_item_class);
            btnSetting = itemView.findViewById(R.id.btn_setting_item_class);
            btnShare = itemView.findViewById(R.id.btn_share_item_class);
            layout = itemView.findViewById(R.id.lay_item_class);
            iconClassType = itemView.findViewById(R.id.icon_class_type_item_class);
        }
    }
}
