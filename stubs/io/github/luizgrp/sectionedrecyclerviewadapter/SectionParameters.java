// Stand-in for the SectionedRecyclerViewAdapter library (io.github.luizgrp.sectionedrecyclerviewadapter):
// the layout resources of a Section (an optional header layout and the item layout).
package io.github.luizgrp.sectionedrecyclerviewadapter;

/**
 * Only header and item layouts are held here. The library's builder also takes footer, loading,
 * failed and empty layouts.
 */
public final class SectionParameters {

    final Integer headerResourceId;
    final Integer itemResourceId;

    private SectionParameters(Builder builder) {
        headerResourceId = builder.headerResourceId;
        itemResourceId = builder.itemResourceId;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private Integer headerResourceId;
        private Integer itemResourceId;

        private Builder() {
        }

        public Builder headerResourceId(int headerResourceId) {
            this.headerResourceId = headerResourceId;
            return this;
        }

        public Builder itemResourceId(int itemResourceId) {
            this.itemResourceId = itemResourceId;
            return this;
        }

        public SectionParameters build() {
            if (itemResourceId == null) {
                throw new IllegalStateException("itemResourceId is required");
            }
            return new SectionParameters(this);
        }
    }
}
