// Stand-in for the device platform's phone book service: one contact or directory of a network phone book.
package vellabex.api.phonebook;

import android.os.Parcel;
import android.os.Parcelable;

public class FvlContact implements Parcelable {
    private final String mName;
    private final String mNumber1;
    private final String mNumber2;
    private final String mNumber3;
    private final int mLine;
    private final boolean mDirectory;
    private final String mPath;

    public FvlContact(String name, String number1, String number2, String number3, int line) {
        this(name, number1, number2, number3, line, false, null);
    }

    private FvlContact(String name, String n1, String n2, String n3, int line, boolean dir, String path) {
        mName = name;
        mNumber1 = n1;
        mNumber2 = n2;
        mNumber3 = n3;
        mLine = line;
        mDirectory = dir;
        mPath = path;
    }

    /** A directory entry; path is its url (XML) or dn (LDAP). */
    public static FvlContact createDirectory(String name, String path) {
        return new FvlContact(name, null, null, null, 0, true, path);
    }

    public String getName() {
        return mName;
    }

    public String getNumber1() {
        return mNumber1;
    }

    public String getNumber2() {
        return mNumber2;
    }

    public String getNumber3() {
        return mNumber3;
    }

    public int getLine() {
        return mLine;
    }

    public boolean isDirectory() {
        return mDirectory;
    }

    public String getDirectoryPath() {
        return mPath;
    }

    @Override
    public String toString() {
        return (mDirectory ? "Directory[" + mName + " " + mPath : "Contact[" + mName + " " + mNumber1
                + " " + mNumber2 + " " + mNumber3 + " line " + mLine) + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mNumber1);
        dest.writeString(mNumber2);
        dest.writeString(mNumber3);
        dest.writeInt(mLine);
        dest.writeInt(mDirectory ? 1 : 0);
        dest.writeString(mPath);
    }

    public static final Creator<FvlContact> CREATOR = new Creator<FvlContact>() {
        @Override
        public FvlContact createFromParcel(Parcel in) {
            return new FvlContact(in.readString(), in.readString(), in.readString(), in.readString(),
                    in.readInt(), in.readInt() == 1, in.readString());
        }

        @Override
        public FvlContact[] newArray(int size) {
            return new FvlContact[size];
        }
    };
}
