// Stand-in for the SectionedRecyclerViewAdapter library (io.github.luizgrp.sectionedrecyclerviewadapter):
// one section of the list: an optional header row followed by getContentItemsTotal() item rows, each
// inflated from the layouts in its SectionParameters. Written from the app's calls; not the library's code.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Only a header row and loaded item rows exist here. The library's Section also has footer rows,
 * loading, failed and empty states, and a visible flag.
 */
public abstract class Section {

    private final Integer headerResourceId;
    private final int itemResourceId;

    public Section(SectionParameters sectionParameters) {
        headerResourceId = sectionParameters.headerResourceId;
        itemResourceId = sectionParameters.itemResourceId;
    }

    final boolean hasHeader() {
        return headerResourceId != null;
    }

    final Integer getHeaderResourceId() {
        return headerResourceId;
    }

    final int getItemResourceId() {
        return itemResourceId;
    }

    /** Rows this section takes in the list: the header (if any) plus the content items. */
    final int getSectionItemsTotal() {
        return getContentItemsTotal() + (hasHeader() ? 1 : 0);
    }

    public abstract int getContentItemsTotal();

    /** Sections with a header layout must override this. */
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        throw new UnsupportedOperationException("A section with a header layout must override getHeaderViewHolder");
    }

    public abstract RecyclerView.ViewHolder getItemViewHolder(View view);

    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
    }

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);
}
