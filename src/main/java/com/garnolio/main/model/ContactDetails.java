/*
 * Groups an EmailList and PhoneNumbers read from the 'emails' and 'phones' keys.
 */
package com.garnolio.main.model;

import com.google.gson.annotations.SerializedName;

public class ContactDetails {
    @SerializedName("emails")
    public EmailList emails;
    @SerializedName("phones")
    public PhoneNumbers phones;


}
