/*
 * Shows a list of image strings as a grid, one gallery_grid_item cell per string, and hands each
 * string with its cell's ImageView to PostHelper.loadImage. Cells are recycled through a
 * ViewHolder stored as the view's tag.
 */
package com.garnolio.main.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.garnolio.main.R;
import com.garnolio.main.helpers.PostHelper;

import java.util.List;

public class GalleryAdapter extends ArrayAdapter<Object>
{

    private final LayoutInflater inflater;
    private List<String> items;
    Context context;

    public GalleryAdapter(Context context,List<String> items)
    {
        // The base ArrayAdapter is given no items; getCount and getItem read the items list
        // instead, so that list must be set and non-null before the grid asks for rows.
        super(context, R.layout.gallery_grid_item);
        inflater = LayoutInflater.from(context);
        this.context=context;
        this.items=items;
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int p1)
    {
        return items.get(p1);
    }

    @Override
    public long getItemId(int p1)
    {
        return p1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        View v;
        // A null convertView means there is no cell to reuse, so one is inflated and its ImageView
        // lookup is cached in a new holder.
        if (convertView == null)
        {
            holder = new ViewHolder();
            v = inflater.inflate(R.layout.gallery_grid_item, parent, false);
            holder.image = v.findViewById(R.id.itemPic);
            v.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
            v = convertView;
        }
        try {
            // Strings of length 0 or 1 are not loaded, and any exception from loading is printed
            // while the cell is still returned.
            if (items.get(position).length() > 1) {
               PostHelper.loadImage(context,holder.image,items.get(position));
            } } catch (Exception e) { e.printStackTrace(); }


        return v;
    }

    static class ViewHolder
    {
        ImageView image;

    }

}
