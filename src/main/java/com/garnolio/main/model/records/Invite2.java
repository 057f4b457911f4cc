/*
 * Holds one invite record that the full constructor fills in and the getters read back; there are
 * no setters. Instances sort by their time in ascending order.
 */
package com.garnolio.main.model.records;

import java.util.Date;

public class Invite2 implements Comparable<Invite2> {

    /**
     * Starts at 1 and has no setter or constructor argument, so every instance reports 1.
     */
    private int postFlag = 1;
    private String inviteeName;
    private Date time;
    private String postId, dateLabelFormatted;
    private String inviteeDate, qrUrl;
    private int numberOfUses;
    private boolean isUsedFlag;
    private String code, unitName, unitId;


    /**
     * Leaves every reference null, numberOfUses at 0 and isUsedFlag false. Such an instance cannot
     * be compared, because compareTo dereferences time.
     */
    public Invite2() {

    }


    //Constructor
    public Invite2(String inviteeName, Date time, String postId, String inviteeDate, String dateLabelFormatted, String qrUrl, int numberOfUses, boolean isUsedFlag, String code ,String unitId, String unitName) {

        // The argument order differs from the field order: postId comes before inviteeDate, and
        // unitId before unitName. These are all Strings, so a swap still compiles.
        this.inviteeName = inviteeName;
        this.time = time;
        this.inviteeDate = inviteeDate;
        this.postId = postId;
        this.dateLabelFormatted = dateLabelFormatted;
        this.qrUrl = qrUrl;
        this.numberOfUses = numberOfUses;
        this.isUsedFlag = isUsedFlag;
        this.code = code;
        this.unitId = unitId;
        this.unitName = unitName;
    }

    public String getUnitId() {
        return unitId;
    }

    public String getUnitName() {
        return unitName;
    }

    public String getCode() {
        return code;
    }

    public int getPostFlag() {
        return postFlag;
    }

    public String getInviteeName() {
        return inviteeName;
    }

    public Date getTime() {
        return time;
    }

    public String getInviteeDate() {
        return inviteeDate;
    }

    public String getPostId() {
        return postId;
    }

    public String getDateFormatted() {
        return dateLabelFormatted;
    }

    public String getQrUrl() {
        return qrUrl;
    }

    public int getNumberOfUses() {
        return numberOfUses;
    }

    public boolean getIsUsedFlag() {
        return isUsedFlag;
    }

    @Override
    public int compareTo(Invite2 invite) {
        return time.compareTo(invite.time);
    }

}
