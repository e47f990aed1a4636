/*
 * Parcels a subclass by writing its Gson JSON as one string. creator<T>() reads that string back
 * into T, and each subclass takes its CREATOR from it.
 */
package ucux.entity.homework

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson

/** A Parcelable that goes into a Parcel as its JSON form. */
abstract class SerialParcelable : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(Gson().toJson(this))

    companion object {
        inline fun <reified T : SerialParcelable> creator() = object : Parcelable.Creator<T> {
            // The reified T gives Gson the concrete class to rebuild.
            override fun createFromParcel(source: Parcel): T = Gson().fromJson(source.readString(), T::class.java)
            override fun newArray(size: Int) = arrayOfNulls<T>(size)
        }
    }
}
