/*
 * Adds horizontal gaps around RecyclerView items through getItemOffsets: each item gets space
 * pixels on its right, while the first item gets a doubled left gap and the last a doubled right
 * gap.
 */
package com.galvanix.accesscontrol.modules.inbox.view.inbox.adapters.lib;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class HorizontalSpaceItemDecorator extends RecyclerView.ItemDecoration {

    private final int space;

    public HorizontalSpaceItemDecorator(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // With space 8 the first item gets left 16 and right 8; a lone item also matches this
        // branch, so its right edge is not doubled.
        if(parent.getChildAdapterPosition(view) == 0)  {
            outRect.left = space * 2;
            outRect.right = space;
        } else if(parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
            outRect.right = space * 2;

        } else {
            outRect.right = space;
        }
    }
}
