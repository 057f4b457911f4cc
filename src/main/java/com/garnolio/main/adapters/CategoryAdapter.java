/*
 * Shows category titles, each with an optional icon loaded from a URL, an offers marker and a
 * "new" marker. titles, iconUrls and extras are parallel lists indexed by row position, and titles
 * alone sets the row count. The offers marker comes from matching the title against the category
 * of each deal item. The "new" marker comes from membership in newCategories.
 */
package com.garnolio.main.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.garnolio.main.R;
import com.garnolio.main.helpers.PostHelper;
import com.garnolio.main.model.DealItem;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends ArrayAdapter<Object> {
	Context context;
	private List<String>  titles;
	private List<String>  iconUrls;
	private List<String>  extras;
	private List<String> newCategories = new ArrayList<>();
	private ArrayList<DealItem> categories = new ArrayList<>();
	private boolean highlightFirst = false;
	int layoutId;

	private final LayoutInflater inflater;

	public CategoryAdapter(Context context,int resourceId, List<String> titles, List<String> icons, List<String> extras, boolean highlightFirst ) {
		super(context, resourceId);
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.titles = titles;
		this.iconUrls = icons;
		this.extras = extras;
		this.highlightFirst = highlightFirst;
        this.layoutId = resourceId;
	}

	/**
	 * Empties in place the three lists given to the constructor, which are held by reference. It
	 * neither calls the superclass clear nor notifies observers.
	 */
	@Override
	public void clear() {
		titles.clear();
		iconUrls.clear();
		extras.clear();
	}

	@Override
	public int getCount() {
		return titles.size();
	}

	@Override
	public Object getItem(int position) {
		return titles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final CategoryViewHolder categoryViewHolder;
		View view = convertView;
		if (view==null){
			categoryViewHolder = new CategoryViewHolder();
			view = inflater.inflate(layoutId, parent, false);
			CardView cardView = (CardView) view.findViewById(R.id.all_content);

			categoryViewHolder.title = (TextView) view.findViewById(R.id.title);
			categoryViewHolder.infoIcon = (ImageView) view.findViewById(R.id.infoView);
            categoryViewHolder.offersIcon = (ImageView) view.findViewById(R.id.offers);
			categoryViewHolder.newIcon = (ImageView) view.findViewById(R.id.newItems);

			view.setTag(categoryViewHolder);
		}
		else {
			categoryViewHolder = (CategoryViewHolder) view.getTag();
		}
		// When highlightFirst is set, row 0 skips this step and keeps whatever text color its view
		// already has.
		if (!highlightFirst || position != 0) {
			categoryViewHolder.title.setTextColor(ContextCompat.getColor(context, R.color.gridView_item_text));
		}
		// Any failure while binding, such as iconUrls being shorter than titles, is printed, and
		// the view is returned only partly bound.
		try {
			categoryViewHolder.title.setText(titles.get(position));

			categoryViewHolder.infoIcon.setVisibility(View.INVISIBLE);
			// A URL of length 0 or 1 counts as no icon, so the icon stays invisible; for example,
			// "" or "x" shows nothing.
			if (iconUrls.get(position).length() > 1) {
                categoryViewHolder.infoIcon.setVisibility(View.VISIBLE);
			    PostHelper.loadImage(context , categoryViewHolder.infoIcon , iconUrls.get(position));
			}
			String title =titles.get(position);
			// The first deal whose category equals the title shows the marker and ends the loop.
			// If the deal list is empty, the loop never runs and the marker keeps its previous
			// visibility.
			for (DealItem item : categories) {
			    if (item.category.equals(title)) {
			        categoryViewHolder.offersIcon.setVisibility(View.VISIBLE);
                    break;
                } else {
                    categoryViewHolder.offersIcon.setVisibility(View.GONE);
                }
            }

            // An exact string match against newCategories decides the marker; it is set to GONE
            // otherwise, so recycled rows do not carry it over.
            if (newCategories.contains(title)) {
                categoryViewHolder.newIcon.setVisibility(View.VISIBLE);
            } else {
                categoryViewHolder.newIcon.setVisibility(View.GONE);
            }
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return view;
	}

	static class CategoryViewHolder {
		TextView title;
        ImageView infoIcon;
        ImageView offersIcon;
        ImageView newIcon;
	}
}
