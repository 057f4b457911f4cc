/*
 * User model for a unit, built from the model UnitUser DTO, with static filters that split a DTO
 * list into pending and non-pending users visible at a given user level. Each DTO that is kept
 * goes through fromUserDto, which joins the names and converts the user type with UserType.
 * Instances are parcelled through BaseParcelable: the private Parcel constructor delegates to
 * readFromParcel, whose field order must match writeToParcel, including two nested lists of the
 * same type.
 */
package com.garnolio.main.model2;

import android.os.Parcel;

import com.garnolio.main.prefs.UserPrefs;
import com.garnolio.main.model.usertype.UserType;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;

public class UnitUser extends BaseParcelable{

    String userId;
    String userName;
    String unitStatus;
    String rentStartDate;
    /**
     * Nested lists of this same type, null until a setter or readFromParcel assigns them.
     */
    ArrayList<UnitUser> activeUsersList, pendingUsersList;
    String userType;



    public UnitUser() {
    }

    private UnitUser(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Keeps DTOs whose status equals "pending" and that the level admits. Level "0" admits every
     * user, level "2" admits secondary_tenant users plus the user whose id matches
     * UserPrefs.getUserId(), and any other level admits none. For example, at level "2" a pending
     * user of another type with another id is dropped. Each status must be non-null, and userType
     * and userId are read only at level "2".
     */
    public static ArrayList<UnitUser> pendingUsers(@NonNull List<com.garnolio.main.model.UnitUser> unitUsers, String userLevel){

        UnitUser unitUser1 = new UnitUser();
        ArrayList<UnitUser> myMoonshotUserList = new ArrayList<>();
        for (com.garnolio.main.model.UnitUser unitUserVar: unitUsers){
            if(unitUserVar.status.equals("pending")){
                if(userLevel.equals("0") || (userLevel.equals("2") && unitUserVar.userType.equals("secondary_tenant")) || (userLevel.equals("2") && unitUserVar.userId.equals(UserPrefs.getUserId()))) {
                    myMoonshotUserList.add(UnitUser.fromUserDto(unitUserVar));
                }
            }}
        unitUser1.setPendingUsersList(myMoonshotUserList);
        return myMoonshotUserList;
    }


    /**
     * Applies the same level rule as pendingUsers to every status other than "pending", so a user
     * the level admits appears in exactly one of the two results.
     */
    public static ArrayList<UnitUser> activeUsers(@NonNull List<com.garnolio.main.model.UnitUser> unitUsers, String userLevel){


        UnitUser unitUser1 = new UnitUser();
        ArrayList<UnitUser> myMoonshotUserList = new ArrayList<>();
        for (com.garnolio.main.model.UnitUser unitUserVar: unitUsers){
            if(!unitUserVar.status.equals("pending")){
                if(userLevel.equals("0") || (userLevel.equals("2") && unitUserVar.userType.equals("secondary_tenant")) || (userLevel.equals("2") && unitUserVar.userId.equals(UserPrefs.getUserId()))){
                    myMoonshotUserList.add(UnitUser.fromUserDto(unitUserVar));
                }
            }}
        unitUser1.setActiveUsersList(myMoonshotUserList);
        return myMoonshotUserList;
    }

    /**
     * The name is the first and last name joined by one space, and a null part prints as "null"
     * through string concatenation. The stored userType is UserType's converted value, not the raw
     * DTO string that the filters compare.
     */
    public static UnitUser fromUserDto(@NonNull com.garnolio.main.model.UnitUser unitUser) {
        UnitUser myMoonshotUser = new UnitUser();
        myMoonshotUser.setUserId(unitUser.userId);
        myMoonshotUser.setUserName(unitUser.firstName + " " + unitUser.lastName);
        myMoonshotUser.setRentStartDate(unitUser.rentStartDate);
        myMoonshotUser.setUnitStatus(unitUser.status);
        myMoonshotUser.setUserType(UserType.userTypesInIntegerValue(unitUser.userType));

        return myMoonshotUser;
    }

    public static final Creator<UnitUser> CREATOR = new Creator<UnitUser>() {
        @Override
        public UnitUser createFromParcel(Parcel in) {
            return new UnitUser(in);
        }

        @Override
        public UnitUser[] newArray(int size) {
            return new UnitUser[size];
        }
    };

    public ArrayList<UnitUser> getActiveUsersList() {
        return activeUsersList;
    }

    public ArrayList<UnitUser> getPendingUsersList() {
        return pendingUsersList;
    }
    public String getRentStartDate() {
        return rentStartDate;
    }

    public String getUnitStatus() {
        return unitStatus;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserType() {
        return userType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes each nested list with writeTypedList, so its elements are parcelled recursively
     * through this same method.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(userId);
        parcel.writeString(userName);
        parcel.writeString(userType);
        parcel.writeTypedList(activeUsersList);
        parcel.writeTypedList(pendingUsersList);
        parcel.writeString(rentStartDate);
        parcel.writeString(unitStatus);
    }

    /**
     * Reads fields in writeToParcel's order and rebuilds the nested lists through CREATOR, which
     * calls this method again for every element.
     */
    @Override
    public void readFromParcel(Parcel parcel) {
        userId = parcel.readString();
        userName = parcel.readString();
        userType = parcel.readString();
        activeUsersList = parcel.createTypedArrayList(CREATOR);
        pendingUsersList = parcel.createTypedArrayList(CREATOR);
        rentStartDate = parcel.readString();
        unitStatus = parcel.readString();
    }

    public void setActiveUsersList(ArrayList<UnitUser> activeUsersList) {
        this.activeUsersList = activeUsersList;
    }

    public void setPendingUsersList(ArrayList<UnitUser> pendingUsersList) {
        this.pendingUsersList = pendingUsersList;
    }
    public void setRentStartDate(String rentStartDate) {
        this.rentStartDate = rentStartDate;
    }

    public void setUnitStatus(String unitStatus) {
        this.unitStatus = unitStatus;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }
}
