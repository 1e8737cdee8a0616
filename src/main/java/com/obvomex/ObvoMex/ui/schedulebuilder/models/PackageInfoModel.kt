/*
 * Holds a package's id, title, description, amount and subscription variant, and flattens them
 * into an Android Parcel so the object can pass through Intents or Bundles, to be rebuilt through
 * the CREATOR field.
 */
package com.obvomex.ObvoMex.ui.schedulebuilder.models

import android.os.Parcel
import android.os.Parcelable

data class PackageInfoModel(
    val id: Long,
    val title: String,
    val description: String,
    val amount: Int,
    val variant: SubscriptionTypeEnum
) : Parcelable {

    /**
     * The write order here must match the read order in createFromParcel. The enum is stored by
     * its name and restored with valueOf, which throws on a name it does not know.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(title)
        parcel.writeString(description)
        parcel.writeInt(amount)
        parcel.writeString(variant.name)
    }

    override fun describeContents(): Int = 0

    class Creator : Parcelable.Creator<PackageInfoModel> {
        override fun createFromParcel(parcel: Parcel): PackageInfoModel {
            return PackageInfoModel(
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                SubscriptionTypeEnum.valueOf(parcel.readString()!!)
            )
        }

        override fun newArray(size: Int): Array<PackageInfoModel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PackageInfoModel> = Creator()
    }
}
