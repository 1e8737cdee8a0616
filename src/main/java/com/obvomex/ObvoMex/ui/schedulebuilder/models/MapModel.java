/*
 * Carries a map place that Gson fills from JSON under its serialized names and that Android passes
 * between components as a Parcelable. The parceled form holds the four fields in a fixed order.
 * The list parser turns a response's "maps" array into a ResponseList.
 */
package com.obvomex.ObvoMex.ui.schedulebuilder.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.ResponseList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A place of a schedule shown on its map: name, address and position.
 */
public class MapModel implements Parcelable {

    @SerializedName("name")
    private String name;
    @SerializedName("address")
    private String address;
    /**
     * A coordinate absent from the JSON stays 0.0, which is itself a valid position, so a missing
     * value cannot be told apart from zero.
     */
    @SerializedName("latitude")
    private double latitude;
    @SerializedName("longitude")
    private double longitude;

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Reads in the same order writeToParcel writes: name, address, latitude, longitude. Changing
     * one side alone misreads every field after the change.
     */
    protected MapModel(Parcel in) {
        name = in.readString();
        address = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(address);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    @Override
    public int describeContents() {
        // Zero, since no file descriptors are parceled.
        return 0;
    }

    /**
     * Parcelable requires this static CREATOR to rebuild single instances and arrays from a
     * Parcel.
     */
    public static final Creator<MapModel> CREATOR = new Creator<MapModel>() {
        @Override
        public MapModel createFromParcel(Parcel in) {
            return new MapModel(in);
        }

        @Override
        public MapModel[] newArray(int size) {
            return new MapModel[size];
        }
    };

    /** The places under "maps". */
    public static final APIParsingModule<ResponseList<MapModel>> PARSER_OF_ARRAY = new APIParsingModule<ResponseList<MapModel>>() {
        @Override
        public ResponseList<MapModel> parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            ResponseList<MapModel> list = new ResponseList<>();
            list.setRestError(restError);
            // On an error or a null body the list comes back carrying the error and no items; a
            // missing "maps" array also yields an empty list.
            if (restError != null || jsonObject == null) return list;
            JSONArray maps = jsonObject.optJSONArray("maps");
            for (int i = 0; maps != null && i < maps.length(); i++) {
                list.add(GSON.fromJson(maps.optJSONObject(i).toString(), MapModel.class));
            }
            return list;
        }
    };
}
