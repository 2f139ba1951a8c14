// Stands in for recyclerview-flexibledivider (com.yqritc.recyclerviewflexibledivider): no registry
// serves a build of it for the support libraries. Base of the divider decorations.
package com.yqritc.recyclerviewflexibledivider;

import android.support.v7.widget.RecyclerView;

public abstract class FlexibleDividerDecoration extends RecyclerView.ItemDecoration {

    /** Decides, per adapter position, whether the divider after that item is left out. */
    public interface VisibilityProvider {
        boolean shouldHideDivider(int position, RecyclerView parent);
    }
}
