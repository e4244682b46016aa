// Stand-in for the ShimmerRecyclerView library (com.todkars.shimmer), which no registry here
// serves. It has only the members the app calls: a plain RecyclerView whose showShimmer and
// hideShimmer just record the state; items show normally.
package com.todkars.shimmer;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class ShimmerRecyclerView extends RecyclerView {
    private boolean shimmerShowing;

    public ShimmerRecyclerView(Context context) {
        super(context);
    }

    public ShimmerRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showShimmer() {
        shimmerShowing = true;
    }

    public void hideShimmer() {
        shimmerShowing = false;
    }
}
