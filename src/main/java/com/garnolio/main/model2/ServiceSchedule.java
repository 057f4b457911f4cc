/*
 * Parcelable view model for one day's delivery schedule, built from a DeliverySchedule DTO: a day
 * number, cut-off and start times as strings, a slot interval and slot count, a day-off flag, and
 * two ServiceLeadTime values for orders placed before and after the cut-off. It implements
 * Parcelable directly; the private Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, with the boolean carried as a byte and the two lead times as nested
 * Parcelables.
 */
package com.garnolio.main.model2;

import android.os.Parcel;
import android.os.Parcelable;

import com.garnolio.main.model.DeliverySchedule;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;

public class ServiceSchedule implements Parcelable {
  String id;
  int day;
  String cutOffTime;
  String deliveryStartTime;
  int deliveryTimeInterval;
  int deliveryNumberOfSlots;
  boolean dayOff;
  /**
   * fromServiceScheduleDTO never sets this, so it stays 0 unless setServiceLeadTime is called, yet
   * it is still written to and read from the parcel.
   */
  int serviceLeadTime;
  ServiceLeadTime beforeCutOffTime;
  ServiceLeadTime afterCutOffTime;

  public ServiceSchedule() {}

  /**
   * Field order here must mirror writeToParcel exactly, since the parcel carries no field names.
   */
  private ServiceSchedule(Parcel in) {
    id = in.readString();
    day = in.readInt();
    cutOffTime = in.readString();
    deliveryStartTime = in.readString();
    deliveryTimeInterval = in.readInt();
    deliveryNumberOfSlots = in.readInt();
    // writeToParcel stores true as 1 and false as 0; any non-zero byte reads back as true.
    dayOff = in.readByte() != 0;
    serviceLeadTime = in.readInt();
    // readParcelable needs a class loader to find the nested CREATOR, so the loader of
    // ServiceLeadTime is passed; a value written as null reads back as null.
    beforeCutOffTime = in.readParcelable(ServiceLeadTime.class.getClassLoader());
    afterCutOffTime = in.readParcelable(ServiceLeadTime.class.getClassLoader());
  }

  public static final Creator<ServiceSchedule> CREATOR =
      new Creator<ServiceSchedule>() {
        @Override
        public ServiceSchedule createFromParcel(Parcel in) {
          return new ServiceSchedule(in);
        }

        @Override
        public ServiceSchedule[] newArray(int size) {
          return new ServiceSchedule[size];
        }
      };

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public int getDay() {
    return day;
  }

  public void setDay(int day) {
    this.day = day;
  }

  public String getCutOffTime() {
    return cutOffTime;
  }

  public void setCutOffTime(String cutOffTime) {
    this.cutOffTime = cutOffTime;
  }

  public String getDeliveryStartTime() {
    return deliveryStartTime;
  }

  public void setDeliveryStartTime(String deliveryStartTime) {
    this.deliveryStartTime = deliveryStartTime;
  }

  public int getDeliveryTimeInterval() {
    return deliveryTimeInterval;
  }

  public void setDeliveryTimeInterval(int deliveryTimeInterval) {
    this.deliveryTimeInterval = deliveryTimeInterval;
  }

  public int getDeliveryNumberOfSlots() {
    return deliveryNumberOfSlots;
  }

  public void setDeliveryNumberOfSlots(int deliveryNumberOfSlots) {
    this.deliveryNumberOfSlots = deliveryNumberOfSlots;
  }

  public boolean isDayOff() {
    return dayOff;
  }

  public void setDayOff(boolean dayOff) {
    this.dayOff = dayOff;
  }

  public int getServiceLeadTime() {
    return serviceLeadTime;
  }

  public void setServiceLeadTime(int serviceLeadTime) {
    this.serviceLeadTime = serviceLeadTime;
  }

  public ServiceLeadTime getBeforeCutOffTime() {
    return beforeCutOffTime;
  }

  public void setBeforeCutOffTime(ServiceLeadTime beforeCutOffTime) {
    this.beforeCutOffTime = beforeCutOffTime;
  }

  public ServiceLeadTime getAfterCutOffTime() {
    return afterCutOffTime;
  }

  public void setAfterCutOffTime(ServiceLeadTime afterCutOffTime) {
    this.afterCutOffTime = afterCutOffTime;
  }

  /**
   * Copies the scalar fields directly, then converts both nested cut-off objects, so the result
   * owns fresh ServiceLeadTime instances rather than DTO objects.
   */
  public static ServiceSchedule fromServiceScheduleDTO(@NonNull DeliverySchedule serviceScheduleItem) {

    ServiceSchedule newServiceScheduleItem = new ServiceSchedule();
    newServiceScheduleItem.setId(serviceScheduleItem.id);
    newServiceScheduleItem.setDay(serviceScheduleItem.day);
    newServiceScheduleItem.setCutOffTime(serviceScheduleItem.cutOffTime);
    newServiceScheduleItem.setDeliveryStartTime(serviceScheduleItem.deliveryStartTime);
    newServiceScheduleItem.setDeliveryTimeInterval(serviceScheduleItem.deliveryTimeInterval);
    newServiceScheduleItem.setDeliveryNumberOfSlots(serviceScheduleItem.deliveryNumberOfSlots);
    newServiceScheduleItem.setDayOff(serviceScheduleItem.dayOff);
    // Both cut-off DTOs must be non-null; a null one fails the @NonNull check in
    // ServiceLeadTime.fromServiceLeadTime and aborts the whole conversion.
    ServiceLeadTime beforeCutOffTime = ServiceLeadTime.fromServiceLeadTime(serviceScheduleItem.beforeCutOffTime);
    ServiceLeadTime afterCutOffTime = ServiceLeadTime.fromServiceLeadTime(serviceScheduleItem.afterCutOffTime);
    newServiceScheduleItem.setBeforeCutOffTime(beforeCutOffTime);
    newServiceScheduleItem.setAfterCutOffTime(afterCutOffTime);

    return newServiceScheduleItem;
  }

  public static List<ServiceSchedule> fromServiceScheduleDTO(@NonNull List<DeliverySchedule> serviceScheduleItems) {
    List<ServiceSchedule> result = new ArrayList<>(serviceScheduleItems.size());
    for (DeliverySchedule serviceScheduleItemDto : serviceScheduleItems) {
      result.add(ServiceSchedule.fromServiceScheduleDTO(serviceScheduleItemDto));
    }
    return result;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(id);
    dest.writeInt(day);
    dest.writeString(cutOffTime);
    dest.writeString(deliveryStartTime);
    dest.writeInt(deliveryTimeInterval);
    dest.writeInt(deliveryNumberOfSlots);
    // The flag goes out as a single byte, 1 or 0, which the constructor turns back with readByte()
    // != 0.
    dest.writeByte((byte) (dayOff ? 1 : 0));
    dest.writeInt(serviceLeadTime);
    // Each lead time is written with its class name followed by its data, and flags are passed on
    // unchanged; the two calls must stay in before-then-after order to match the constructor.
    dest.writeParcelable(beforeCutOffTime, flags);
    dest.writeParcelable(afterCutOffTime, flags);
  }
}
