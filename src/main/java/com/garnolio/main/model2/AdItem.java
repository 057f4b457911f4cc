/*
 * Parcelable view model for an advertisement, built by copying the fields of an Advertisement DTO
 * and taking the image from the resized post URL of its image set. The list factory drops null
 * entries. writeToParcel and readFromParcel must handle the seven strings in the same order,
 * because a Parcel is read back by position, not by name.
 */
package com.garnolio.main.model2;

import android.os.Parcel;
import android.os.Parcelable;

import com.garnolio.main.model.Advertisement;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;

public class AdItem extends BaseParcelable {

  String id;
  String name;
  String webSite;
  String startDate;
  String endDate;
  String image;
  String clientName;

  public AdItem() {}

  private AdItem(Parcel in) {
    readFromParcel(in);
  }

  /**
   * Android calls this to rebuild AdItem objects and arrays when unparcelling; the private
   * constructor fills fields through readFromParcel.
   */
  public static final Parcelable.Creator<AdItem> CREATOR = new Parcelable.Creator<AdItem>() {
    public AdItem createFromParcel(Parcel in) {
      return new AdItem(in);
    }

    public AdItem[] newArray(int size) {
      return new AdItem[size];
    }
  };

  public static AdItem fromPostDTO(@NonNull Advertisement adsItem) {
    AdItem newPost = new AdItem();
    newPost.setId(adsItem.id);
    newPost.setName(adsItem.name);
    newPost.setWebSite(adsItem.webSite);
    newPost.setStartDate(adsItem.startDate);
    newPost.setEndDate(adsItem.endDate);
    newPost.setClientName(adsItem.client_name);
    // Any exception while building the image, such as a null image set failing the @NonNull check,
    // is printed and swallowed, leaving image null while the other fields stay set.
    try {
      newPost.setImage(ImageItem.fromPostDTO(adsItem.imagesObjects).getResizedPostImage());
    } catch (Exception e) {
      e.printStackTrace();
    }
    return newPost;
  }

  public static List<AdItem> fromPostDTO(@NonNull List<Advertisement> adsItems) {
    // Capacity is preset to the input size; the result can be shorter because nulls are skipped,
    // and an empty input gives an empty list.
    List<AdItem> result = new ArrayList<>(adsItems.size());
    for (Advertisement adItemDto : adsItems) {
      if (adItemDto == null) {
        continue;
      }
      result.add(AdItem.fromPostDTO(adItemDto));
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

  public String getWebSite() {
    return webSite;
  }

  public void setWebSite(String webSite) {
    this.webSite = webSite;
  }

  public String getStartDate() {
    return startDate;
  }

  public void setStartDate(String startDate) {
    this.startDate = startDate;
  }

  public String getEndDate() {
    return endDate;
  }

  public void setEndDate(String endDate) {
    this.endDate = endDate;
  }

  public String getImage() {
    return image;
  }

  public void setImage(String image) {
    this.image = image;
  }

  public String getClientName() {
    return clientName;
  }

  public void setClientName(String clientName) {
    this.clientName = clientName;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Order here must match readFromParcel field for field; a new field has to go at the same
    // position in both, or every later value shifts.
    dest.writeString(id);
    dest.writeString(name);
    dest.writeString(webSite);
    dest.writeString(startDate);
    dest.writeString(endDate);
    dest.writeString(image);
    dest.writeString(clientName);
  }

  @Override
  public void readFromParcel(Parcel in) {
    id = in.readString();
    name = in.readString();
    webSite = in.readString();
    startDate = in.readString();
    endDate = in.readString();
    image = in.readString();
    clientName = in.readString();
  }
}
