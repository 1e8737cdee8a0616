/*
 * Models a concert offer for sale and passes it between screens as a Parcelable. The parcel
 * constructor and writeToParcel handle the fields one by one, in the same order. The one-argument
 * constructor reuses the class to carry only a unit price.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A concert on sale: venue, address, start, ticket price, and the tickets the user picked.
 */
public class Concert implements Parcelable {

    @SerializedName("venue_name")
    private String venueName;
    @SerializedName("address")
    private String address;
    @SerializedName("start_time")
    private String startTime;
    @SerializedName("price")
    private String price;
    @SerializedName("send_receipt")
    private boolean sendReceipt;
    @SerializedName("selected_ticket_count")
    private int selectedTicketCount;

    public String getVenueName() {
        return venueName;
    }

    public String getAddress() {
        return address;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getPrice() {
        return price;
    }

    public boolean isSendReceipt() {
        return sendReceipt;
    }

    public int getSelectedTicketCount() {
        return selectedTicketCount;
    }

    /**
     * Reads in exactly the order writeToParcel writes: four strings, one byte, one int. Adding or
     * moving a field means changing both methods the same way.
     */
    protected Concert(Parcel in) {
        venueName = in.readString();
        address = in.readString();
        startTime = in.readString();
        price = in.readString();
        // The boolean travels as a byte, so 1 reads back as true and 0 as false.
        sendReceipt = in.readByte() != 0;
        selectedTicketCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(venueName);
        dest.writeString(address);
        dest.writeString(startTime);
        dest.writeString(price);
        // Written as 1 or 0 to match the byte read in the parcel constructor.
        dest.writeByte((byte) (sendReceipt ? 1 : 0));
        dest.writeInt(selectedTicketCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Concert> CREATOR = new Creator<Concert>() {
        @Override
        public Concert createFromParcel(Parcel in) {
            return new Concert(in);
        }

        @Override
        public Concert[] newArray(int size) {
            return new Concert[size];
        }
    };

    // merch: a product bought through the checkout carries its unit price as a concert
    public Concert(String price) {
        // Sets only the price. The other strings stay null, sendReceipt false and
        // selectedTicketCount 0, and these defaults are what a parcel of this object carries.
        this.price = price;
    }
}
