/*
 * Parcelable days-and-hours pair copied from a DeliverySchedule.CutOffTime; ServiceSchedule keeps
 * two of them, one for orders before the cut-off and one for after. It implements Parcelable
 * directly, writing days then hours, and the private Parcel constructor reads them in that same
 * order.
 */
package com.garnolio.main.model2;

import android.os.Parcel;
import android.os.Parcelable;

import com.garnolio.main.model.DeliverySchedule;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;

public class ServiceLeadTime implements Parcelable {
  int days;
  int hours;

  /**
   * Reads days before hours to match writeToParcel; swapping either side would exchange the two
   * values.
   */
  private ServiceLeadTime(Parcel in) {
    days = in.readInt();
    hours = in.readInt();
  }

  public ServiceLeadTime() {}

  public static final Creator<ServiceLeadTime> CREATOR =
      new Creator<ServiceLeadTime>() {
        @Override
        public ServiceLeadTime createFromParcel(Parcel in) {
          return new ServiceLeadTime(in);
        }

        @Override
        public ServiceLeadTime[] newArray(int size) {
          return new ServiceLeadTime[size];
        }
      };

  public int getDays() {
    return days;
  }

  public void setDays(int days) {
    this.days = days;
  }

  public int getHours() {
    return hours;
  }

  public void setHours(int hours) {
    this.hours = hours;
  }

  public static ServiceLeadTime fromServiceLeadTime(@NonNull DeliverySchedule.CutOffTime serviceLeadTimeObject) {

    ServiceLeadTime newServiceLeadTime = new ServiceLeadTime();
    newServiceLeadTime.setDays(serviceLeadTimeObject.days);
    newServiceLeadTime.setHours(serviceLeadTimeObject.hours);

    return newServiceLeadTime;
  }

  public static List<ServiceLeadTime> fromServiceLeadTime(@NonNull List<DeliverySchedule.CutOffTime> servicesLeadTimesObjects) {
    List<ServiceLeadTime> result = new ArrayList<>(servicesLeadTimesObjects.size());
    for (DeliverySchedule.CutOffTime serviceLeadTimeDto : servicesLeadTimesObjects) {
      result.add(ServiceLeadTime.fromServiceLeadTime(serviceLeadTimeDto));
    }
    return result;
  }

  @Override
  public int describeContents() {
    // Returns 0 because the parcel holds only two ints and no special objects such as file
    // descriptors.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(days);
    dest.writeInt(hours);
  }
}
