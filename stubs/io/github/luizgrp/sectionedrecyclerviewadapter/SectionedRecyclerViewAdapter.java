// Stand-in for the SectionedRecyclerViewAdapter library (io.github.luizgrp.sectionedrecyclerviewadapter):
// a RecyclerView adapter that lays its Sections out one after another (header row, then item rows, per
// section), inflates each row from the section's layout ids and lets the section make and bind the
// ViewHolder. getSectionItemViewType(position) is VIEW_TYPE_HEADER (0) for a header row and
// VIEW_TYPE_ITEM_LOADED (2) for an item row. Written from the app's calls; not the library's code.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Every section counts as visible and gives only header and item rows. The library also lays out
 * footer, loading, failed and empty rows and skips hidden sections. It also offers lookups by tag
 * and per-section position and notify helpers, none of which exist here, so callers can only add
 * or clear sections.
 */
public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_ITEM_LOADED = 2;
    /** Each section owns this many consecutive view types, starting at its base. */
    private static final int VIEW_TYPE_QTY = 6;

    private final Map<String, Section> sections = new LinkedHashMap<>();
    private final Map<String, Integer> sectionViewTypeBase = new LinkedHashMap<>();
    private int nextViewTypeBase = 0;

    /** Adds section at the end and returns the key made for it. */
    public String addSection(Section section) {
        String tag = UUID.randomUUID().toString();
        sections.put(tag, section);
        sectionViewTypeBase.put(tag, nextViewTypeBase);
        nextViewTypeBase += VIEW_TYPE_QTY;
        return tag;
    }

    public void removeAllSections() {
        sections.clear();
        sectionViewTypeBase.clear();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Section section : sections.values()) {
            count += section.getSectionItemsTotal();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int start = 0;
        for (Map.Entry<String, Section> entry : sections.entrySet()) {
            Section section = entry.getValue();
            int total = section.getSectionItemsTotal();
            if (position < start + total) {
                int base = sectionViewTypeBase.get(entry.getKey());
                boolean header = section.hasHeader() && position == start;
                return base + (header ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM_LOADED);
            }
            start += total;
        }
        throw new IndexOutOfBoundsException("Invalid position " + position);
    }

    /** The row kind at position: VIEW_TYPE_HEADER or VIEW_TYPE_ITEM_LOADED. */
    public int getSectionItemViewType(int position) {
        return getItemViewType(position) % VIEW_TYPE_QTY;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        for (Map.Entry<String, Integer> entry : sectionViewTypeBase.entrySet()) {
            int base = entry.getValue();
            if (viewType >= base && viewType < base + VIEW_TYPE_QTY) {
                Section section = sections.get(entry.getKey());
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                if (viewType - base == VIEW_TYPE_HEADER) {
                    View view = inflater.inflate(section.getHeaderResourceId(), parent, false);
                    return section.getHeaderViewHolder(view);
                }
                View view = inflater.inflate(section.getItemResourceId(), parent, false);
                return section.getItemViewHolder(view);
            }
        }
        throw new IllegalArgumentException("Invalid viewType " + viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int start = 0;
        for (Section section : sections.values()) {
            int total = section.getSectionItemsTotal();
            if (position < start + total) {
                int inSection = position - start;
                if (section.hasHeader()) {
                    if (inSection == 0) {
                        section.onBindHeaderViewHolder(holder);
                        return;
                    }
                    inSection--;
                }
                section.onBindItemViewHolder(holder, inSection);
                return;
            }
            start += total;
        }
        throw new IndexOutOfBoundsException("Invalid position " + position);
    }
}
