/*
 * Gson-mapped deals reply holding a list of DealListing entries, each describing a place with
 * contact, location, image and category data plus one nested DealInfo for the offer itself. Every
 * field is private and carries @Expose, so it stays included even when the Gson instance is built
 * to handle only exposed fields. Getters and setters are plain pass-throughs with no copying or
 * checks, and the list getters hand back the stored list itself.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DealsResponse {
    /**
     * Null until Gson fills it; a reply without the deals key leaves getDeals returning null, not
     * an empty list.
     */
    @SerializedName("deals")
    @Expose
    private List<DealListing> deals = null;

    /**
     * Returns the stored list reference, so changes made by the caller show up in this response.
     */
    public List<DealListing> getDeals() {
        return deals;
    }

    /**
     * Stores the given reference without copying; null is accepted and later returned by getDeals.
     */
    public void setDeals(List<DealListing> deals) {
        this.deals = deals;
    }

    /**
     * Offer details for one listing, reached through DealListing.getDeal. As a non-static inner
     * class, code outside DealsResponse can only create one through an existing instance, as
     * response.new DealInfo().
     */
    public class DealInfo{

        @SerializedName("title")
        @Expose
        private String title;

        /**
         * startDate and endDate stay raw strings; nothing here parses them or checks their order.
         */
        @SerializedName("start_date")
        @Expose
        private String startDate;

        /**
         * frontImage and detailsImage are separate image sets read from the front_image and
         * details_image keys.
         */
        @SerializedName("front_image")
        @Expose
        private ImageSet frontImage;

        @SerializedName("description")
        @Expose
        private String description;

        @SerializedName("details_image")
        @Expose
        private ImageSet detailsImage;

        @SerializedName("terms")
        @Expose
        private String terms;

        /**
         * A free-form string; nothing in this class limits its values.
         */
        @SerializedName("status")
        @Expose
        private String status;

        @SerializedName("end_date")
        @Expose
        private String endDate;

        public String getDescription() {
            return description;
        }

        public ImageSet getDetailsImage() {
            return detailsImage;
        }

        public String getEndDate() {
            return endDate;
        }

        public ImageSet getFrontImage() {
            return frontImage;
        }

        public String getStartDate() {
            return startDate;
        }

        public String getStatus() {
            return status;
        }

        public String getTerms() {
            return terms;
        }

        public String getTitle() {
            return title;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setDetailsImage(ImageSet detailsImage) {
            this.detailsImage = detailsImage;
        }

        public void setEndDate(String endDate) {
            this.endDate = endDate;
        }

        public void setFrontImage(ImageSet frontImage) {
            this.frontImage = frontImage;
        }

        public void setStartDate(String startDate) {
            this.startDate = startDate;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setTerms(String terms) {
            this.terms = terms;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * One entry of the deals list, also a non-static inner class; its deal field links it to the
     * DealInfo for the offer.
     */
    public class DealListing {

        @SerializedName("category_image")
        @Expose
        private ImageSet categoryImage;

        @SerializedName("category_id")
        @Expose
        private String categoryId;

        @SerializedName("title")
        @Expose
        private String title;

        /**
         * categorySort and sortOrder are boxed Integers, so an absent key gives null, and unboxing
         * that into an int throws a NullPointerException.
         */
        @SerializedName("category_sort")
        @Expose
        private Integer categorySort;

        @SerializedName("description")
        @Expose
        private String description;

        /**
         * Typed List<Object>, so Gson fills it with generic values: JSON objects become maps and
         * numbers become Doubles.
         */
        @SerializedName("communities")
        @Expose
        private List<Object> communities = null;

        @SerializedName("location_link")
        @Expose
        private String locationLink;

        /**
         * contactNumber, contactNumber2 and contactNumber3 are read independently; any of them may
         * be null.
         */
        @SerializedName("contact_number3")
        @Expose
        private String contactNumber3;

        /**
         * newFlag, featuredFlag and favorite are boxed Booleans, so absent keys read as null
         * rather than false.
         */
        @SerializedName("new_flag")
        @Expose
        private Boolean newFlag;

        @SerializedName("email")
        @Expose
        private String email;

        @SerializedName("working_hours")
        @Expose
        private String workingHours;

        /**
         * images holds several image sets, while logo and categoryImage each hold a single one.
         */
        @SerializedName("images")
        @Expose
        private List<ImageSet> images = null;

        @SerializedName("contact_number2")
        @Expose
        private String contactNumber2;

        @SerializedName("featured_flag")
        @Expose
        private Boolean featuredFlag;

        @SerializedName("deal")
        @Expose
        private DealInfo deal;

        @SerializedName("_id")
        @Expose
        private String id;

        @SerializedName("location")
        @Expose
        private String location;

        @SerializedName("logo")
        @Expose
        private ImageSet logo;

        @SerializedName("category")
        @Expose
        private String category;

        /**
         * Kept exactly as the server sends it; no parsing into a number or size happens here.
         */
        @SerializedName("img_size")
        @Expose
        private String imgSize;

        @SerializedName("contact_number")
        @Expose
        private String contactNumber;

        @SerializedName("favorite")
        @Expose
        private Boolean favorite;

        /**
         * Holds the __v key and is read back through getV.
         */
        @SerializedName("__v")
        @Expose
        private Integer v;

        @SerializedName("working_days")
        @Expose
        private String workingDays;

        @SerializedName("sort_order")
        @Expose
        private Integer sortOrder;

        @SerializedName("website")
        @Expose
        private String website;

        public String getCategory() {
            return category;
        }

        public String getCategoryId() {
            return categoryId;
        }

        public ImageSet getCategoryImage() {
            return categoryImage;
        }

        /**
         * Null when category_sort was absent from the JSON.
         */
        public Integer getCategorySort() {
            return categorySort;
        }

        /**
         * Returns the stored list, whose elements are Gson's generic maps, lists or primitives
         * rather than typed objects.
         */
        public List<Object> getCommunities() {
            return communities;
        }

        public String getContactNumber() {
            return contactNumber;
        }

        public String getContactNumber2() {
            return contactNumber2;
        }

        public String getContactNumber3() {
            return contactNumber3;
        }

        /**
         * Null when the listing arrived without a deal object.
         */
        public DealInfo getDeal() {
            return deal;
        }

        public String getDescription() {
            return description;
        }

        public String getEmail() {
            return email;
        }

        /**
         * Null rather than false when favorite was absent; Boolean.TRUE.equals(getFavorite())
         * treats that case as false.
         */
        public Boolean getFavorite() {
            return favorite;
        }

        public Boolean getFeaturedFlag() {
            return featuredFlag;
        }

        public String getId() {
            return id;
        }

        /**
         * Returns the stored list reference, or null when images was absent.
         */
        public List<ImageSet> getImages() {
            return images;
        }

        public String getImgSize() {
            return imgSize;
        }

        public String getLocation() {
            return location;
        }

        public String getLocationLink() {
            return locationLink;
        }

        public ImageSet getLogo() {
            return logo;
        }

        public Boolean getNewFlag() {
            return newFlag;
        }

        /**
         * Null when sort_order was absent; the same unboxing rule as getCategorySort applies.
         */
        public Integer getSortOrder() {
            return sortOrder;
        }

        public String getTitle() {
            return title;
        }

        public Integer getV() {
            return v;
        }

        public String getWebsite() {
            return website;
        }

        public String getWorkingDays() {
            return workingDays;
        }

        public String getWorkingHours() {
            return workingHours;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public void setCategoryId(String categoryId) {
            this.categoryId = categoryId;
        }

        public void setCategoryImage(ImageSet categoryImage) {
            this.categoryImage = categoryImage;
        }

        public void setCategorySort(Integer categorySort) {
            this.categorySort = categorySort;
        }

        /**
         * Replaces the list reference without checking the element types.
         */
        public void setCommunities(List<Object> communities) {
            this.communities = communities;
        }

        public void setContactNumber(String contactNumber) {
            this.contactNumber = contactNumber;
        }

        public void setContactNumber2(String contactNumber2) {
            this.contactNumber2 = contactNumber2;
        }

        public void setContactNumber3(String contactNumber3) {
            this.contactNumber3 = contactNumber3;
        }

        public void setDeal(DealInfo deal) {
            this.deal = deal;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        /**
         * Accepts null, which getFavorite then returns as is.
         */
        public void setFavorite(Boolean favorite) {
            this.favorite = favorite;
        }

        public void setFeaturedFlag(Boolean featuredFlag) {
            this.featuredFlag = featuredFlag;
        }

        public void setId(String id) {
            this.id = id;
        }

        /**
         * Stores the caller's list without copying, so later changes to it show through getImages.
         */
        public void setImages(List<ImageSet> images) {
            this.images = images;
        }

        public void setImgSize(String imgSize) {
            this.imgSize = imgSize;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public void setLocationLink(String locationLink) {
            this.locationLink = locationLink;
        }

        public void setLogo(ImageSet logo) {
            this.logo = logo;
        }

        public void setNewFlag(Boolean newFlag) {
            this.newFlag = newFlag;
        }

        public void setSortOrder(Integer sortOrder) {
            this.sortOrder = sortOrder;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setV(Integer v) {
            this.v = v;
        }

        public void setWebsite(String website) {
            this.website = website;
        }

        public void setWorkingDays(String workingDays) {
            this.workingDays = workingDays;
        }

        public void setWorkingHours(String workingHours) {
            this.workingHours = workingHours;
        }
    }


}
