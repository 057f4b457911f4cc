/*
 * Product model built either from a Product DTO or from a Parcel, plus quantity and total-price
 * fields that the factory leaves unset. fromMerchantProductsDTO maps a list by calling
 * fromMerchantProductDTO once per item. writeToParcel and the Parcel constructor must keep the
 * same field order. The no-argument constructor is private, so other classes get instances only
 * through the factories or CREATOR.
 */
package com.garnolio.main.model2;

import android.os.Parcel;
import android.os.Parcelable;

import com.garnolio.main.model.Product;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;

public class MerchantProduct implements Parcelable{
    String id;
    String name;
    double price;
    String code;
    String description;
    String image;
    double marketPrice;
    /**
     * Defaults to true for factory-built instances; it must be non-null whenever writeToParcel
     * runs, because that method unboxes it.
     */
    Boolean matchSearch = true;
    boolean outOfStock;

    /**
     * fromMerchantProductDTO sets neither field, so they stay 0 and null until their setters run.
     */
    int productQuantity;
    String totalPrice;

    private MerchantProduct() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Each boolean arrives as one
     * byte, and any non-zero byte means true. The matchSearch field initializer runs first, but
     * this read overwrites it.
     */
    private MerchantProduct(Parcel in) {
        id = in.readString();
        name = in.readString();
        price = in.readDouble();
        code = in.readString();
        description = in.readString();
        image = in.readString();
        marketPrice = in.readDouble();
        outOfStock = in.readByte() != 0;
        productQuantity = in.readInt();
        totalPrice = in.readString();
        matchSearch = in.readByte() != 0;
    }

    public static final Creator<MerchantProduct> CREATOR = new Creator<MerchantProduct>() {
        @Override
        public MerchantProduct createFromParcel(Parcel in) {
            return new MerchantProduct(in);
        }

        @Override
        public MerchantProduct[] newArray(int size) {
            return new MerchantProduct[size];
        }
    };

    /**
     * Prices arrive as strings and go through Double.parseDouble, so a null or non-numeric
     * productPrice throws. A null marketPrice becomes 0, while "12.5" becomes 12.5. The image
     * comes from the DTO's images.original.
     */
    public static MerchantProduct fromMerchantProductDTO(@NonNull Product merchantProductItem){
        MerchantProduct merchantProduct = new MerchantProduct();

        merchantProduct.setId(merchantProductItem.productId);
        merchantProduct.setCode(merchantProductItem.productCode);
        merchantProduct.setName(merchantProductItem.productName);
        merchantProduct.setPrice(Double.parseDouble(merchantProductItem.productPrice));
        merchantProduct.setDescription(merchantProductItem.productDescription);
        merchantProduct.setImage(merchantProductItem.images.original);
        merchantProduct.setOutOfStock(merchantProductItem.outOfStock);
        merchantProduct.setMarketPrice(merchantProductItem.marketPrice != null ? Double.parseDouble(merchantProductItem.marketPrice) :0);

        return merchantProduct;
    }

    /**
     * Presizes the result to the input size and keeps the input order. An empty list yields an
     * empty list, and one item that throws stops the whole mapping.
     */
    public static List<MerchantProduct> fromMerchantProductsDTO(@NonNull List<Product> merchantProductItems){
        List<MerchantProduct> merchantProducts = new ArrayList<>(merchantProductItems.size());

        for (Product merchantProductItem: merchantProductItems) {
            merchantProducts.add(MerchantProduct.fromMerchantProductDTO(merchantProductItem));
        }

        return merchantProducts;
    }




    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This field order is the wire format the Parcel constructor reads back, so any new field must
     * go at the same position in both methods.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(name);
        parcel.writeDouble(price);
        parcel.writeString(code);
        parcel.writeString(description);
        parcel.writeString(image);
        parcel.writeDouble(marketPrice);
        parcel.writeByte((byte) (outOfStock ? 1:0));
        parcel.writeInt(productQuantity);
        parcel.writeString(totalPrice);
        parcel.writeByte((byte) (matchSearch? 1:0));
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public double getMarketPrice() {
        return marketPrice;
    }

    public Boolean getMatchSearch() {
        return matchSearch;
    }

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }

    public int getProductQuantity() {
        return productQuantity;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public boolean isOutOfStock(){
        return outOfStock;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setMarketPrice(double marketPrice) {
        this.marketPrice = marketPrice;
    }

    public void setMatchSearch(Boolean matchSearch) {
        this.matchSearch = matchSearch;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOutOfStock(boolean outOfStock){this.outOfStock = outOfStock;}

    public void setPrice(double price) {
        this.price = price;
    }

    public void setProductQuantity(int productQuantity) {
        this.productQuantity = productQuantity;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }
}
