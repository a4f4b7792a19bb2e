package io.wellanor.wellanorSdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Channel membership flags layered on the base user fields. The JSON keys come from the
 * SerializedName values, not the field names.
 */
public class WellaNorChannelUser extends WellaNorUser {

    @SerializedName("admin")
    public boolean isAdmin;

    @SerializedName("read")
    public boolean hasReadPermission;

    @SerializedName("write")
    public boolean hasWritePermission;

    @SerializedName("invited")
    public boolean isInvited;

    @SerializedName("requested")
    public boolean didRequestToJoin;

    @SerializedName("subscribe")
    public boolean isSubscribed;

    public static final Parcelable.Creator<WellaNorChannelUser> CREATOR = new Parcelable.Creator() {
        @Override
        public WellaNorChannelUser createFromParcel(Parcel parcel) {
            return new WellaNorChannelUser(parcel);
        }

        @Override
        public WellaNorChannelUser[] newArray(int size) {
            return new WellaNorChannelUser[size];
        }
    };

    public WellaNorChannelUser() {

    }

    /**
     * 0 because the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Copies id, externalId, name, email, avatarUrl, data and isTeamAdmin from the user parameter
     *
     * @param user contains data to fulfill the channel user
     */
    void fulfillWithUser(WellaNorUser user) {
        // Only base user fields are overwritten. The six channel flags keep their current values.
        this.id = user.id;
        this.externalId = user.externalId;
        this.name = user.name;
        this.email = user.email;
        this.avatarUrl = user.avatarUrl;
        this.data = user.data;
        this.isTeamAdmin = user.isTeamAdmin;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass fields are written first, so the private Parcel constructor must read them
        // first, in the same order.
        super.writeToParcel(dest, flags);
        // Each flag is written as 1 or 0. On reading, only exactly 1 becomes true.
        dest.writeInt(this.isAdmin ? 1 : 0);
        dest.writeInt(this.hasReadPermission ? 1 : 0);
        dest.writeInt(this.hasWritePermission ? 1 : 0);
        dest.writeInt(this.isInvited ? 1 : 0);
        dest.writeInt(this.didRequestToJoin ? 1 : 0);
        dest.writeInt(this.isSubscribed ? 1 : 0);
    }

    private WellaNorChannelUser(Parcel source) {
        // Reads must mirror writeToParcel field for field. Otherwise every later flag shifts by
        // one.
        super(source);
        this.isAdmin = source.readInt() == 1;
        this.hasReadPermission = source.readInt() == 1;
        this.hasWritePermission = source.readInt() == 1;
        this.isInvited = source.readInt() == 1;
        this.didRequestToJoin = source.readInt() == 1;
        this.isSubscribed = source.readInt() == 1;
    }
}
