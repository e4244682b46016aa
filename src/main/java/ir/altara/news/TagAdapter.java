/*
 * Shows TagModel entries as Material chips in a RecyclerView, and after a chip click at most one
 * tag is selected. setTagModelList shares the caller's list by reference, so selection flags are
 * written into the caller's TagModel objects. Each click clears every flag, applies the clicked
 * chip's checked state and passes the whole list to the TagClickListener.
 */
package ir.altara.news;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;

import ir.altara.R;

import java.util.List;

public class TagAdapter extends RecyclerView.Adapter<TagAdapter.TagViewHolder> {

    /**
     * Null until setTagModelList is called and again after clearList; getItemCount reports zero
     * rows then.
     */
    public List<TagModel> mTagModelList;
    public final TagClickListener mListener;
    public final Context mContext;

    public TagAdapter(Context context, TagClickListener listener) {
        mContext = context;
        mListener = listener;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setTagModelList(List<TagModel> tagModelList) {
        mTagModelList = tagModelList;
        notifyDataSetChanged();
    }

    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_tag, parent, false);
        return new TagViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TagViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        if (mTagModelList == null) {
            return 0;
        }
        return mTagModelList.size();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void clearList() {
        // Setting null rather than an empty list still shows nothing, because getItemCount returns
        // 0 and bind is never reached.
        mTagModelList = null;
        notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void removeAllChecks() {
        if (mTagModelList == null) return;

        for (int i = 0; i < mTagModelList.size(); i++) {
            TagModel categoryModel = mTagModelList.get(i);
            categoryModel.setSelected(false);
            mTagModelList.set(i, categoryModel);
        }
        notifyDataSetChanged();
    }


    public interface TagClickListener {
        void onTagClicked(List<TagModel> categoryModelList);
    }


    /**
     * Declared non-static so bind can reach the adapter's list, removeAllChecks and mListener.
     */
    public class TagViewHolder extends RecyclerView.ViewHolder {
        public final Chip mChip;

        public TagViewHolder(View itemView) {
            super(itemView);
            mChip = itemView.findViewById(R.id.filter_chip);
        }

        @SuppressLint ( "SetTextI18n" )
        public void bind(final int position) {
            final TagModel tagModel = mTagModelList.get(position);
            mChip.setText(tagModel.getText());
            // Clearing all flags first leaves only the clicked tag able to end up selected.
            // Clicking a chip that is already checked unchecks it, so the listener then gets a
            // list with nothing selected.
            mChip.setOnClickListener(v -> {
                removeAllChecks();
                tagModel.setSelected(mChip.isChecked());
                mTagModelList.set(position, tagModel);
                mListener.onTagClicked(mTagModelList);
            });
            // Runs after the listener is attached; setChecked does not fire the click listener, so
            // a rebind restores the chip from the model without triggering a selection.
            mChip.setChecked(tagModel.isSelected());
        }
    }
}
