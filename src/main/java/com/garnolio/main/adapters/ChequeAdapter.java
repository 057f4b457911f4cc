/*
 * Shows cheques as rows of bank name, date and value, read by index from three parallel lists,
 * with rows recycled through a holder kept in the view tag.
 */
package com.garnolio.main.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnolio.main.R;

import java.util.List;

/**
 * Adapter is to set up data of Cheques screen
 */
public class ChequeAdapter extends BaseAdapter {

  Context context;
  private List<String> bankNames;
  private List<String> dates;
  private List<String> values;
  private LayoutInflater inflater;

  /**
   * Constructor
   *
   * @param context is activity context
   * @param dates   is list of cheque dates.
   * @param banks   is list of bank names.
   * @param values  is list of cheque values.
   */
  public ChequeAdapter(Context context, List<String> banks, List<String> dates, List<String> values) {
    this.context = context;
    this.bankNames = banks;
    this.dates = dates;
    this.values = values;
    inflater = LayoutInflater.from(context);
  }

  /**
   * Empties the caller's lists in place, as the adapter keeps the references passed to the
   * constructor.
   */
  public void clear() {
    bankNames.clear();
    dates.clear();
    values.clear();
  }

  @Override
  public int getCount() {
    // The values list sets the row count, so bankNames and dates need an entry at each of its
    // indexes.
    return values.size();
  }

  @Override
  public Object getItem(int position) {
    return values.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View view, ViewGroup parent) {
    ChequeViewHolder holder;
    if (view == null) {
      view = inflater.inflate(R.layout.cheques_item, parent, false);
      holder = new ChequeViewHolder(view);
      view.setTag(holder);
    } else {
      holder = (ChequeViewHolder) view.getTag();
    }
    // An index missing from bankNames or dates throws here. The exception is printed, and a
    // recycled row keeps its old text in the fields not yet set.
    try {
      holder.bankText.setText(bankNames.get(position));
      holder.dateText.setText(dates.get(position));
      holder.valueText.setText(values.get(position));
    } catch (Exception e) {
      e.printStackTrace();
    }

    return view;
  }


  /**
   * Caches the three TextViews of a row so they are looked up only once, at inflation.
   */
  private class ChequeViewHolder {

    TextView dateText;
    TextView bankText;
    TextView valueText;

    ChequeViewHolder(View view) {
      bankText = view.findViewById(R.id.bank);
      dateText = view.findViewById(R.id.cheque_date);
      valueText = view.findViewById(R.id.cheque_value);
    }
  }

}
