/*
 * Creates one Retrofit service proxy for each backend API interface when the class is first used,
 * then hands them out through static fields and getters. The static initializer takes every proxy
 * from RetrofitClient's two shared Retrofit instances, so all calls go through the same
 * OkHttpClient, Gson converter and RxJava call adapter. Auth is built against the server root, and
 * every other interface against its v1/ path. Nothing is created lazily: after initialization each
 * getter just returns whatever its field holds at that moment.
 */
package com.garnolio.main.api;

import com.garnolio.main.api.apisInterfaceClasses.AppConfigurations;
import com.garnolio.main.api.apisInterfaceClasses.Auth;
import com.garnolio.main.api.apisInterfaceClasses.BusinessListing;
import com.garnolio.main.api.apisInterfaceClasses.Discussion;
import com.garnolio.main.api.apisInterfaceClasses.Discussions;
import com.garnolio.main.api.apisInterfaceClasses.Event;
import com.garnolio.main.api.apisInterfaceClasses.Invite;
import com.garnolio.main.api.apisInterfaceClasses.Issue;
import com.garnolio.main.api.apisInterfaceClasses.Merchant;
import com.garnolio.main.api.apisInterfaceClasses.Message;
import com.garnolio.main.api.apisInterfaceClasses.Neighbors;
import com.garnolio.main.api.apisInterfaceClasses.Notification;
import com.garnolio.main.api.apisInterfaceClasses.OnlinePayment;
import com.garnolio.main.api.apisInterfaceClasses.Post;
import com.garnolio.main.api.apisInterfaceClasses.Profile;
import com.garnolio.main.api.apisInterfaceClasses.PropertySettings;
import com.garnolio.main.api.apisInterfaceClasses.PublicArea;
import com.garnolio.main.api.apisInterfaceClasses.ReferralsApiInterface;
import com.garnolio.main.api.apisInterfaceClasses.RequestsAndPermissionsApiInterface;
import com.garnolio.main.api.apisInterfaceClasses.Services;
import com.garnolio.main.api.apisInterfaceClasses.Shop;
import com.garnolio.main.api.apisInterfaceClasses.SocialAPis;
import com.garnolio.main.api.apisInterfaceClasses.StaticContent;
import com.garnolio.main.api.apisInterfaceClasses.User;

public class ApiClient {

    /**
     * These fields are public and non-final, so any code may read them directly or reassign them.
     * A reassignment is also seen through the matching getter, because each getter reads the field
     * rather than keeping its own copy.
     */
    public static User user;
    public static Auth auth;
    public static BusinessListing businessListing;
    public static Discussion discussion;
    public static Event event;
    public static Invite invite;
    public static Issue issue;
    public static Message message;
    public static Neighbors neighbors;
    public static Notification notification;
    public static Profile profile;
    public static PropertySettings propertySettings;
    public static Services services;
    public static SocialAPis socialApis;
    public static Post post;
    public static PublicArea publicArea;
    public static AppConfigurations appConfigurations;
    public static StaticContent staticContent;
    public static Merchant merchant;
    public static Shop shop;
    public static OnlinePayment onlinePayment;
    public static RequestsAndPermissionsApiInterface requestsAndPermissions;
    public static ReferralsApiInterface referrals;


    static {
        // Reading RetrofitClient here runs its class initializer first. If that throws, for
        // example because Retrofit rejects the base URL, ApiClient fails to initialize and every
        // later use of ApiClient throws NoClassDefFoundError. Apart from that, the order of these
        // assignments does not matter, since no proxy depends on another.
        user = RetrofitClient.getRetrofitV1().create(User.class);
        auth = RetrofitClient.getRetrofit().create(Auth.class);
        businessListing = RetrofitClient.getRetrofitV1().create(BusinessListing.class);
        discussion = RetrofitClient.getRetrofitV1().create(Discussion.class);
        Discussions discussions = RetrofitClient.getRetrofitV1().create(Discussions.class);
        event = RetrofitClient.getRetrofitV1().create(Event.class);
        invite = RetrofitClient.getRetrofitV1().create(Invite.class);
        issue = RetrofitClient.getRetrofitV1().create(Issue.class);
        message = RetrofitClient.getRetrofitV1().create(Message.class);
        neighbors = RetrofitClient.getRetrofitV1().create(Neighbors.class);
        notification = RetrofitClient.getRetrofitV1().create(Notification.class);
        profile = RetrofitClient.getRetrofitV1().create(Profile.class);
        propertySettings = RetrofitClient.getRetrofitV1().create(PropertySettings.class);
        services = RetrofitClient.getRetrofitV1().create(Services.class);
        socialApis = RetrofitClient.getRetrofitV1().create(SocialAPis.class);
        post = RetrofitClient.getRetrofitV1().create(Post.class);
        publicArea = RetrofitClient.getRetrofitV1().create(PublicArea.class);
        appConfigurations = RetrofitClient.getRetrofitV1().create(AppConfigurations.class);
        staticContent = RetrofitClient.getRetrofitV1().create(StaticContent.class);
        merchant = RetrofitClient.getRetrofitV1().create(Merchant.class);
        shop = RetrofitClient.getRetrofitV1().create(Shop.class);
        onlinePayment = RetrofitClient.getRetrofitV1().create(OnlinePayment.class);
        requestsAndPermissions =  RetrofitClient.getRetrofitV1().create(RequestsAndPermissionsApiInterface.class);
        referrals = RetrofitClient.getRetrofitV1().create(ReferralsApiInterface.class);
    }

    /**
     * Each getter returns the field as set by the static block or by a later reassignment. It
     * creates nothing, so the value is non-null unless some caller stored null.
     */
    public static AppConfigurations getAppConfigurations() {
        return appConfigurations;
    }

    public static Auth getAuth() {
        return auth;
    }

    public static BusinessListing getBusinessListing() {
        return businessListing;
    }

    public static Discussion getDiscussion() {
        return discussion;
    }

    public static Event getEvent() {
        return event;
    }

    public static Invite getInvite() {
        return invite;
    }

    public static Issue getIssue() {
        return issue;
    }

    public static Merchant getMerchant() {
        return merchant;
    }

    public static Message getMessage() {
        return message;
    }

    public static Neighbors getNeighbors() {
        return neighbors;
    }

    public static Notification getNotification() {
        return notification;
    }

    public static OnlinePayment getOnlinePayment() {
        return onlinePayment;
    }

    public static Post getPost() {
        return post;
    }

    public static Profile getProfile() {
        return profile;
    }

    public static PropertySettings getPropertySettings() {
        return propertySettings;
    }

    public static PublicArea getPublicArea() {
        return publicArea;
    }

    public static ReferralsApiInterface getReferrals() {
        return referrals;
    }

    public static Services getServices() {
        return services;
    }

    public static RequestsAndPermissionsApiInterface getRequestsAndPermissions() {
        return requestsAndPermissions;
    }

    public static Shop getShop() {
        return shop;
    }

    public static SocialAPis getSocialApis() {
        return socialApis;
    }

    public static StaticContent getStaticContent() {
        return staticContent;
    }

    public static User getUser() {
        return user;
    }
}
