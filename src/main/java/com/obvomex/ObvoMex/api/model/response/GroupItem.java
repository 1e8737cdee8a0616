/*
 * Describes one forum group as Gson maps it, with parsers for a single item and for a
 * "forum_groups" array, and lets it pass between Android components as a Parcelable. The Parcel
 * constructor and writeToParcel must read and write the same fields in the same order, and CREATOR
 * hands that constructor to the framework. Membership is kept as a nullable number and exposed as
 * a GroupState. Equality rests on cms_id plus the superclass check.
 */
package com.obvomex.ObvoMex.api.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupItem extends Response implements Parcelable {

    /**
     * Gson fills this from either _id or id.
     */
    @SerializedName(value = "_id", alternate = "id")
    private long _id;

    @Expose
    private long cms_id;

    @Expose
    private String title;

    @Expose
    private boolean forum_enabled;

    @Expose
    private boolean enabled_for_feed;

    /**
     * Client-side selection flag with no JSON annotation here; it still travels through the
     * parcel.
     */
    private boolean isLocallySelected = false;

    @Expose
    private boolean locked;

    /**
     * Boxed so a missing value stays null; the getter turns null into JOIN and a number into the
     * GroupState at that position.
     */
    @Expose
    private Integer membership_status;

    @Expose
    private String description;

    @SerializedName("hero_image_url")
    private String heroImageUrl;

    @SerializedName("profile_images")
    private ArrayList<String> joinedUserImages;

    @SerializedName("total_members_count")
    private int totalMembersCount;

    @SerializedName("hidden_group")
    private boolean hiddenGroup;

    public boolean isForum_enabled() {
        return forum_enabled;
    }

    public void setForum_enabled(boolean forum_enabled) {
        this.forum_enabled = forum_enabled;
    }

    public boolean isEnabled_for_feed() {
        return enabled_for_feed;
    }

    public void setEnabled_for_feed(boolean enabled_for_feed) {
        this.enabled_for_feed = enabled_for_feed;
    }

    public boolean isLocallySelected() {
        return isLocallySelected;
    }

    public void setLocallySelected(boolean locallySelected) {
        isLocallySelected = locallySelected;
    }

    public long get_id() {
        return _id;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    public long getCms_id() {

        return cms_id;
    }

    public void setCms_id(long cms_id) {
        this.cms_id = cms_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * The number is an index into GroupState's declaration order: 0 JOINED, 1 REQUESTED, 2
     * REJECTED, 3 JOIN. Any other number throws ArrayIndexOutOfBoundsException, and reordering the
     * enum changes what stored numbers mean.
     */
    public GroupState getMembership_status() {
        return (membership_status == null) ? GroupState.JOIN : GroupState.values()[membership_status];
    }

    public void setMembership_status(Integer membership_status) {
        this.membership_status = membership_status;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setHeroImageUrl(String heroImageUrl) {
        this.heroImageUrl = heroImageUrl;
    }

    public String getHeroImageUrl() {
        return heroImageUrl;
    }

    public ArrayList<String> getJoinedUserImages() {
        return joinedUserImages;
    }

    public void setJoinedUserImages(ArrayList<String> joinedUserImages) {
        this.joinedUserImages = joinedUserImages;
    }

    public int getTotalMembersCount() {
        return totalMembersCount;
    }

    public void setTotalMembersCount(int totalMembersCount) {
        this.totalMembersCount = totalMembersCount;
    }

    public boolean isHiddenGroup() {
        return hiddenGroup;
    }

    public void setHiddenGroup(boolean hiddenGroup) {
        this.hiddenGroup = hiddenGroup;
    }


    public static final APIParsingModule<GroupItem> PARSER = new APIParsingModule<GroupItem>() {
        @Override
        public final GroupItem parse(RequestType requestType, JSONObject responseJSONObject, RestError error) {
            return parseGson(responseJSONObject, error, GroupItem.class);
        }
    };

    /**
     * An error or null JSON skips parsing and returns the list carrying that error. Otherwise each
     * "forum_groups" entry goes through PARSER, with i advanced in the body.
     */
    public static final APIParsingModule<ResponseList<GroupItem>> PARSER_OF_ARRAY = new APIParsingModule<ResponseList<GroupItem>>() {
        @Override
        public final ResponseList<GroupItem> parse(RequestType requestType, JSONObject responseJSONObject, RestError error) {
            ResponseList<GroupItem> result = new ResponseList<>();
            result.setRestError(error);

            if (error == null && responseJSONObject != null) {
                final JSONArray dataArray = responseJSONObject.optJSONArray("forum_groups");
                for (int i = 0; dataArray != null && i < dataArray.length(); )
                    result.add(PARSER.parse(requestType, dataArray.optJSONObject(i++), error));
            }
            return result;
        }
    };

    public GroupItem() {
    }


    /**
     * Reads fields in exactly the order writeToParcel writes them; any mismatch shifts every later
     * value.
     */
    protected GroupItem(Parcel in) {
        _id = in.readLong();
        cms_id = in.readLong();
        title = in.readString();
        forum_enabled = in.readByte() != 0;
        enabled_for_feed = in.readByte() != 0;
        locked = in.readByte() != 0;
        // A marker byte of 0 means the status was written as null and no int follows.
        if (in.readByte() == 0) {
            membership_status = null;
        } else {
            membership_status = in.readInt();
        }
        description = in.readString();
        heroImageUrl = in.readString();
        joinedUserImages = in.createStringArrayList();
        totalMembersCount = in.readInt();
        // isLocallySelected sits after totalMembersCount here and in writeToParcel, not in its
        // field-declaration position.
        isLocallySelected = in.readByte() != 0;
        hiddenGroup = in.readByte() != 0;
    }

    public static final Creator<GroupItem> CREATOR = new Creator<GroupItem>() {
        @Override
        public GroupItem createFromParcel(Parcel in) {
            return new GroupItem(in);
        }

        @Override
        public GroupItem[] newArray(int size) {
            return new GroupItem[size];
        }
    };


    @Override
    public int describeContents() {
        // 0 because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep in step with the Parcel constructor.
        dest.writeLong(_id);
        dest.writeLong(cms_id);
        dest.writeString(title);
        dest.writeByte((byte) (forum_enabled ? 1 : 0));
        dest.writeByte((byte) (enabled_for_feed ? 1 : 0));
        dest.writeByte((byte) (locked ? 1 : 0));
        // Marker byte 0 for null, else 1 followed by the int, so a null status survives the round
        // trip instead of turning into 0 (JOINED).
        if (membership_status == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(membership_status);
        }
        dest.writeString(description);
        dest.writeString(heroImageUrl);
        dest.writeStringList(joinedUserImages);
        dest.writeInt(totalMembersCount);
        dest.writeByte((byte) (isLocallySelected ? 1 : 0));
        dest.writeByte((byte) (hiddenGroup ? 1 : 0));
    }

    /**
     * Declaration order is part of the data format, because getMembership_status maps stored
     * numbers to these positions.
     */
    public enum GroupState {
        JOINED,
        REQUESTED,
        REJECTED,
        JOIN
    }


    /**
     * Equal when the superclass check passes and cms_id matches; _id, title and the other fields
     * are not compared here.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof GroupItem)) return false;
        if (!super.equals(o)) return false;
        GroupItem groupItem = (GroupItem) o;
        return cms_id == groupItem.cms_id;
    }

    /**
     * Combines the superclass hash with cms_id, the same inputs equals uses, so equal items hash
     * alike.
     */
    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), cms_id);
    }
}
