/*
 * Backs a shop's product list as an ArrayAdapter with search, per-row quantity steppers, a product
 * detail dialog and checkout. setProducts fills allProducts, the full set, and visibleProducts,
 * the rows getView draws; the filter replaces visibleProducts with matches or with allProducts
 * itself. Quantity changes from a row or the dialog go through CartHelper into the shared
 * AppState.itemList, then the list is redrawn and AppState.emitItems runs. setCheckoutInfo has to
 * be called before checkout, which reads shop id, name, minimum amount and optionList from it, and
 * closing the detail dialog calls callback.onAction.
 */
package com.garnolio.main.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.method.ScrollingMovementMethod;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cepheuen.elegantnumberbutton.view.ElegantNumberButton;
import com.garnolio.main.R;
import com.garnolio.main.adapters.holders.Callback;
import com.garnolio.main.model2.ServiceSchedule;
import com.garnolio.main.model2.MerchantProduct;
import com.garnolio.main.state.AppState;
import com.garnolio.main.helpers.CartHelper;
import com.garnolio.main.helpers.PriceFormatter;
import com.garnolio.main.helpers.PostHelper;
import com.garnolio.main.ui.dialog.DialogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class ProductAdapter extends ArrayAdapter<Object> implements Filterable {

       private Callback callback;
       private Activity activity;
       /**
        * The full product set; searches always run against this list, never against the visible
        * subset.
        */
       private List<MerchantProduct> allProducts;
       /**
        * The rows currently shown; getCount and getView read it, and publishResults swaps in a new
        * list.
        */
       private List<MerchantProduct> visibleProducts;
       private final LayoutInflater inflater;
       Context context;
       /**
        * Holds the cart's summed total price cast to int, as set in checkout, not a count of
        * items.
        */
       private int totalQuantity = 0;
       private ArrayList<String> categories;
       String couponCode;
       String note;
       boolean allowPartial;
       /**
        * Compared in checkout against the truncated cart total.
        */
       private int minOrderAmount;
       private boolean allowPickup;
       private String shopId;
       private String shopName;

       /**
        * Copied into a new ArrayList when passed to CartHelper.addToCart.
        */
       private List<ServiceSchedule> optionList;

       /**
        * The layout id goes to the ArrayAdapter super constructor, but row counting and drawing
        * are overridden to use visibleProducts, not ArrayAdapter's own storage.
        */
       public ProductAdapter(Context context, Activity activity, Callback callback) {
           super(context, R.layout.merchant_product_item);
           new HashMap<>();
           inflater = LayoutInflater.from(context);
           this.context = context;
           this.activity = activity;
           this.callback = callback;
           this.allProducts = new ArrayList<>();
           this.visibleProducts = new ArrayList<>();
       }

       /**
        * Opens a full-width, wrap-height dialog with a transparent window background showing the
        * product's name, description, price, image and a quantity stepper that edits the cart the
        * same way the list rows do.
        */
       private void showProductDetails(MerchantProduct product) {
           Dialog dialog = new Dialog(activity);
           dialog.setContentView(R.layout.product_details_dialog_view);
           WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
           // requireNonNull throws if the dialog has no window, before any attribute is changed.
           layoutParams.copyFrom(Objects.requireNonNull(dialog.getWindow()).getAttributes());
           layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
           layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
           dialog.getWindow().setAttributes(layoutParams);
           dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
           dialog.show();

           TextView productDescription = dialog.findViewById(R.id.product_description);
           TextView productDetailedDescription = dialog.findViewById(R.id.product_detailed_description);
           TextView productPrice = dialog.findViewById(R.id.product_price);
           TextView outOfStock = dialog.findViewById(R.id.out_of_stock);
           ImageView productImage = dialog.findViewById(R.id.product_image);
           ImageButton closeButton = dialog.findViewById(R.id.close_btn);

           closeButton.setOnClickListener(view -> {
               if (dialog.isShowing()) dialog.dismiss();
           });

           ElegantNumberButton elegantNumberButton = dialog.findViewById(R.id.product_quantity);
           // A quantity of zero or below is shown as 0.
           elegantNumberButton.setNumber(product.getProductQuantity() > 0 ?
                   String.valueOf(product.getProductQuantity()) : String.valueOf(0));
           // Out-of-stock products show the notice in place of the stepper, so no quantity can be
           // chosen.
           if (product.isOutOfStock()) {
               elegantNumberButton.setVisibility(View.GONE);
               outOfStock.setVisibility(View.VISIBLE);
           }else {
               elegantNumberButton.setVisibility(View.VISIBLE);
               outOfStock.setVisibility(View.GONE);
           }
           // A positive value goes to CartHelper.updateItemQuantity; a null return is treated as
           // not yet in the cart, so the quantity and total are set and the product is added, e.g.
           // price 2.5 with quantity 3 stores "7.5". A value of 0 removes the cart entry found by
           // id.
           elegantNumberButton.setOnValueChangeListener((view, oldValue, newValue) -> {
               if (newValue > 0) {
                   MerchantProduct item = CartHelper.updateItemQuantity(product, newValue);
                   if (item == null) {
                       product.setProductQuantity(newValue);

                       final double totalProductPrice = (product.getPrice() * newValue);
                       product.setTotalPrice(String.valueOf(totalProductPrice));
                       AppState.itemList.add(product);
                   }
               } else {
                   product.setProductQuantity(0);
                   AppState.itemList.remove(CartHelper.findCartItemById(product.getId()));
               }
               // Redraws the list behind the dialog so its row steppers show the new quantity,
               // then AppState.emitItems runs.
               notifyDataSetChanged();
               AppState.emitItems();
           });
           productDescription.setText(product.getName());
           productDetailedDescription.setText(product.getDescription());
           productDetailedDescription.setMovementMethod(new ScrollingMovementMethod());
           PostHelper.loadImage(context, productImage, product.getImage());
           productPrice.setText(context.getString(R.string.merchant_order_price,
                   String.valueOf(PriceFormatter.formatPrice(product.getPrice()))));
           // Runs on every dismissal, whether from the close button or outside the dialog.
           dialog.setOnDismissListener(dialogInterface -> callback.onAction());
       }
       /**
        * Both lists are refilled from the same input, so a search in effect is dropped until
        * filtering runs again.
        */
       public void setProducts(List<MerchantProduct> products) {
           allProducts.clear();
           allProducts.addAll(products);

           visibleProducts.clear();
           visibleProducts.addAll(products);
           notifyDataSetChanged();
       }

       /**
        * Empties only allProducts and sends no notify, so the rows on screen stay until the next
        * setProducts or filter.
        */
       @Override
       public void clear() {
           if (allProducts == null || allProducts.isEmpty()) {
               return;
           }
           allProducts.clear();
       }

       @Override
       public int getCount() {
           return visibleProducts.size();
       }

       @Override
       public Filter getFilter() {
           return new Filter() {
               @Override
               protected FilterResults performFiltering(CharSequence constraint) {
                   // Lowercasing both the query and the names makes the substring match
                   // case-insensitive, e.g. "app" matches "Apple Juice".
                   CharSequence filterString = constraint.toString().toLowerCase();
                   FilterResults results = new FilterResults();
                   if (filterString != null && filterString.toString().length() > 0) {
                       ArrayList<MerchantProduct> filterList = new ArrayList<>();
                       ArrayList<MerchantProduct> copyList = new ArrayList<>();

                       // A snapshot of allProducts is copied so the loop iterates a separate list
                       // of the same product objects.
                       synchronized (this) {
                           copyList.addAll(allProducts);
                       }
                       for (int i = 0, l = copyList.size(); i < l; i++) {
                           final MerchantProduct product = copyList.get(i);
                           boolean matchFound = false;
                           if (product.getName().toLowerCase().contains(filterString)) {
                               filterList.add(product);
                               matchFound = true;
                           }
                           // Every product in the snapshot gets its matchSearch flag set, true for
                           // matches and false otherwise.
                           product.setMatchSearch(matchFound);
                       }

                       results.values = filterList;
                       results.count = filterList.size();
                   } else {
                       synchronized (this) {
                           // An empty query returns allProducts itself, so visibleProducts then
                           // refers to the same list object.
                           results.values = allProducts;
                           results.count = allProducts.size();
                       }
                   }
                   return results;
               }

               @Override
               protected void publishResults(CharSequence constraint, FilterResults results) {
                   visibleProducts = (List<MerchantProduct>) results.values;
                   // No matches calls notifyDataSetInvalidated instead of notifyDataSetChanged.
                   if (results.count > 0) {
                       notifyDataSetChanged();
                   } else {
                       notifyDataSetInvalidated();
                   }
               }
           };
       }

       @Override
       public long getItemId(int position) {
           // Row ids are just positions, so they change when the visible list changes.
           return position;
       }

       @Override
       public View getView(final int position, View convertView, ViewGroup parent) {
           ProductViewHolder holder;
           // Views are looked up once and kept in the tag, so recycled rows reuse the stored
           // holder.
           if (convertView == null) {
               convertView = inflater.inflate(R.layout.merchant_product_item, parent, false);
               holder = new ProductViewHolder();
               holder.titleView = convertView.findViewById(R.id.title);
               holder.descriptionView = convertView.findViewById(R.id.description);
               holder.infoView = convertView.findViewById(R.id.infoView);
               holder.priceView = convertView.findViewById(R.id.price);
               holder.quantityView = convertView.findViewById(R.id.quantityView);
               holder.discountView = convertView.findViewById(R.id.discount);
               holder.outOfStockView = convertView.findViewById(R.id.out_of_stock);
               convertView.setTag(holder);
           } else {
               holder = (ProductViewHolder) convertView.getTag();
           }
           try {
               // Clips the image to its background outline.
               holder.infoView.setClipToOutline(true);
               final MerchantProduct product = visibleProducts.get(position);
               holder.infoView.setOnClickListener(view -> showProductDetails(product));
               holder.titleView.setText(product.getName());
               holder.descriptionView.setText(product.getDescription());
               holder.priceView.setText(context.getString(R.string.merchant_order_price,
                       String.valueOf(PriceFormatter.formatPrice(product.getPrice()))));
               PostHelper.loadImage(context, holder.infoView, product.getImage());
               // A nonzero market price is shown as its String.valueOf text with a strikethrough
               // span over the whole string; zero hides it.
               if (product.getMarketPrice() != 0) {
                   SpannableString spanString = new SpannableString(String.valueOf(product.getMarketPrice()));
                   spanString.setSpan(new StrikethroughSpan(), 0, spanString.length(), 0);
                   holder.discountView.setVisibility(View.VISIBLE);
                   holder.discountView.setText(spanString);
               } else {
                   holder.discountView.setVisibility(View.GONE);
               }
               if (product.isOutOfStock()) {
                   holder.quantityView.setVisibility(View.GONE);
                   holder.outOfStockView.setVisibility(View.VISIBLE);
               }else {
                   holder.quantityView.setVisibility(View.VISIBLE);
                   holder.outOfStockView.setVisibility(View.GONE);
               }
               // Copies the quantity of a cart entry with the same id; the lookup below then sets
               // the final value from CartHelper, or 0 when no cart item is found.
               for (MerchantProduct item : AppState.itemList) {
                   if ((item).getId().equals(product.getId())) {
                       product.setProductQuantity(item.getProductQuantity());
                   }
               }
               MerchantProduct item = CartHelper.findCartItemById(product.getId());
               if (item != null) {
                   product.setProductQuantity(item.getProductQuantity());
               } else {
                   product.setProductQuantity(0);
               }
               if (product.getProductQuantity() > 0) {
                   holder.quantityView.setNumber(String.valueOf(product.getProductQuantity()));
               } else {
                   holder.quantityView.setNumber(String.valueOf(0));
               }
               // Same cart update as the detail dialog's stepper: a positive value updates or adds
               // the product, 0 removes it, then the list is redrawn and AppState.emitItems runs.
               holder.quantityView.setOnValueChangeListener((view, oldValue, newValue) -> {
                   if (newValue > 0) {
                       MerchantProduct item1 = CartHelper.updateItemQuantity(product, newValue);
                       if (item1 == null) {
                           product.setProductQuantity(newValue);
                           final double totalProductPrice = (product.getPrice() * newValue);
                           product.setTotalPrice(String.valueOf(totalProductPrice));
                           AppState.itemList.add(product);
                       }
                   } else {
                       product.setProductQuantity(0);
                       AppState.itemList.remove(CartHelper.findCartItemById(product.getId()));
                   }
                   notifyDataSetChanged();
                   AppState.emitItems();
               });
           } catch (Exception e) {
               e.printStackTrace();
           }
           return convertView;
       }

       /**
        * The cart's price total is truncated to int before the comparison, e.g. 149.9 becomes 149,
        * so with a minimum of 150 and enforcement on the info dialog is shown. With enforceMinimum
        * false, addToCart runs whatever the total.
        */
       public void checkout(boolean enforceMinimum) {
           totalQuantity = (int) CartHelper.sumTotalPrice(AppState.itemList);
           // Below the minimum order amount only an info dialog is shown when the minimum is enforced
           if (!enforceMinimum || totalQuantity >= minOrderAmount) {
               CartHelper.addToCart(context, shopId, shopName, minOrderAmount, categories, new ArrayList<>(optionList), allowPickup,
                       allowPartial, couponCode, note);
           } else {
               DialogHelper.showInfoDialog(activity,
                       context.getString(R.string.shop_min_order_dialog_title),
                       context.getString(R.string.shop_min_order_dialog_message,
                               shopName, String.valueOf(minOrderAmount)), true);
           }
       }

       /**
        * Stores the values checkout later passes to CartHelper.addToCart and uses for the
        * minimum-amount check.
        */
       public void setCheckoutInfo(String shopId, String shopName, ArrayList<String> categories, List<ServiceSchedule> optionList, int minOrderAmount,
                                   boolean allowPickup, boolean allowPartial, String couponCode, String note) {
           this.shopId = shopId;
           this.shopName = shopName;
           this.categories = categories;
           this.optionList = optionList;
           this.minOrderAmount = minOrderAmount;
           this.allowPickup = allowPickup;
           this.allowPartial = allowPartial;
           this.couponCode = couponCode;
           this.note = note;
       }

       /**
        * Kept in each row view's tag so getView can reach the row's child views directly.
        */
       static class ProductViewHolder {
           TextView titleView;
           ElegantNumberButton quantityView;
           TextView priceView;
           ImageView infoView;
           TextView descriptionView;
           TextView discountView;
           TextView outOfStockView;
       }
}
