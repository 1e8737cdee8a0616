/*
 * Holds one tab's title, type and argument bundle, and flattens them into a Parcel and back so
 * tabs can travel in saved state or an Intent. writeToParcel and the Parcel constructor must keep
 * the same field order, title then type then bundle. CREATOR is what the platform calls to rebuild
 * instances.
 */
package com.obvomex.ObvoMex.ui;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A tab of a tab host: its title, its type (the card type the tab shows) and the arguments of
 * the fragment shown for it.
 */
public class Tab implements Parcelable {
    private final String title;
    private final String type;
    private final Bundle bundle;

    public Tab(String title, String type, Bundle bundle) {
        this.title = title;
        this.type = type;
        this.bundle = bundle;
    }

    protected Tab(Parcel in) {
        title = in.readString();
        type = in.readString();
        // The bundle is read with this class's class loader so that Parcelable values stored
        // inside it can be unmarshalled.
        bundle = in.readBundle(getClass().getClassLoader());
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public Bundle getBundle() {
        return bundle;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(type);
        dest.writeBundle(bundle);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Tab> CREATOR = new Creator<Tab>() {
        @Override
        public Tab createFromParcel(Parcel in) {
            return new Tab(in);
        }

        @Override
        public Tab[] newArray(int size) {
            return new Tab[size];
        }
    };
}
