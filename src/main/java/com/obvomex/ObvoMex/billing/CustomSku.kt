/*
 * Carries one sellable item's listing and price data, plus an optional DigitalPurchase, as an
 * immutable record that Android can pass between components through a Parcel. Secondary
 * constructors fill the fields they do not take with empty strings and zeros. writeToParcel and
 * CREATOR.createFromParcel must handle the ten fields in the same order, or values land in the
 * wrong properties.
 */
package com.obvomex.ObvoMex.billing

import android.os.Parcel
import android.os.Parcelable
import com.obvomex.ObvoMex.api.model.response.DigitalPurchase

data class CustomSku(
    val title: String,
    val description: String,
    val sku: String,
    val price: String,
    val type: String,
    val productId: String,
    val price_currency_code: String,
    val price_amount_micros: Long,
    val coinAmmount: Double,
    val digitalPurchase: DigitalPurchase?
) : Parcelable {
    /**
     * All strings are empty, both amounts are zero and there is no purchase.
     */
    constructor() : this("", "", "", "", "", "", "", 0, 0.0, null)
    /**
     * Only type and coinAmmount come from the caller, and title is set to a fixed literal.
     */
    constructor(type: String, coinAmmount: Double) : this(
        "title",
        "",
        "",
        "",
        type,
        "",
        "",
        0,
        coinAmmount,
        null
    )

    constructor(type: String) : this("", "", "", "", type, "", "", 0, 0.0, null)
    constructor(type: String, title: String, digitalPurchase: DigitalPurchase, description: String) : this(
        title,
        description,
        "",
        "",
        type,
        "",
        "",
        0,
        0.0,
        digitalPurchase
    )

    constructor(type: String, title: String) : this(title, "", "", "", type, "", "", 0, 0.0, null)
    constructor(sku: String, type: String, title: String) : this(
        title,
        "",
        sku,
        "",
        type,
        "",
        "",
        0,
        0.0,
        null
    )

    companion object CREATOR : Parcelable.Creator<CustomSku> {
        override fun createFromParcel(parcel: Parcel): CustomSku {
            // Reads fields in exactly the order writeToParcel writes them: seven strings, then the
            // Long, the Double and the nullable DigitalPurchase.
            return CustomSku(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readLong(), parcel.readDouble(),
                parcel.readParcelable(CustomSku::class.java.classLoader)
            )
        }

        override fun newArray(size: Int): Array<CustomSku?> {
            return arrayOfNulls(size)
        }
    }

    fun getPriceAmount(): Double {
        // Micros are millionths of a currency unit, so 1990000 becomes 1.99.
        return price_amount_micros/1000000.0
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(description)
        parcel.writeString(sku)
        parcel.writeString(price)
        parcel.writeString(type)
        parcel.writeString(productId)
        parcel.writeString(price_currency_code)
        parcel.writeLong(price_amount_micros)
        parcel.writeDouble(coinAmmount)
        // A null digitalPurchase is written as a null marker and read back as null.
        parcel.writeParcelable(digitalPurchase, flags)
    }
}
