/*
 * Order summary built from an OrderSummary DTO and parcelled through BaseParcelable.
 * fromUserOrdersDTO maps each DTO with fromUserOrderDTO, which copies the fields and picks one
 * total price. The private Parcel constructor delegates to readFromParcel, which must read in
 * writeToParcel's order.
 */
package com.garnolio.main.model2;

import android.os.Parcel;

import com.garnolio.main.model.OrderSummary;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;

public class UserOrder extends BaseParcelable{
    String id;
    String orderType;
    String orderDate;
    String orderRepeatedDay;
    String orderTotalPrice;
    String merchantName;

    public UserOrder(){}

    /**
     * Within this class only CREATOR calls this, and readFromParcel fills the fields rather than
     * this constructor.
     */
    private UserOrder(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<UserOrder> CREATOR = new Creator<UserOrder>() {
        @Override
        public UserOrder createFromParcel(Parcel in) {
            return new UserOrder(in);
        }

        @Override
        public UserOrder[] newArray(int size) {
            return new UserOrder[size];
        }
    };


    /**
     * The grand total wins when present, otherwise the plain total is used. A grand total of "90"
     * with a total of "100" gives "90", and a null grand total gives "100". Both are copied as
     * strings without parsing.
     */
    public static UserOrder fromUserOrderDTO(@NonNull OrderSummary userOrderItem){
        UserOrder userOrder = new UserOrder();

        userOrder.setId(userOrderItem.orderId);
        userOrder.setOrderDate(userOrderItem.orderDate);
        userOrder.setOrderRepeatedDay(userOrderItem.orderRepeatedDay);
        userOrder.setOrderType(userOrderItem.orderType);

        if(userOrderItem.orderGrandTotalPrice!=null)
            userOrder.setOrderTotalPrice(userOrderItem.orderGrandTotalPrice);
        else
            userOrder.setOrderTotalPrice(userOrderItem.orderTotalPrice);

        userOrder.setMerchantName(userOrderItem.merchantName);

        return userOrder;
    }


    /**
     * Presizes the result to the input size and keeps the input order, so an empty input gives an
     * empty list.
     */
    public static List<UserOrder> fromUserOrdersDTO (@NonNull List<OrderSummary>  userOrderItems){
        List<UserOrder> userOrders = new ArrayList<>(userOrderItems.size());
        for(OrderSummary orderSummary: userOrderItems){
            userOrders.add(UserOrder.fromUserOrderDTO(orderSummary));
        }

        return  userOrders;
    }


    public String getId() {
        return id;
    }

    public String getOrderType() {
        return orderType;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public String getOrderTotalPrice() {
        return orderTotalPrice;
    }

    public String getOrderRepeatedDay() {
        return orderRepeatedDay;
    }

    public String getMerchantName() {
        return merchantName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes orderTotalPrice before orderRepeatedDay, unlike the field declaration order.
     * readFromParcel mirrors this exact sequence, so changing one without the other shifts values
     * between fields.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(orderType);
        parcel.writeString(orderDate);
        parcel.writeString(orderTotalPrice);
        parcel.writeString(orderRepeatedDay);
        parcel.writeString(merchantName);
    }

    /**
     * Strings come back in the written order, nulls included, because readString returns null for
     * a written null.
     */
    @Override
    public void readFromParcel(Parcel parcel) {
        id = parcel.readString();
        orderType = parcel.readString();
        orderDate = parcel.readString();
        orderTotalPrice = parcel.readString();
        orderRepeatedDay = parcel.readString();
        merchantName = parcel.readString();

    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public void setOrderTotalPrice(String orderTotalPrice) {
        this.orderTotalPrice = orderTotalPrice;
    }

    public void setOrderRepeatedDay(String orderRepeatedDay) {
        this.orderRepeatedDay = orderRepeatedDay;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }
}
