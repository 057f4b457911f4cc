/*
 * Java-serializable organization record: name held as title, description, logo, images, website,
 * location link, address, terms, attached documents and an expired_number string.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Organization implements Serializable {
    @SerializedName("_id")
    public String id;
    @SerializedName("name")
    public String title;
    @SerializedName("description")
    public String description;

    @SerializedName("logo")
    public ImageSet logo;

    /**
     * logo is a single ImageSet, while images is a list of them.
     */
    @SerializedName("images")
    public ArrayList<ImageSet> images;
    @SerializedName("website")
    public String website;
    @SerializedName("location_link")
    public String locationLink;

    @SerializedName("address")
    public String address;

    @SerializedName("terms")
    public String terms;

    /**
     * Each Document carries a name, a url and a boxed index.
     */
    @SerializedName("attach_doc")
    public ArrayList<Document> attachedDocuments;

    @SerializedName("expired_number")
    public String expired_number;


}
