/*
 * Holds the fields of a contact request as thirteen strings that can only be set, never read back
 * one by one; toString is the sole way to see the values. Setters store whatever they are given,
 * empty or null, without checks.
 */
package com.garnolio.main.model2;

public class ContactUsForm {
  /**
   * Every field starts null and stays null until its setter runs, so an unset field appears in
   * toString as the text null.
   */
  private String type;
  private String name;
  private String contact_number;
  private String position;
  private String email;
  private String location;
  private String community_name;
  private String community_id;
  private String description;
  private String company_type;
  private String business_type;
  private String unit_name;
  private String unit_owner;

  /**
   * Each setter simply replaces the field, so calling it twice keeps only the last value.
   */
  public void setBusiness_type(String business_type) {
    this.business_type = business_type;
  }

  public void setCommunity_id(String community_id) {
    this.community_id = community_id;
  }

  public void setCommunity_name(String community_name) {
    this.community_name = community_name;
  }

  public void setCompany_type(String company_type) {
    this.company_type = company_type;
  }

  public void setContact_number(String contact_number) {
    this.contact_number = contact_number;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public void setLocation(String location) {
    this.location = location;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setPosition(String position) {
    this.position = position;
  }

  public void setType(String type) {
    this.type = type;
  }

  public void setUnit_name(String unit_name) {
    this.unit_name = unit_name;
  }

  public void setUnit_owner(String unit_owner) {
    this.unit_owner = unit_owner;
  }

  @Override
  public String toString() {
    // Lists all thirteen fields in declaration order, each value in single quotes, for example
    // type='x', name='null' when only type was set; concatenating a null field yields the four
    // letters null rather than throwing.
    return "ContactUsForm{"
        + "type='"
        + type
        + '\''
        + ", name='"
        + name
        + '\''
        + ", contact_number='"
        + contact_number
        + '\''
        + ", position='"
        + position
        + '\''
        + ", email='"
        + email
        + '\''
        + ", location='"
        + location
        + '\''
        + ", community_name='"
        + community_name
        + '\''
        + ", community_id='"
        + community_id
        + '\''
        + ", description='"
        + description
        + '\''
        + ", company_type='"
        + company_type
        + '\''
        + ", business_type='"
        + business_type
        + '\''
        + ", unit_name='"
        + unit_name
        + '\''
        + ", unit_owner='"
        + unit_owner
        + '\''
        + '}';
  }
}
