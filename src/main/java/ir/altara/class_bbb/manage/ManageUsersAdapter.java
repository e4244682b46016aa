/*
 * Shows a list of user rows, each with an avatar, a name line, a mobile number and a moderator
 * badge, and passes edit and delete taps to a listener by row position. The caller supplies rows
 * through setManageUserModelList and removes them with clearList. Both calls redraw every row. A
 * null list shows no rows, so nothing is drawn until a list is set. Tapping a row and tapping its
 * edit button report the same event.
 */
package ir.altara.class_bbb.manage;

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
import com.mikhaellopez.circularimageview.CircularImageView;

import ir.altara.R;

import java.util.List;

public class ManageUsersAdapter extends RecyclerView.Adapter<ManageUsersAdapter.ManageUsersViewHolder> {

    public final Context mContext;
    /**
     * The adapter keeps the caller's list itself, so any change made to it later from outside
     * needs a notify call or a new set call before it shows.
     */
    public List<ManageUserModel> mManageUserModelList = null;

    public ManageUsersAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public List<ManageUserModel> getManageUserModelList() {
        return mManageUserModelList;
    }

    /**
     * With no diff of old and new rows, the whole data set is flagged changed, and every visible
     * row rebinds and gets fresh click positions.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setManageUserModelList(List<ManageUserModel> mManageUserModelList) {
        this.mManageUserModelList = mManageUserModelList;
        notifyDataSetChanged();
    }

    /**
     * Optional. While it is null, every tap is ignored.
     */
    public OnClassUserShortcutClickListener mListener;

    public void setListener(OnClassUserShortcutClickListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public ManageUsersViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_class_users, parent, false);
        return new ManageUsersViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ManageUsersViewHolder holder, int position) {
        // Rows are bound only for positions below getItemCount, so the list is non-null here.
        final ManageUserModel manageUserModel = mManageUserModelList.get(position);
        // A null or whitespace-only profile falls back to the bundled drawable. Any other string
        // goes to Glide as given. Every branch loads something, so a recycled holder never keeps
        // the previous user's image.
        if (manageUserModel.getProfile() == null) {
            Glide.with(mContext).load(R.drawable.user_tiny).into(holder.imgProfile);
        } else {
            if (manageUserModel.getProfile().trim().isEmpty()) {
                Glide.with(mContext).load(R.drawable.user_tiny).into(holder.imgProfile);
            } else {
                Glide.with(mContext).load(manageUserModel.getProfile()).into(holder.imgProfile);
            }
        }

        // getIsRegistered and getRole are compared with equals on the returned value, so both must
        // be non-null. Only the exact string "true" shows the name; any other value shows a fixed
        // placeholder label.
        if (manageUserModel.getIsRegistered().equals("true")) {
            holder.tvName.setText(manageUserModel.getName());
        } else {
            holder.tvName.setText("ثبت نام نکرده");
        }

        // This runs after the name is set, so the suffix is added to whichever text the branch
        // above chose. The badge visibility is set in both branches because holders are reused
        // between rows.
        if (manageUserModel.getRole().equals("moderator")) {
            holder.iconVerified.setVisibility(View.VISIBLE);
            holder.tvName.append(" - ارائه دهنده");
        } else {
            holder.iconVerified.setVisibility(View.GONE);
        }

        holder.tvMobile.setText(manageUserModel.getMobile());

        // Each lambda keeps the position from this bind. The setter and clearList rebind every
        // row, which refreshes it.
        holder.clRoot.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onEditClicked(position);
            }
        });
        holder.btnEdit.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onEditClicked(position);
            }
        });
        holder.btnDelete.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onDeleteClicked(position);
            }
        });


    }

    @Override
    public int getItemCount() {
        // Null means no list has been set, or clearList has run.
        if (mManageUserModelList == null) {
            return 0;
        } else {
            return mManageUserModelList.size();
        }
    }

    /**
     * Drops the adapter's reference instead of emptying the list, so the list the caller passed in
     * keeps its items.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void clearList() {
        mManageUserModelList = null;
        notifyDataSetChanged();
    }

    /**
     * Looks up the child views once per inflated row, so binding does no view searches.
     */
    public class ManageUsersViewHolder extends RecyclerView.ViewHolder {

        public final ConstraintLayout clRoot;
        public final MaterialTextView tvMobile;
        public final MaterialTextView tvName;
        public final CircularImageView imgProfile;
        public final AppCompatImageView iconVerified;
        public final MaterialButton btnEdit;
        public final MaterialButton btnDelete;

        public ManageUsersViewHolder(@NonNull View itemView) {
            super(itemView);
            clRoot = itemView.findViewById(R.id.cl_root);
            btnEdit = itemView.findViewById(R.id.btn_edit_class_user);
            btnDelete = itemView.findViewById(R.id.btn_delete_item_class_users);
            tvMobile = itemView.findViewById(R.id.tv_room_name_item_class);
            tvName = itemView.findViewById(R.id.tv_user_name_item_class_users);
            imgProfile = itemView.findViewById(R.id.img_profile_class_user_item_class_users);
            iconVerified = itemView.findViewById(R.id.icon_modifier);
        }
    }

    /**
     * Receives adapter positions, which index into the list from getManageUserModelList.
     */
    public interface OnClassUserShortcutClickListener {
        void onEditClicked(int position);

        void onDeleteClicked(int position);
    }
}
