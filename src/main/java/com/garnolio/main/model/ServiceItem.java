/*
 * Gson-mapped service entry listed in PermissionsResponse and shown by PermissionAdapter. It
 * shares many JSON keys with Service but uses boxed types and adds terms, code, type, sort order
 * and attached documents.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ServiceItem implements Serializable{

	@SerializedName("working_hours")
	public String working_hours;

	@SerializedName("working_days")
	public String working_days;

	@SerializedName("terms")
	public String terms;

	@SerializedName("contact_number")
	public String contact_number;

	@SerializedName("cost")
	public String cost;

	@SerializedName("description")
	public String description;

	/**
	 * The text PermissionAdapter puts on each row; null leaves that row's previous text.
	 */
	@SerializedName("title")
	public String title;

	@SerializedName("code")
	public String code;

	@SerializedName("type")
	public String type;

	@SerializedName("category_id")
	public String category_id;

	@SerializedName("_id")
	public String id;

	@SerializedName("comm_id")
	public String comm_id;

	@SerializedName("vendor")
	public Vendor vendor;

	@SerializedName("images")
	public ImageSet imagesObject;

	@SerializedName("author")
	public MemberSummary author;

	/**
	 * warranty, isCreditCard and sortOrder are boxed, so absent keys read as null, unlike the
	 * primitive flags in Service.
	 */
	@SerializedName("warranty")
	public Boolean warranty;

	@SerializedName("schedule")
	public ArrayList<DeliverySchedule> serviceScheduleItems;

	@SerializedName("time_range")
	public ArrayList<String> servicesTimeRanges;

	@SerializedName("credit_card_delivery")
	public Boolean isCreditCard;

	@SerializedName("sort_order")
	public Integer sortOrder;

	/**
	 * The key must stay spelled attatch_doc to match the JSON.
	 */
	@SerializedName("attatch_doc")
	public ArrayList<Document> attachedDocuments;
}
