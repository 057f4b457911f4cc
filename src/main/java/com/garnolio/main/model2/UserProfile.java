/*
 * Carries a user's profile data: identity, unit and property links, contact lists, old and new
 * password strings, and a set of boolean flags. The fields are private and the class has only
 * setters, so values can leave the object only through reflection-based code such as a JSON
 * serializer. Callers build an instance with the empty or the two-argument constructor and set
 * just the fields they need. Every other field keeps its Java default.
 */
package com.garnolio.main.model2;

import java.util.List;

public class UserProfile {

    private String id;
    private String username;
    private String firstname;
    private String lastname;
    private String email;
    private String dob;
    private String gender;
    private String type;
    /**
     * default_property holds one UnitProperty, while primary_property and secondary_property hold
     * lists. unit_id and unit_name are separate Strings, independent of these objects, and nothing
     * here keeps them in step.
     */
    private UnitProperty default_property;
    private List<UnitProperty> primary_property;
    private List<UnitProperty> secondary_property;

    private String unit_id;
    private String unit_name;
    private String unit;
    private String status;

    private String name;
    private String image;

    /**
     * Every boolean field is a primitive, so an unset flag is false rather than absent. A
     * serializer that writes every field therefore sends false for each flag a caller never set.
     */
    private boolean public_profile;

    private boolean classified;
    private boolean my_event_flag;
    private boolean going_event_flag;

    /**
     * primary is a single String, while telephone, mobile, secondary and secondary_accounts are
     * lists. The list setters store the caller's list reference, so later changes to that list
     * show up here.
     */
    private List<String> telephone;
    private List<String> mobile;
    private List<String> secondary;
    private String primary;
    private List<String> secondary_accounts;

    /**
     * These are plain String fields, set through setOld_pass and setNew_pass; nothing in this
     * class checks or compares them.
     */
    private String old_pass;
    private String new_pass;

    private boolean messages;
    private boolean discussion;
    private boolean offers;
    private boolean recommendation;

    private boolean show_email;
    private boolean show_mobile;
    private boolean show_lastname;
    private boolean show_unit;
    private String description;
    private String profession;
    private boolean show_description;
    private boolean show_profession;

    /**
     * Leaves every String and list null and every boolean false.
     */
    public UserProfile() {

    }




    /**
     * Sets only description and profession. show_description and show_profession stay false, and
     * every other field keeps its default, so code that reads the whole object sees nulls
     * elsewhere.
     */
    public UserProfile(String description, String profession) {
        this.description = description;
        this.profession = profession;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDefault_property(UnitProperty default_property) {
        this.default_property = default_property;
    }

    public void setUnit_id(String unit_id) {
        this.unit_id = unit_id;
    }

    public void setUnit_name(String unit_name) {
        this.unit_name = unit_name;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setPublic_profile(boolean public_profile) {
        this.public_profile = public_profile;
    }

    public void setClassified(boolean classified) {
        this.classified = classified;
    }

    public void setMy_event_flag(boolean my_event_flag) {
        this.my_event_flag = my_event_flag;
    }

    public void setGoing_event_flag(boolean going_event_flag) {
        this.going_event_flag = going_event_flag;
    }

    public void setTelephone(List<String> telephone) {
        this.telephone = telephone;
    }

    public void setMobile(List<String> mobile) {
        this.mobile = mobile;
    }

    public void setSecondary(List<String> secondary) {
        this.secondary = secondary;
    }

    public void setPrimary(String primary) {
        this.primary = primary;
    }

    public void setSecondary_accounts(List<String> secondary_accounts) {
        this.secondary_accounts = secondary_accounts;
    }

    public void setOld_pass(String old_pass) {
        this.old_pass = old_pass;
    }

    public void setNew_pass(String new_pass) {
        this.new_pass = new_pass;
    }

    public void setMessages(boolean messages) {
        this.messages = messages;
    }

    public void setDiscussion(boolean discussion) {
        this.discussion = discussion;
    }

    public void setOffers(boolean offers) {
        this.offers = offers;
    }

    public void setRecommendation(boolean recommendation) {
        this.recommendation = recommendation;
    }

    public void setShow_email(boolean show_email) {
        this.show_email = show_email;
    }

    public void setShow_mobile(boolean show_mobile) {
        this.show_mobile = show_mobile;
    }

    public void setShow_lastname(boolean show_lastname) {
        this.show_lastname = show_lastname;
    }

    public void setShow_unit(boolean show_unit) {
        this.show_unit = show_unit;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public void setShow_description(boolean show_description) {
        this.show_description = show_description;
    }

    public void setShow_profession(boolean show_profession) {
        this.show_profession = show_profession;
    }

    /**
     * Stores the given list itself, and a null argument clears the field.
     */
    public void setPrimary_property(List<UnitProperty> primary_property) {
        this.primary_property = primary_property;
    }

    public void setSecondary_property(List<UnitProperty> secondary_property) {
        this.secondary_property = secondary_property;
    }
}
