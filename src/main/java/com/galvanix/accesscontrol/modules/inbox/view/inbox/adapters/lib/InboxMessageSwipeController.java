/*
 * Handles left-swipe-to-dismiss for inbox message rows in a RecyclerView through ItemTouchHelper.
 * While a row is being swiped, onChildDraw fades and slides the row, then paints a colored
 * background, thin dividers along its top and bottom edges and a trash icon in the area the row
 * uncovers. The 30% swipe threshold decides when a release dismisses the row, and also when the
 * background and icon switch from neutral to red. A completed swipe passes the row's adapter
 * position to the adapter's onItemDismiss. The drawables are built once in the constructor and
 * reused on every frame.
 */
package com.galvanix.accesscontrol.modules.inbox.view.inbox.adapters.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.modules.inbox.InboxModule;
import com.galvanix.accesscontrol.modules.inbox.view.inbox.adapters.InboxMessageAdapter;

public class InboxMessageSwipeController extends ItemTouchHelper.SimpleCallback {


    private static final String TAG = "InboxSwipeController";

    /**
     * Scratch rectangle shared by the draw helpers; each helper refills it with
     * getDecoratedBoundsWithMargins before reading it, so no rectangle is allocated per frame.
     */
    private final Rect tempRect = new Rect();

    private InboxMessageAdapter mAdapter;

    private Drawable trashDrawable;
    private Drawable dividerDrawable;
    private Drawable backgroundDrawable;
    /**
     * Icon tints: tint is used at or below the swipe threshold and red once the swipe passes it.
     */
    private int tint;
    private int red;

    private Drawable bannerDrawable;

    /**
     * Extra divider height in pixels, added to the divider drawable's intrinsic height.
     */
    private int thickness = 2;
    private int color;

    public InboxMessageSwipeController(Context context, InboxMessageAdapter adapter) {
        // Enables no drag directions and only leftward swipes.
        super(0, ItemTouchHelper.LEFT);
        mAdapter = adapter;

        dividerDrawable = new ShapeDrawable();
        backgroundDrawable = new ColorDrawable(ContextCompat.getColor(context, R.color.colorBorder));
        bannerDrawable = new ColorDrawable(ContextCompat.getColor(context, R.color.colorLightRed));

        trashDrawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_delete_red_48, null);
        tint = context.getResources().getColor(R.color.colorPrimaryText);
        red = context.getResources().getColor(R.color.colorDarkRed);

        thickness = 2;

        // Must run after dividerDrawable is created, because it wraps and tints that drawable.
        setDividerColor(context.getResources().getColor(R.color.colorDarkGrey));
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Reordering rows by drag is not supported.
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        if(viewHolder == null) return ;

        // NO_POSITION is returned while a row is being removed or rebound; dismissing then would
        // target no valid index.
        if(viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            InboxModule.debug(TAG, "[onSwiped]: " + viewHolder.getAdapterPosition());
            mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
        }
    }

    @Override
    public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
        // ItemTouchHelper treats a release past 30% of the row width as a completed swipe. The
        // draw helpers reuse this value to switch colors, so changing it moves both behaviors
        // together.
        return 0.3f;
    }

    /**
     * Draws one divider strip at the bottom and one at the top of the row's decorated bounds. When
     * the parent clips to padding, the strips are clipped to that padding. Their alpha grows with
     * the swipe: at half the row width it is 0.5 × 255 = 127.
     */
    private void drawForVerticalOrientation(Canvas canvas, RecyclerView parent, RecyclerView.ViewHolder viewHolder, float differenceX, float differenceY) {

        canvas.save();

        int left;
        int right;

        if (parent.getClipToPadding()) {
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
            canvas.clipRect(left, parent.getPaddingTop(), right,
                    parent.getHeight() - parent.getPaddingBottom());
        } else {
            left = 0;
            right = parent.getWidth();
        }
        float width = viewHolder.itemView.getWidth();
        float swipePercentage = Math.abs(differenceX) / width;

        final boolean isRtl = ViewCompat.getLayoutDirection(parent) == ViewCompat.LAYOUT_DIRECTION_RTL;

        View itemView = viewHolder.itemView;

        parent.getDecoratedBoundsWithMargins(itemView, tempRect);

        // Adds translationY so the bottom strip follows a row that is also moving vertically; the
        // strip ends at this line and extends upward.
        final int topVal = tempRect.bottom + Math.round(itemView.getTranslationY());
        final int bottomVal = topVal - dividerDrawable.getIntrinsicHeight() - thickness;

        int alpha = (int) (swipePercentage * 255);

        dividerDrawable.setBounds(left, bottomVal, right, topVal);
        dividerDrawable.setAlpha(alpha);



        dividerDrawable.draw(canvas);

        final int topValue = tempRect.top;
        final int bottomValue = topValue + dividerDrawable.getIntrinsicHeight() + thickness;

        dividerDrawable.setBounds(left, topValue, right, bottomValue);
        dividerDrawable.setAlpha(alpha);
        dividerDrawable.draw(canvas);

        // Restores the clip set above so later drawing is not confined to it.
        canvas.restore();
    }

    /**
     * Positions the trash icon in the area uncovered to the right of the row and tints it by swipe
     * progress.
     */
    private void drawIcon(Canvas c, RecyclerView parent, RecyclerView.ViewHolder viewHolder, float differenceX, float differenceY) {

        c.save();

        View itemView = viewHolder.itemView;

        parent.getDecoratedBoundsWithMargins(itemView, tempRect);

        final int bottom = tempRect.bottom - trashDrawable.getIntrinsicHeight() / 2 + 10;
        final int top = bottom - trashDrawable.getIntrinsicHeight();
        // Evaluates to -differenceX / 2. For differenceX = -200, pad is 100, so left is the row's
        // right edge minus 100, the middle of the uncovered area.
        final int pad = (itemView.getRight() - (itemView.getRight() + (int) differenceX)) / 2;
        final int left = itemView.getRight() + pad + (int) differenceX;
        final int right = itemView.getRight() + pad + (int) differenceX + trashDrawable.getIntrinsicWidth();

        // The icon bounds are updated only for leftward swipes.
        if (differenceX < 0) {
            trashDrawable.setBounds(left, top, right, bottom);
        }

        float width = itemView.getWidth();
        float percentage = Math.abs(differenceX) / width;

        // On a 1000-pixel row, differenceX = -250 gives 0.25 and keeps the neutral tint; -400
        // gives 0.4 and turns the icon red.
        if(getSwipeThreshold(viewHolder) >= percentage) {
            trashDrawable.setTint(this.tint);
        } else {
            trashDrawable.setTint(this.red);
        }
        trashDrawable.draw(c);
        c.restore();
    }


    /**
     * Fills the area uncovered by the sliding row, from the row's right edge back by the swipe
     * distance.
     */
    private void drawSwipeContainer(Canvas canvas, RecyclerView parent, RecyclerView.ViewHolder viewHolder, float differenceX, float differenceY) {
        View itemView = viewHolder.itemView;

        final int verticalMiddle = (itemView.getBottom() - itemView.getTop()) / 2;
        final int verticalMiddleIcon = trashDrawable.getIntrinsicHeight() / 2;
        final int pad = (itemView.getRight() - (itemView.getRight() + (int) differenceX)) / 2;

        if (differenceX < 0) {
            // Show swipe background
            bannerDrawable.setBounds(itemView.getRight() + (int) differenceX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
            backgroundDrawable.setBounds(itemView.getRight() + (int) differenceX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
        } else {
            // Hide swipe background
            bannerDrawable.setBounds(0, 0, 0, 0);
            backgroundDrawable.setBounds(0, 0, 0, 0);
        }

        float width = itemView.getWidth();
        float percentage = Math.abs(differenceX) / width;

        InboxModule.debug(TAG, "Swipe: " + Math.abs(percentage));

        // Shows the neutral background up to the threshold and the light red banner beyond it,
        // matching the icon's tint switch.
        if(getSwipeThreshold(viewHolder) >= percentage) {
            backgroundDrawable.draw(canvas);
        } else {
            bannerDrawable.draw(canvas);
        }
    }

    public void setDividerColor(int color) {
        this.color = color;
        // The wrapped drawable replaces the field so the tint applies to later draws.
        dividerDrawable = DrawableCompat.wrap(dividerDrawable);
        DrawableCompat.setTint(dividerDrawable, color);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float differenceX, float differenceY, int actionState, boolean isCurrentlyActive) {
        // Rows with no adapter position, such as rows being removed or rebound, are skipped
        // entirely, including the default drawing.
        if(viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {

            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                View itemView = viewHolder.itemView;
                float width = itemView.getWidth();
                // Fades the row as it slides: differenceX = -250 on a 1000-pixel row gives alpha
                // 0.75.
                float alpha = 1.0f - Math.abs(differenceX) / width;
                itemView.setAlpha(alpha);
                itemView.setTranslationX(differenceX);

                // Order matters: the background is drawn first, then the dividers, then the icon,
                // so each later layer paints over the earlier ones.
                drawSwipeContainer(c, recyclerView, viewHolder, differenceX, differenceY);
                drawForVerticalOrientation(c, recyclerView, viewHolder, differenceX, differenceY);
                drawIcon(c, recyclerView, viewHolder, differenceX, differenceY);
            } else {
                // States other than swiping fall back to ItemTouchHelper's default drawing.
                super.onChildDraw(c, recyclerView, viewHolder, differenceX, differenceY, actionState, isCurrentlyActive);
            }
        }
    }


}
