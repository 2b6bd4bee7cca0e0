/*
 * Turns a full-profile JSON answer into public fields that the profile screen reads directly. The
 * JSON constructor builds the user first, since the name case forms and the current photo fall
 * back to its values. It then reads the flags (1 means true), text fields, lists, block info,
 * counters, sections and the birth date. The no-argument constructor leaves everything at
 * defaults, with empty collections and a null user. getCounter, isDeactivated and the getters read
 * these fields.
 */
package com.dalsaza.lite.api;

import com.vk.dto.newsfeed.entries.ProfilesRecommendations;
import com.vk.dto.user.UserProfile;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A user's profile as the profile screen shows it: the user, the viewer's relation to them
 * (friendStatus 0 none, 1 request sent, 2 request received, 3 friends; blacklisted) and what the
 * page offers.
 */
public class ExtendedUserProfile {
    public UserProfile user;
    public int friendStatus;
    public boolean blacklisted;
    public boolean canSendRequestMessage;
    public boolean subscriptionRequestOnly;
    public boolean subscribeWithoutRequest;
    public boolean canPost;
    public boolean canSendGifts;
    public boolean canCall;
    public boolean closed;
    public boolean serviceProfile;
    public boolean hidden;
    public boolean followersHidden;
    public String screenName;
    public String firstNameGen;
    public String lastNameGen;
    public String firstNameAcc;
    public String lastNameAcc;
    public String firstNameDat;
    public String nameGenitive;
    public String deactivated;
    public String currentPhoto;
    public String status;
    public String city;
    public String work;
    public ProfilesRecommendations recommendations;
    public List<Object> stories = new ArrayList<>();
    public BlockInfo blockInfo;
    public MoneyReceiverInfo moneyReceiverInfo;
    public Map<String, Integer> counters = new HashMap<>();
    public Set<String> sections = new HashSet<>();
    /**
     * The JSON constructor doesn't fill it, so it stays null until assigned.
     */
    public ArrayList<UserProfile> mutualFriends;
    public int birthDay;
    public int birthMonth;
    public List<String> universities = new ArrayList<>();
    public List<String> schools = new ArrayList<>();

    public ExtendedUserProfile() {
    }

    /** Reads the answer of users.getFullProfile. */
    public ExtendedUserProfile(JSONObject o) {
        user = new UserProfile(o);
        friendStatus = o.optInt("friend_status");
        blacklisted = o.optInt("blacklisted_by_me") == 1;
        canSendRequestMessage = o.optInt("can_send_friend_request_message") == 1;
        subscriptionRequestOnly = o.optInt("subscription_request_only") == 1;
        subscribeWithoutRequest = o.optInt("subscribe_without_request") == 1;
        canPost = o.optInt("can_post") == 1;
        canSendGifts = o.optInt("can_send_gifts") == 1;
        canCall = o.optInt("can_call") == 1;
        // Closed only when the page is closed and access is explicitly denied: with is_closed true
        // and no can_access_closed, the default true leaves closed false.
        closed = o.optBoolean("is_closed") && !o.optBoolean("can_access_closed", true);
        serviceProfile = o.optInt("service_profile") == 1;
        hidden = o.optInt("hidden") == 1;
        followersHidden = o.optInt("followers_hidden") == 1;
        // Null when the key is absent, not empty text.
        screenName = o.has("screen_name") ? o.optString("screen_name") : null;
        // Each case form falls back to the plain name, so nameGenitive is the plain full name when
        // the answer has no genitive forms.
        firstNameGen = o.optString("first_name_gen", user.firstName);
        lastNameGen = o.optString("last_name_gen", user.lastName);
        firstNameAcc = o.optString("first_name_acc", user.firstName);
        lastNameAcc = o.optString("last_name_acc", user.lastName);
        firstNameDat = o.optString("first_name_dat", user.firstName);
        nameGenitive = firstNameGen + " " + lastNameGen;
        // Null when absent, which is what isDeactivated tests.
        deactivated = o.has("deactivated") ? o.optString("deactivated") : null;
        // Copies the reference at construction; assigning a new photo to user later does not
        // change it.
        currentPhoto = user.photo;
        status = o.optString("status", "");
        city = o.optJSONObject("city") != null ? o.optJSONObject("city").optString("title") : null;
        work = o.has("occupation") ? o.optJSONObject("occupation").optString("name") : null;
        JSONArray u = o.optJSONArray("universities");
        // Names keep the array's order; a missing array leaves the list empty.
        for (int i = 0; u != null && i < u.length(); i++) universities.add(u.optJSONObject(i).optString("name"));
        JSONArray sc = o.optJSONArray("schools");
        for (int i = 0; sc != null && i < sc.length(); i++) schools.add(sc.optJSONObject(i).optString("name"));
        // blockInfo stays null unless ban_info is present.
        if (o.has("ban_info")) {
            blockInfo = new BlockInfo();
            blockInfo.until = o.optJSONObject("ban_info").optLong("until");
        }
        JSONObject c = o.optJSONObject("counters");
        if (c != null) {
            // Every counter key is copied, and a non-numeric value is stored as 0.
            for (java.util.Iterator<String> it = c.keys(); it.hasNext(); ) {
                String key = it.next();
                counters.put(key, c.optInt(key));
            }
        }
        JSONArray s = o.optJSONArray("sections");
        // A set, so repeated section names collapse into one.
        for (int i = 0; s != null && i < s.length(); i++) sections.add(s.optString(i));
        // "12.5.1990" splits into three parts and gives day 12, month 5; "12.5" gives the same
        // without a year; a missing bdate splits into one part and leaves both at 0.
        String[] date = o.optString("bdate", "").split("\\.");
        if (date.length >= 2) {
            birthDay = Integer.parseInt(date[0]);
            birthMonth = Integer.parseInt(date[1]);
        }
    }

    /** The same user as {@link #user}. */
    public UserProfile getProfile() {
        return user;
    }

    /** The same block as {@link #blockInfo}. */
    public BlockInfo getBanInfo() {
        return blockInfo;
    }

    /**
     * A counter the answer lacked reads 0, the same as one sent as 0.
     */
    public int getCounter(String name) {
        Integer value = counters.get(name);
        return value == null ? 0 : value;
    }

    public boolean isDeactivated() {
        return deactivated != null;
    }

    /** The page is blocked by the site; until is the end in seconds, 0 = for good. */
    public static class BlockInfo {
        public long until;
    }

    public static class MoneyReceiverInfo {
        public boolean canSend;

        public boolean canSendMoney() {
            return canSend;
        }
    }
}
