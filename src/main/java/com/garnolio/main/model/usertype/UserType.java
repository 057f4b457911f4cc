/*
 * Defines user-type constants in three forms: numeric codes held as Strings, server type names and
 * display labels. Two switch-based methods convert between these forms.
 */
package com.garnolio.main.model.usertype;

public class UserType {

    public static final String PRIMARY = "primary";
    public static final String OWNER = "0";
    public static final String RESIDENT = "1";
    public static final String PRIMARY_TENANT = "2";
    public static final String SECONDARY_TENANT = "3";

    public static final String PRIMARY_TENANT_TYPE = "primary_tenant";
    public static final String SECONDARY_TENANT_TYPE = "secondary_tenant";
    public static final String RESIDENT_TYPE = "secondary";

    public static final String OWNER_VALUE = "Owner";
    public static final String RESIDENT_VALUE = "Resident";
    public static final String PRIMARY_TENANT_VALUE = "Primary Tenant";
    public static final String SECONDARY_TENANT_VALUE = "Secondary Tenant";


    public static String userTypeNames(String i) {
        String type = OWNER_VALUE;
        // Any code outside "0" to "3" keeps the Owner default, and a null argument throws
        // NullPointerException, as any switch on a String does. Code "2" yields "Tenant", not
        // PRIMARY_TENANT_VALUE.
        switch (i){
            case OWNER:
                type = OWNER_VALUE;
                break;

            case RESIDENT:
                type = RESIDENT_VALUE;
                break;
            case PRIMARY_TENANT:
                type = "Tenant";
                break;

            case SECONDARY_TENANT:
                type = SECONDARY_TENANT_VALUE;

        }

        return type;
    }


    public static String userTypesInIntegerValue(String name) {

        // Maps a type name to its code: "secondary" gives "1" and "primary" gives "0". An unknown
        // name returns "primary" itself rather than a code.
        String type = PRIMARY;

        switch (name){

            case SECONDARY_TENANT_TYPE:
                type = SECONDARY_TENANT;
                break;

            case PRIMARY_TENANT_TYPE:
                type = PRIMARY_TENANT;
                break;

            case RESIDENT_TYPE:
                type = RESIDENT;
                break;

            case PRIMARY:
                type = OWNER;
                break;

            default:
                break;
        }

        return type;

    }
}
