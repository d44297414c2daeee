/*
 * Draws a swipe-to-delete effect on RecyclerView rows. Rows may only be swiped left, and the
 * uncovered area is painted with a red strip and a delete icon; that area is erased when the swipe
 * ends at rest. Reordering is disabled, and the action after a completed swipe is left to
 * subclasses, which must implement onSwiped. The background, icon and clearing paint are created
 * once and reused on every frame.
 */
package ru.dalnedor.otf.core.listener;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import ru.dalnedor.otf.R;

public abstract class SwipeToDeleteCallback extends ItemTouchHelper.Callback {

    Context mContext;
    private ColorDrawable mBackground;
    private int intrinsicWidth;
    private int intrinsicHeight;
    private Drawable deleteDrawable;
    /**
     * Uses the CLEAR transfer mode, so drawing with it makes pixels transparent instead of
     * coloring them.
     */
    private Paint mClearPaint;

    public SwipeToDeleteCallback(Context context) {
        mContext = context;
        mBackground = new ColorDrawable();
        mClearPaint = new Paint();
        mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // The drawable must resolve, because its intrinsic size is read on the next lines.
        deleteDrawable = ContextCompat.getDrawable(mContext, R.drawable.ic_delete);
        intrinsicWidth = deleteDrawable.getIntrinsicWidth();
        intrinsicHeight = deleteDrawable.getIntrinsicHeight();
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Rows of view type 1 get no flags, so they can be neither dragged nor swiped. Other rows
        // can be swiped left only.
        if (viewHolder.getItemViewType() == 1) {
            return 0;
        } else {
            return makeMovementFlags(0, ItemTouchHelper.LEFT);
        }
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

        View itemView = viewHolder.itemView;
        int itemHeight = itemView.getHeight();

        // A zero offset with no finger down means the row has settled back after release.
        boolean isCanceled = dX == 0 && !isCurrentlyActive;

        if (isCanceled) {
            clearCanvas(c, itemView.getRight() + dX, (float) itemView.getTop(), (float) itemView.getRight(), (float) itemView.getBottom());
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            return;
        }

        mBackground.setColor(Color.RED);
        // dX is negative for a left swipe, so the strip spans from the right edge minus the swiped
        // distance up to the right edge.
        mBackground.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
        mBackground.draw(c);

        // Example: with a 100 px row and a 24 px icon, the top offset is 38 and the margin is 19,
        // so the icon spans from right−43 to right−19.
        int deleteIconTop = itemView.getTop() + (itemHeight - intrinsicHeight) / 2;
        int deleteIconMargin = (itemHeight - intrinsicHeight) / 4;
        int deleteIconLeft = itemView.getRight() - deleteIconMargin - intrinsicWidth;
        int deleteIconRight = itemView.getRight() - deleteIconMargin;
        int deleteIconBottom = deleteIconTop + intrinsicHeight;

        deleteDrawable.setBounds(deleteIconLeft, deleteIconTop, deleteIconRight, deleteIconBottom);
        deleteDrawable.draw(c);

        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public float getSwipeThreshold(@NonNull RecyclerView.ViewHolder viewHolder) {
        // A row must travel 60% of its width before a release counts as a swipe.
        return 0.6f;
    }

    private void clearCanvas(Canvas c, Float left, Float top, Float right, Float bottom) {
        c.drawRect(left, top, right, bottom, mClearPaint);
    }

}
