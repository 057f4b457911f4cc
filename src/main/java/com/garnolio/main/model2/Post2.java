/*
 * Turns server post objects (EventDetail and Post3) into one flat Parcelable view model, so a post
 * can be passed between Android components. Likes and comments are stored as parallel per-field
 * lists. Each private list builder walks its source list once and adds one entry per item in
 * source order, so index k in every comment list describes the same comment, and likewise for
 * likes. writeToParcel and readFromParcel must handle the same fields in the same sequence, and
 * CREATOR reaches readFromParcel through the private Parcel constructor. enableReopen compares
 * statusLastUpdate plus a day limit from UserPrefs against the current time.
 */
package com.garnolio.main.model2;

import android.os.Parcel;
import android.os.Parcelable;

import com.garnolio.main.model.EventDetail;
import com.garnolio.main.model.MemberInfo;
import com.garnolio.main.model.Post3;
import com.garnolio.main.model.Comment;
import com.garnolio.main.prefs.UserPrefs;
import com.garnolio.main.helpers.DateHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import lombok.NonNull;

public class Post2 extends BaseParcelable {

    /**
     * Counts are kept as text, for example likesCount is String.valueOf of the likes list size.
     * time holds DateHelper.timeAgo output computed from the post id, not a raw timestamp.
     */
    String id, userName, title, likesCount, commentsCount, memberType,
            description, postType, userId, time, referenceId, eventDate, eventLocation, eventCost;

    /**
     * Boxed, so it can hold null from the factories, but writeToParcel unboxes it and
     * readFromParcel always restores a non-null true or false.
     */
    Boolean isLiked;
    /**
     * commentsImagesItemDto has one slot per comment, with null where that comment has no image,
     * so it lines up with the other comment lists.
     */
    List<ImageItem> imagesItemDto, commentsImagesItemDto;
    boolean isReported;

    /**
     * servicesTimeSlots is filled only through its setter and is not written to or read from the
     * parcel, so it does not survive a parcel round trip.
     */
    ArrayList<String> likeUserNames, likeUserIds, likeMemberTypes,
            commentUserNames, commentUserTypes, comments, commentsTime, commentUserIds, servicesTimeSlots;
    /**
     * Filled from each Comment.index, in the same order as the other comment lists.
     */
    ArrayList<Integer> commentsIndices;
    ArrayList<ServiceOrderItem> serviceOrderItems;
    /**
     * Holds the size of the source's going list as text, or falls back to likesCount when going is
     * absent.
     */
    String numberOfEventJoins;

    String requestCategory;
    String postStatus;
    String requestTime;
    String plannedDate;
    String requestTotalPrice;
    String statusLastUpdate;
    /**
     * Copied from the source rate and parceled as an int.
     */
    int ServiceRate;
    String unitName, unitId;
    String location;
    String project_id;

    /**
     * No factory method sets these, so they stay 0 unless a setter is called; they are still
     * parceled as doubles.
     */
    double longitude, latitude;
    String timeRange;

    /**
     * These fields are only set through setters; both parcel methods write and read them as plain
     * strings.
     */
    String mdUrl, mdImageurl, mdTitle, mdDescription, mdSitename, mdMediatype, mdFavicon;
    String mobile;

    /**
     * Used by the factory methods, which then fill fields through setters.
     */
    @SuppressWarnings("unused")
    public Post2() {
    }

    /**
     * Only CREATOR calls this; all field restoration happens in readFromParcel.
     */
    private Post2(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Produces exactly one entry per comment and puts null for comments without imagesObject, so
     * positions stay aligned. For example, three comments where only the second has an image give
     * [null, image, null].
     */
    @NonNull
    private static ArrayList<ImageItem> commentsImages(@NonNull List<Comment> commentItems) {
        int size = commentItems.size();
        ArrayList<ImageItem> outList = new ArrayList<>(size);
        for (Comment i : commentItems) {
            outList.add((i.imagesObject != null) ? ImageItem.fromPostDTO(i.imagesObject) : null);
        }
        return outList;
    }

    /**
     * Copies each comment's index field in order. Unboxed-to-boxed storage keeps whatever value
     * the comment holds.
     */
    @NonNull
    private static ArrayList<Integer> commentsIndices(@NonNull List<Comment> commentItems) {
        int size = commentItems.size();
        ArrayList<Integer> outList = new ArrayList<>(size);
        for (Comment i : commentItems) {
            outList.add(i.index);
        }
        return outList;
    }

    @NonNull
    private static ArrayList<String> commentsList(@NonNull List<Comment> commentItems) {
        int size = commentItems.size();
        ArrayList<String> outList = new ArrayList<>(size);
        for (Comment i : commentItems) {
            outList.add(i.comment);
        }
        return outList;
    }

    /**
     * Passes the comment id, not a date field, to DateHelper.timeAgo, so the shown age is derived
     * from the id.
     */
    @NonNull
    private static ArrayList<String> commentsTime(@NonNull List<Comment> commentItems) {
        int size = commentItems.size();
        ArrayList<String> outList = new ArrayList<>(size);
        for (Comment i : commentItems) {
            outList.add(DateHelper.timeAgo(i.id));
        }
        return outList;
    }

    /**
     * Like the other comment builders, an empty comment list yields an empty list and never null.
     */
    @NonNull
    private static ArrayList<String> commentsUserIds(@NonNull List<Comment> commentItems) {
        int size = commentItems.size();
        ArrayList<String> outList = new ArrayList<>(size);
        for (Comment i : commentItems) {
            outList.add(i.user_id);
        }
        return outList;
    }

    @NonNull
    private static ArrayList<String> commentsUserNames(@NonNull List<Comment> commentItems) {
        int size = commentItems.size();
        ArrayList<String> outList = new ArrayList<>(size);
        for (Comment i : commentItems) {
            outList.add(i.userName);
        }
        return outList;
    }

    @NonNull
    private static ArrayList<String> commentsUserTypes(@NonNull List<Comment> commentItems) {
        int size = commentItems.size();
        ArrayList<String> outList = new ArrayList<>(size);
        for (Comment i : commentItems) {
            outList.add(i.memberType);
        }
        return outList;
    }

    /**
     * Builds a Post2 from an EventDetail. publicPostAdapter chooses publicId over referenceId, and
     * isPostDetails switches to the detail post type and turns on time range, mobile and service
     * order items. author is dereferenced without a check, so it must be non-null.
     */
    @SuppressWarnings("SameParameterValue")
    public static Post2 fromPostDTO(@NonNull EventDetail postItem, boolean publicPostAdapter, boolean isPostDetails) {
        Post2 p = new Post2();

        p.setId(postItem.postId);
        p.setUserName(postItem.author.username);
        p.setTitle(postItem.postTitle);

        // When likes is null, likesCount stays null, and so does numberOfEventJoins if going is
        // also null.
        if (postItem.likes != null)
            p.setLikesCount(String.valueOf(postItem.likes.size()));

        // The server count wins when present. Only when commentsCount is null is comments.size()
        // used, which then requires comments to be non-null.
        p.setCommentsCount(postItem.commentsCount == null ? String.valueOf(postItem.comments.size()) : postItem.commentsCount);
        p.setMemberType(postItem.author.memberType);
        p.setDescription(postItem.description);
        p.setIsLiked(postItem.likeFlag);
        if (isPostDetails) {
            p.setPostType(postItem.postDetailType);
            p.setTimeRange(postItem.timeRange);
            if (postItem.author.mobile != null) {
                // Only the first mobile number is kept. An empty mobile list would throw here,
                // outside any try block.
                p.setMobile(postItem.author.mobile.get(0));
            }
            // A conversion failure is printed and leaves serviceOrderItems null, while the rest of
            // the post is still built.
            try {
                if (postItem.serviceOrderItems != null)
                    p.setServiceOrderItems(ServiceOrderItem.fromPostDTO(postItem.serviceOrderItems));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else p.setPostType(postItem.postType);
        // If image conversion throws, imagesItemDto stays null instead of aborting the whole post.
        try {
            p.setImagesItemDto(ImageItem.fromPostDTO(postItem.images));
        } catch (Exception e) {
            e.printStackTrace();
        }
        p.setReported(postItem.reported);
        p.setUserId(postItem.author.userId);
        p.setTime(DateHelper.timeAgo(postItem.postId));

        // The public feed uses publicId as the reference and every other caller uses referenceId.
        p.setReferenceId(!publicPostAdapter ? postItem.referenceId : postItem.publicId);

        p.setEventDate(postItem.startDate);
        p.setEventLocation(postItem.location);
        p.setEventCost(postItem.eventCost);

        // The three like lists are built from the same source list, so they have equal length and
        // matching order. Without likes they remain null.
        if (postItem.likes != null) {
            p.setLikeUserNames(likesUserNames(postItem.likes));
            p.setLikeUserIds(likesUserIds(postItem.likes));
            p.setLikeMemberTypes(likesUserTypes(postItem.likes));
        }

        // All six comment lists come from the same source list in one pass each, keeping index k
        // aligned across them. Only the image list is guarded, because ImageItem conversion may
        // throw.
        if (postItem.comments != null) {
            p.setCommentUserNames(commentsUserNames(postItem.comments));
            p.setCommentUserIds(commentsUserIds(postItem.comments));
            p.setCommentUserTypes(commentsUserTypes(postItem.comments));
            p.setCommentsTime(commentsTime(postItem.comments));
            p.setComments(commentsList(postItem.comments));
            p.setCommentsIndices(commentsIndices(postItem.comments));
            try {
                p.setCommentsImagesItemDto(commentsImages(postItem.comments));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // For example, a going list with 4 entries gives "4". A null going list copies the
        // already-set likes count, for example "2" for two likes.
        p.setNumberOfEventJoins(postItem.going != null ? String.valueOf(postItem.going.size()) : p.getLikesCount());

        p.setRequestCategory(postItem.category);
        p.setPostStatus(postItem.status);
        p.setPlannedDate(postItem.plannedDate);
        p.setRequestTotalPrice(postItem.requestTotalPrice);
        p.setRequestTime(postItem.requestTime);
        p.setStatusLastUpdate(postItem.statusLastUpdated);
        p.setServiceRate(postItem.rate);
        // Unit name and id are set together, only when a unit object exists.
        if (postItem.unit != null) {
            p.setUnitName(postItem.unit.unit_name);
            p.setUnitId(postItem.unit.unit_id);
        }
        // Only longitude is tested, so a post at longitude exactly 0 also keeps its text. The
        // coordinates themselves are not copied onto the Post2.
        if (postItem.longitude == 0) { /*Location text is only kept when no coordinates were given*/
            p.setLocation(postItem.location);
        }
        p.setProject_id(postItem.project_id);
        return p;
    }

    /**
     * Returns one Post2 per input in input order, with the same two flags applied to every item.
     * An empty input gives an empty list.
     */
    @SuppressWarnings("SameParameterValue")
    public static List<Post2> fromPostDTO(@NonNull List<EventDetail> publicPostItems, boolean publicPostAdapter, boolean isPostDetails) {
        List<Post2> postItems = new ArrayList<>(publicPostItems.size());
        for (EventDetail p : publicPostItems) {
            postItems.add(fromPostDTO(p, publicPostAdapter, isPostDetails));
        }
        return postItems;
    }

    /**
     * Builds a Post2 from a Post3 feed item. from, likes and commentItems must be non-null,
     * because their sizes are read before the later null checks. Event, request, unit, location
     * and coordinate fields are left unset, and referenceId is always publicId.
     */
    public static Post2 fromPublicIssuePostDTO(@NonNull Post3 postItem) {
        Post2 p = new Post2();

        p.setId(postItem.id);
        p.setUserName(postItem.from.username);
        p.setTitle(postItem.title);

        p.setLikesCount(String.valueOf(postItem.likes.size()));
        p.setCommentsCount(String.valueOf(postItem.commentItems.size()));
        p.setMemberType(postItem.from.memberType);
        p.setDescription(postItem.description);
        p.setIsLiked(postItem.likeFlag);
        // Always the feed post type; this path has no detail-type switch.
        p.setPostType(postItem.postType);

        try {
            p.setImagesItemDto(ImageItem.fromPostDTO(postItem.images));
        } catch (Exception e) {
            e.printStackTrace();
        }
        p.setReported(postItem.reported);
        p.setUserId(postItem.from.userId);
        p.setTime(DateHelper.timeAgo(postItem.id));

        // Unlike the EventDetail path, there is no choice here between referenceId and publicId.
        p.setReferenceId(postItem.publicId);

        if (postItem.likes != null) {
            p.setLikeUserNames(likesUserNames(postItem.likes));
            p.setLikeUserIds(likesUserIds(postItem.likes));
            p.setLikeMemberTypes(likesUserTypes(postItem.likes));
        }

        if (postItem.commentItems != null) {
            p.setCommentUserNames(commentsUserNames(postItem.commentItems));
            p.setCommentUserIds(commentsUserIds(postItem.commentItems));
            p.setCommentUserTypes(commentsUserTypes(postItem.commentItems));
            p.setCommentsTime(commentsTime(postItem.commentItems));
            p.setComments(commentsList(postItem.commentItems));
            p.setCommentsIndices(commentsIndices(postItem.commentItems));
            try {
                p.setCommentsImagesItemDto(commentsImages(postItem.commentItems));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return p;
    }

    /**
     * Maps each Post3 in order through fromPublicIssuePostDTO, so an empty list gives an empty
     * result.
     */
    public static List<Post2> fromPublicPostDTO(@NonNull List<Post3> publicPostItems) {
        List<Post2> postItems = new ArrayList<>(publicPostItems.size());
        for (Post3 p : publicPostItems) {
            postItems.add(fromPublicIssuePostDTO(p));
        }
        return postItems;
    }

    /**
     * Copies user_id of each liker in order, aligned with likesUserNames.
     */
    @NonNull
    private static ArrayList<String> likesUserIds(@NonNull List<MemberInfo> likesItems) {
        int size = likesItems.size();
        ArrayList<String> outList = new ArrayList<>(size);
        for (MemberInfo i : likesItems) {
            outList.add(i.user_id);
        }
        return outList;
    }

    @NonNull
    private static ArrayList<String> likesUserNames(@NonNull List<MemberInfo> likesItems) {
        int size = likesItems.size();
        ArrayList<String> outList = new ArrayList<>(size);
        for (MemberInfo i : likesItems) {
            outList.add(i.userName);
        }
        return outList;
    }

    /**
     * Ignores each item's data and adds the literal "member" once per like, so only the list
     * length matters. For example, three likes give ["member", "member", "member"].
     */
    @NonNull
    private static ArrayList<String> likesUserTypes(@NonNull List<MemberInfo> likesItems) {
        int size = likesItems.size();
        ArrayList<String> outList = new ArrayList<>(size);
        for (MemberInfo i : likesItems) {
            outList.add("member");
        }
        return outList;
    }

    /**
     * Parcelable.Creator that Android uses to rebuild Post2 objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<Post2> CREATOR = new Parcelable.Creator<Post2>() {
        @Override
        public Post2 createFromParcel(Parcel in) {
            return new Post2(in);
        }

        @Override
        public Post2[] newArray(int size) {
            return new Post2[size];
        }
    };

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns true while statusLastUpdate plus UserPrefs.getReopenLimits() days is still later
     * than now. With a 7-day limit, an update 3 days ago lands 4 days ahead and gives true, while
     * an update 10 days ago lands 3 days in the past and gives false.
     */
    public boolean enableReopen() {
        // 'Z' is quoted, so it is matched as a literal letter and the time is interpreted in the
        // device's default time zone, not UTC.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
        Calendar cal = Calendar.getInstance();
        try {
            // If parsing fails, the calendar keeps the current time, so with a positive limit the
            // method returns true.
            cal.setTime(dateFormat.parse(statusLastUpdate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        cal.add(Calendar.DATE, UserPrefs.getReopenLimits());
        // Compares against a fresh Calendar, so the result depends on the moment of the call.
        return cal.after(Calendar.getInstance());
    }

    public ArrayList<String> getCommentUserIds() {
        return commentUserIds;
    }

    public ArrayList<String> getCommentUserNames() {
        return commentUserNames;
    }

    public ArrayList<String> getCommentUserTypes() {
        return commentUserTypes;
    }

    public ArrayList<String> getComments() {
        return comments;
    }

    public String getCommentsCount() {
        return commentsCount;
    }

    public List<ImageItem> getCommentsImagesItemDto() {
        return commentsImagesItemDto;
    }

    public ArrayList<Integer> getCommentsIndices() {
        return commentsIndices;
    }

    public ArrayList<String> getCommentsTime() {
        return commentsTime;
    }

    public String getDescription() {
        return description;
    }

    public String getEventCost() {
        return eventCost;
    }

    public String getEventDate() {
        return eventDate;
    }

    public String getEventLocation() {
        return eventLocation;
    }

    public String getId() {
        return id;
    }

    public List<ImageItem> getImagesItemDto() {
        return imagesItemDto;
    }

    public Boolean getIsLiked() {
        return isLiked;
    }

    public double getLatitude() {
        return latitude;
    }

    public ArrayList<String> getLikeMemberTypes() {
        return likeMemberTypes;
    }

    public ArrayList<String> getLikeUserIds() {
        return likeUserIds;
    }

    public ArrayList<String> getLikeUserNames() {
        return likeUserNames;
    }

    public String getLikesCount() {
        return likesCount;
    }

    public String getLocation() {
        return location;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getMdDescription() {
        return mdDescription;
    }

    public String getMdFavicon() {
        return mdFavicon;
    }

    public String getMdImageurl() {
        return mdImageurl;
    }

    public String getMdMediatype() {
        return mdMediatype;
    }

    public String getMdSitename() {
        return mdSitename;
    }

    public String getMdTitle() {
        return mdTitle;
    }

    public String getMdUrl() {
        return mdUrl;
    }

    public String getMemberType() {
        return memberType;
    }

    public String getMobile() {
        return mobile;
    }

    public String getNumberOfEventJoins() {
        return numberOfEventJoins;
    }

    public String getPlannedDate() {
        return plannedDate;
    }

    public String getPostStatus() {
        return postStatus;
    }

    public String getPostType() {
        return postType;
    }

    public String getProject_id() {
        return project_id;
    }

    public String getReferenceId() {
        return referenceId;
    }

    public String getRequestCategory() {
        return requestCategory;
    }

    public String getRequestTime() {
        return requestTime;
    }

    public String getRequestTotalPrice() {
        return requestTotalPrice;
    }

    public ArrayList<ServiceOrderItem> getServiceOrderItems() {
        return serviceOrderItems;
    }

    public int getServiceRate() {
        return ServiceRate;
    }

    /**
     * Returns whatever was last set. This list is not restored from a parcel.
     */
    public ArrayList<String> getServicesTimeSlots() {
        return servicesTimeSlots;
    }

    public String getStatusLastUpdate() {
        return statusLastUpdate;
    }

    public String getTime() {
        return time;
    }

    public String getTimeRange() {
        return timeRange;
    }

    public String getTitle() {
        return title;
    }

    public String getUnitId() {
        return unitId;
    }

    public String getUnitName() {
        return unitName;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Backed by the primitive field, which is written as 1 or 0 when parceled.
     */
    public boolean isReported() {
        return isReported;
    }

    /**
     * Restores every parceled field in exactly the order writeToParcel writes them. Adding,
     * removing or reordering a field on one side shifts every later read and corrupts the rest of
     * the object.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public void readFromParcel(Parcel in) {
        // Parcel fills existing lists, so they must exist before reading
        imagesItemDto = new ArrayList<>();
        likeUserNames = new ArrayList<>();
        likeUserIds = new ArrayList<>();
        likeMemberTypes = new ArrayList<>();
        commentUserNames = new ArrayList<>();
        commentsIndices = new ArrayList<>();
        commentUserTypes = new ArrayList<>();
        comments = new ArrayList<>();
        commentsTime = new ArrayList<>();
        commentUserIds = new ArrayList<>();
        commentsImagesItemDto = new ArrayList<>();
        serviceOrderItems = new ArrayList<>();

        id = in.readString();
        userName = in.readString();
        title = in.readString();
        likesCount = in.readString();
        commentsCount = in.readString();
        memberType = in.readString();
        description = in.readString();
        // Any value other than 1 reads as false, so isLiked is never null after unparceling.
        isLiked = in.readInt() == 1;
        postType = in.readString();
        // A failure is printed and reading continues with the next field, but later fields are
        // then read from wherever the parcel position was left.
        try {
            in.readTypedList(imagesItemDto, ImageItem.CREATOR);
        } catch (Exception e) {
            e.printStackTrace();
        }
        isReported = (in.readInt() == 1);
        userId = in.readString();
        time = in.readString();
        referenceId = in.readString();
        eventDate = in.readString();
        eventLocation = in.readString();
        eventCost = in.readString();
        in.readStringList(likeUserNames);
        in.readStringList(likeUserIds);
        in.readStringList(likeMemberTypes);
        in.readStringList(commentUserNames);
        // Integer entries are stored as basic parcel values, so no class loader is needed to read
        // them back.
        in.readList(commentsIndices, null);
        in.readStringList(commentUserTypes);
        in.readStringList(comments);
        in.readStringList(commentsTime);
        in.readStringList(commentUserIds);
        numberOfEventJoins = in.readString();

        requestCategory = in.readString();
        postStatus = in.readString();
        requestTime = in.readString();
        plannedDate = in.readString();
        requestTotalPrice = in.readString();
        statusLastUpdate = in.readString();
        // Read as an int to match writeInt on the writing side.
        ServiceRate = in.readInt();
        unitName = in.readString();
        unitId = in.readString();
        location = in.readString();
        // Longitude is read before latitude, matching the write order.
        longitude = in.readDouble();
        latitude = in.readDouble();

        timeRange = in.readString();

        mdUrl = in.readString();
        mdImageurl = in.readString();
        mdTitle = in.readString();
        mdDescription = in.readString();
        mdSitename = in.readString();
        mdMediatype = in.readString();
        mdFavicon = in.readString();

        mobile = in.readString();
        // These typed lists come last in the stream, after mobile, so they must keep their
        // position relative to project_id.
        in.readTypedList(commentsImagesItemDto, ImageItem.CREATOR);
        in.readTypedList(serviceOrderItems, ServiceOrderItem.CREATOR);
        project_id = in.readString();

    }

    public void setCommentUserIds(ArrayList<String> commentUserIds) {
        this.commentUserIds = commentUserIds;
    }

    public void setCommentUserNames(ArrayList<String> commentUserNames) {
        this.commentUserNames = commentUserNames;
    }

    public void setCommentUserTypes(ArrayList<String> commentUserTypes) {
        this.commentUserTypes = commentUserTypes;
    }

    public void setComments(ArrayList<String> comments) {
        this.comments = comments;
    }

    public void setCommentsCount(String commentsCount) {
        this.commentsCount = commentsCount;
    }

    public void setCommentsImagesItemDto(List<ImageItem> commentsImagesItemDto) {
        this.commentsImagesItemDto = commentsImagesItemDto;
    }

    public void setCommentsIndices(ArrayList<Integer> commentsIndices) {
        this.commentsIndices = commentsIndices;
    }

    public void setCommentsTime(ArrayList<String> commentsTime) {
        this.commentsTime = commentsTime;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEventCost(String eventCost) {
        this.eventCost = eventCost;
    }

    public void setEventDate(String eventDate) {
        this.eventDate = eventDate;
    }

    public void setEventLocation(String eventLocation) {
        this.eventLocation = eventLocation;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImagesItemDto(List<ImageItem> imagesItemDto) {
        this.imagesItemDto = imagesItemDto;
    }

    public void setIsLiked(Boolean isLiked) {
        this.isLiked = isLiked;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLikeMemberTypes(ArrayList<String> likeMemberTypes) {
        this.likeMemberTypes = likeMemberTypes;
    }

    public void setLikeUserIds(ArrayList<String> likeUserIds) {
        this.likeUserIds = likeUserIds;
    }

    public void setLikeUserNames(ArrayList<String> likeUserNames) {
        this.likeUserNames = likeUserNames;
    }

    public void setLikesCount(String likesCount) {
        this.likesCount = likesCount;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setMdDescription(String mdDescription) {
        this.mdDescription = mdDescription;
    }

    public void setMdFavicon(String mdFavicon) {
        this.mdFavicon = mdFavicon;
    }

    public void setMdImageurl(String mdImageurl) {
        this.mdImageurl = mdImageurl;
    }

    public void setMdMediatype(String mdMediatype) {
        this.mdMediatype = mdMediatype;
    }

    public void setMdSitename(String mdSitename) {
        this.mdSitename = mdSitename;
    }

    public void setMdTitle(String mdTitle) {
        this.mdTitle = mdTitle;
    }

    public void setMdUrl(String mdUrl) {
        this.mdUrl = mdUrl;
    }

    public void setMemberType(String memberType) {
        this.memberType = memberType;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setNumberOfEventJoins(String numberOfEventJoins) {
        this.numberOfEventJoins = numberOfEventJoins;
    }

    public void setPlannedDate(String plannedDate) {
        this.plannedDate = plannedDate;
    }

    public void setPostStatus(String postStatus) {
        this.postStatus = postStatus;
    }

    public void setPostType(String postType) {
        this.postType = postType;
    }

    public void setProject_id(String project_id) {
        this.project_id = project_id;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    /**
     * Stores into isReported, which is parceled right after the image list.
     */
    public void setReported(boolean reported) {
        isReported = reported;
    }

    public void setRequestCategory(String requestCategory) {
        this.requestCategory = requestCategory;
    }

    public void setRequestTime(String requestTime) {
        this.requestTime = requestTime;
    }

    public void setRequestTotalPrice(String requestTotalPrice) {
        this.requestTotalPrice = requestTotalPrice;
    }

    public void setServiceOrderItems(ArrayList<ServiceOrderItem> serviceOrderItems) {
        this.serviceOrderItems = serviceOrderItems;
    }

    /**
     * Writes the capitalized field ServiceRate, which getServiceRate returns and both parcel
     * methods handle as an int.
     */
    public void setServiceRate(int serviceRate) {
        ServiceRate = serviceRate;
    }

    public void setServicesTimeSlots(ArrayList<String> servicesTimeSlots) {
        this.servicesTimeSlots = servicesTimeSlots;
    }

    public void setStatusLastUpdate(String statusLastUpdate) {
        this.statusLastUpdate = statusLastUpdate;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTimeRange(String timeRange) {
        this.timeRange = timeRange;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Writes fields in the sequence readFromParcel expects. The flags argument is unused, and
     * servicesTimeSlots is not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeString(id);
        dest.writeString(userName);
        dest.writeString(title);
        dest.writeString(likesCount);
        dest.writeString(commentsCount);
        dest.writeString(memberType);
        dest.writeString(description);
        // isLiked is unboxed here, so it must be non-null before parceling. The 1 or 0 value is
        // turned back into a boolean by readFromParcel.
        dest.writeInt(isLiked ? 1 : 0);
        dest.writeString(postType);
        // Each ImageItem writes itself through its own Parcelable code, and readFromParcel reads
        // it back with ImageItem.CREATOR.
        dest.writeTypedList(imagesItemDto);
        dest.writeInt(isReported ? 1 : 0);
        dest.writeString(userId);
        dest.writeString(time);
        dest.writeString(referenceId);
        dest.writeString(eventDate);
        dest.writeString(eventLocation);
        dest.writeString(eventCost);
        dest.writeStringList(likeUserNames);
        dest.writeStringList(likeUserIds);
        dest.writeStringList(likeMemberTypes);
        dest.writeStringList(commentUserNames);
        // Written with writeList, not writeStringList, because the elements are Integer. readList
        // restores them in the matching slot.
        dest.writeList(commentsIndices);
        dest.writeStringList(commentUserTypes);
        dest.writeStringList(comments);
        dest.writeStringList(commentsTime);
        dest.writeStringList(commentUserIds);
        dest.writeString(numberOfEventJoins);

        dest.writeString(requestCategory);
        dest.writeString(postStatus);
        dest.writeString(requestTime);
        dest.writeString(plannedDate);
        dest.writeString(requestTotalPrice);
        dest.writeString(statusLastUpdate);
        // Primitive int, so no null case applies, unlike the boxed isLiked.
        dest.writeInt(ServiceRate);
        dest.writeString(unitName);
        dest.writeString(unitId);
        dest.writeString(location);

        // Always written, even when still 0 because no factory method set them.
        dest.writeDouble(longitude);
        dest.writeDouble(latitude);

        dest.writeString(timeRange);

        dest.writeString(mdUrl);
        dest.writeString(mdImageurl);
        dest.writeString(mdTitle);
        dest.writeString(mdDescription);
        dest.writeString(mdSitename);
        dest.writeString(mdMediatype);
        dest.writeString(mdFavicon);

        dest.writeString(mobile);
        // Comment images and service order items are read back with their own CREATORs in this
        // same order.
        dest.writeTypedList(commentsImagesItemDto);
        dest.writeTypedList(serviceOrderItems);
        // Last field in the stream, so a new field added after it must also be read after
        // project_id in readFromParcel.
        dest.writeString(project_id);
    }
}
