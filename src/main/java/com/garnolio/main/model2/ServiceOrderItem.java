/*
 * Parcelable view model for one line of a service order, copying id, name, quantity and price as
 * strings from a ServiceOrderDto. The list factory skips null DTOs and returns an ArrayList.
 * Parcel writing and reading go through the BaseParcelable overrides and must keep the four
 * strings in the same order.
 */
package com.garnolio.main.model2;

import android.os.Parcel;
import android.os.Parcelable;

import com.garnolio.main.model.ServiceOrderDto;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;

public class ServiceOrderItem extends BaseParcelable {

  String id;
  String name;
  String quantity;
  String price;

  public ServiceOrderItem() {}

  private ServiceOrderItem(Parcel in) {
    readFromParcel(in);
  }

  /**
   * Android calls this to rebuild ServiceOrderItem objects and arrays; the private constructor
   * fills fields through readFromParcel.
   */
  public static final Parcelable.Creator<ServiceOrderItem> CREATOR =
      new Parcelable.Creator<ServiceOrderItem>() {
        public ServiceOrderItem createFromParcel(Parcel in) {
          return new ServiceOrderItem(in);
        }

        public ServiceOrderItem[] newArray(int size) {
          return new ServiceOrderItem[size];
        }
      };

  /**
   * Quantity and price are copied as text with no parsing, so they keep whatever format the DTO
   * holds.
   */
  public static ServiceOrderItem fromPostDTO(@NonNull ServiceOrderDto serviceOrderItem) {
    ServiceOrderItem newServiceOrderItem = new ServiceOrderItem();
    newServiceOrderItem.setId(serviceOrderItem.id);
    newServiceOrderItem.setName(serviceOrderItem.name);
    newServiceOrderItem.setQuantity(serviceOrderItem.quantity);
    newServiceOrderItem.setPrice(serviceOrderItem.price);
    return newServiceOrderItem;
  }

  /**
   * Returns ArrayList rather than List; an empty input gives an empty list, and skipped nulls
   * leave the result shorter than its preset capacity.
   */
  public static ArrayList<ServiceOrderItem> fromPostDTO(
      @NonNull List<ServiceOrderDto> serviceOrderItems) {
    ArrayList<ServiceOrderItem> result = new ArrayList<>(serviceOrderItems.size());
    for (ServiceOrderDto serviceOrderItemDto : serviceOrderItems) {
      if (serviceOrderItemDto == null) {
        continue;
      }
      result.add(ServiceOrderItem.fromPostDTO(serviceOrderItemDto));
    }
    return result;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getQuantity() {
    return quantity;
  }

  public void setQuantity(String quantity) {
    this.quantity = quantity;
  }

  public String getPrice() {
    return price;
  }

  public void setPrice(String price) {
    this.price = price;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Order here must match readFromParcel; inserting a field on one side only would shift every
    // later string into the wrong field.
    dest.writeString(id);
    dest.writeString(name);
    dest.writeString(quantity);
    dest.writeString(price);
  }

  @Override
  public void readFromParcel(Parcel in) {
    id = in.readString();
    name = in.readString();
    quantity = in.readString();
    price = in.readString();
  }
}
