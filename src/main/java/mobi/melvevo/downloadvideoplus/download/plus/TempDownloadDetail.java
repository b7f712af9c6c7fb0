/*
 * Carries one download link's URL and size between components as a Parcelable. It is the item type
 * that DownloadLinkAdapter lists.
 */
package mobi.melvevo.downloadvideoplus.download.plus;

import android.os.Parcel;
import android.os.Parcelable;

public class TempDownloadDetail implements Parcelable {

    /**
     * Parcel rebuilds instances through this CREATOR, and newArray lets it make typed arrays.
     */
    public static final Creator<TempDownloadDetail> CREATOR = new Creator() {
        public final Object createFromParcel(Parcel parcel) {
            return new TempDownloadDetail(parcel);
        }

        public final Object[] newArray(int length) {
            return new TempDownloadDetail[length];
        }
    };
    public int size;
    public String url;


    /**
     * Fields are read in the order writeToParcel writes them, size then url. Changing one order
     * without the other would mix up the values.
     */
    protected TempDownloadDetail(Parcel in) {
        this.size = in.readInt();
        this.url = in.readString();
    }

    public TempDownloadDetail(String url, int size) {
        this.size = size;
        this.url = url;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.size);
        dest.writeString(this.url);
    }
}
