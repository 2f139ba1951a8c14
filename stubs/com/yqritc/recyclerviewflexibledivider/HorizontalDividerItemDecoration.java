// Stands in for recyclerview-flexibledivider (com.yqritc.recyclerviewflexibledivider): no registry
// serves a build of it for the support libraries. Draws a line of the given colour and size under
// every item but the last, inset by the left and right margins, and makes room for it.
package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class HorizontalDividerItemDecoration extends FlexibleDividerDecoration {

    private final Paint paint = new Paint();
    private final int size;
    private final int marginLeft;
    private final int marginRight;
    private final VisibilityProvider visibilityProvider;

    /**
     * With no colour or size set, the divider here is transparent and zero pixels high. The
     * library instead falls back to the theme's list divider drawable.
     */
    private HorizontalDividerItemDecoration(Builder builder) {
        paint.setColor(builder.color);
        size = builder.size;
        marginLeft = builder.marginLeft;
        marginRight = builder.marginRight;
        visibilityProvider = builder.visibilityProvider;
    }

    private boolean hasDivider(int position, RecyclerView parent) {
        if (position == RecyclerView.NO_POSITION || parent.getAdapter() == null
                || position >= parent.getAdapter().getItemCount() - 1) {
            return false;
        }
        return visibilityProvider == null || !visibilityProvider.shouldHideDivider(position, parent);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, hasDivider(parent.getChildAdapterPosition(view), parent) ? size : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(parent.getChildAdapterPosition(child), parent)) {
                continue;
            }
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            float top = child.getBottom() + lp.bottomMargin + child.getTranslationY();
            c.drawRect(child.getLeft() + marginLeft, top, child.getRight() - marginRight, top + size, paint);
        }
    }

    public static class Builder {
        private final Context context;
        private int color;
        private int size;
        private int marginLeft;
        private int marginRight;
        private VisibilityProvider visibilityProvider;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder colorResId(@ColorRes int colorId) {
            color = ContextCompat.getColor(context, colorId);
            return this;
        }

        /** Divider height in pixels. */
        public Builder size(int size) {
            this.size = size;
            return this;
        }

        public Builder sizeResId(@DimenRes int sizeId) {
            return size(context.getResources().getDimensionPixelSize(sizeId));
        }

        public Builder marginResId(@DimenRes int leftId, @DimenRes int rightId) {
            marginLeft = context.getResources().getDimensionPixelSize(leftId);
            marginRight = context.getResources().getDimensionPixelSize(rightId);
            return this;
        }

        public Builder visibilityProvider(VisibilityProvider provider) {
            visibilityProvider = provider;
            return this;
        }

        public HorizontalDividerItemDecoration build() {
            return new HorizontalDividerItemDecoration(this);
        }
    }
}
