/*
 * Parcelable view model for one image, filled from an ImageSet DTO: the 300 and 160 resized URLs,
 * the original URL, width and height kept as strings, and an integer type. The list factory keeps
 * only entries with a non-null resized URL where the resized or original URL is longer than one
 * character. Parcel writing and reading walk the fields in the same order.
 */
package com.garnolio.main.model2;

import android.os.Parcel;
import android.os.Parcelable;

import com.garnolio.main.model.ImageSet;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;

public class ImageItem extends BaseParcelable {

  String resizedPostImage;
  String resizedProfileImage;
  String originalImage;
  String imageWidth;
  String imageHeight;
  int imageType;

  public ImageItem() {}

  private ImageItem(Parcel in) {
    readFromParcel(in);
  }

  /**
   * Android calls this to rebuild ImageItem objects and arrays; the private constructor fills
   * fields through readFromParcel.
   */
  public static final Parcelable.Creator<ImageItem> CREATOR =
      new Parcelable.Creator<ImageItem>() {
        public ImageItem createFromParcel(Parcel in) {
          return new ImageItem(in);
        }

        public ImageItem[] newArray(int size) {
          return new ImageItem[size];
        }
      };

  /**
   * Copies the six DTO fields one for one with no checks, so a null URL or size in the DTO stays
   * null here.
   */
  public static ImageItem fromPostDTO(@NonNull ImageSet imageItem) {
    ImageItem newPost = new ImageItem();

    newPost.setResizedPostImage(imageItem.resized_300Url);
    newPost.setResizedProfileImage(imageItem.resized_160Url);
    newPost.setOriginalImage(imageItem.original);
    newPost.setImageWidth(imageItem.width);
    newPost.setImageHeight(imageItem.height);
    newPost.setImageType(imageItem.imageType);

    return newPost;
  }

  public static List<ImageItem> fromPostDTO(@NonNull List<ImageSet> imagesItemDto) {
    List<ImageItem> result = new ArrayList<>(imagesItemDto.size());
    for (ImageSet imageItemDto : imagesItemDto) {
      // Skip entries without a usable image URL
      if (imageItemDto.resized_300Url == null) continue;
      // Because || stops early, original is read only when the resized URL has length 0 or 1.
      // Example: resized "" with original "a.jpg" gives 0 then 5, so the entry is kept; resized
      // "x" with original "" gives 1 then 0, so it is dropped.
      if (imageItemDto.resized_300Url.length() > 1 || imageItemDto.original.length() > 1)
        result.add(ImageItem.fromPostDTO(imageItemDto));
    }
    return result;
  }

  public String getResizedPostImage() {
    return resizedPostImage;
  }

  public void setResizedPostImage(String resizedPostImage) {
    this.resizedPostImage = resizedPostImage;
  }

  public String getResizedProfileImage() {
    return resizedProfileImage;
  }

  public void setResizedProfileImage(String resizedProfileImage) {
    this.resizedProfileImage = resizedProfileImage;
  }

  public String getOriginalImage() {
    return originalImage;
  }

  public void setOriginalImage(String originalImage) {
    this.originalImage = originalImage;
  }

  public String getImageWidth() {
    return imageWidth;
  }

  public void setImageWidth(String imageWidth) {
    this.imageWidth = imageWidth;
  }

  public String getImageHeight() {
    return imageHeight;
  }

  public void setImageHeight(String imageHeight) {
    this.imageHeight = imageHeight;
  }

  public int getImageType() {
    return imageType;
  }

  public void setImageType(int imageType) {
    this.imageType = imageType;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(resizedPostImage);
    dest.writeString(resizedProfileImage);
    dest.writeString(originalImage);
    dest.writeString(imageWidth);
    dest.writeString(imageHeight);
    // The int type is written after the five strings, and readFromParcel reads it last to keep
    // positions aligned.
    dest.writeInt(imageType);
  }

  @Override
  public void readFromParcel(Parcel in) {
    resizedPostImage = in.readString();
    resizedProfileImage = in.readString();
    originalImage = in.readString();
    imageWidth = in.readString();
    imageHeight = in.readString();
    imageType = in.readInt();
  }
}
