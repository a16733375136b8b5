/*
 * Holds one billing code of the config: its id, name and price. writeToParcel and the Parcel
 * constructor must use the same field order, id then name then price, or a code read back gets its
 * fields shifted.
 */
package mobi.zendanix.sdk.billing;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A billing code of the config. It travels in the SMS result intents, so it is Parcelable.
 */
public class BillingCode implements Parcelable {
    private String id;
    private String name;
    private double price;

    /**
     * Only CREATOR calls this; the config's codes are filled in by Gson instead.
     */
    private BillingCode(Parcel in) {
        id = in.readString();
        name = in.readString();
        price = in.readDouble();
    }

    public String getId() {
        return id;
    }

    public double getPrice() {
        return price;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeDouble(price);
    }

    @Override
    public String toString() {
        // Prints as its id alone, for example "001".
        return id;
    }

    public static final Creator<BillingCode> CREATOR = new Creator<BillingCode>() {
        @Override
        public BillingCode createFromParcel(Parcel in) {
            return new BillingCode(in);
        }

        @Override
        public BillingCode[] newArray(int size) {
            return new BillingCode[size];
        }
    };
}
