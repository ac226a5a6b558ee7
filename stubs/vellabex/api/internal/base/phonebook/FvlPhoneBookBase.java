// Stand-in for the device platform's phone book service: base of one network phone book (or one directory level of it).
package vellabex.api.internal.base.phonebook;

import android.os.Parcel;
import android.os.Parcelable;

import vellabex.api.phonebook.FvlContact;
import vellabex.api.phonebook.FvlContactSearchProfile;

public abstract class FvlPhoneBookBase implements Parcelable {
    protected final int mIndex;
    /** Directory url (XML) or dn (LDAP) of this level; null for the book's top level. */
    protected final String mPath;

    protected FvlPhoneBookBase(int index, String path) {
        mIndex = index;
        mPath = path;
    }

    protected FvlPhoneBookBase(Parcel in) {
        this(in.readInt(), in.readString());
    }

    public int getIndex() {
        return mIndex;
    }

    /** The N of the config keys. */
    public int getConfigIndex() {
        return mIndex + 1;
    }

    /** Connects (LDAP) or downloads (XML); false on failure. Blocking. */
    public abstract boolean open();

    public abstract void close();

    public abstract FvlContact[] getAllContact();

    public abstract FvlContact[] searchContact(FvlContactSearchProfile profile);

    /** The book for one directory level down, opened at that directory's url / dn. */
    public abstract FvlPhoneBookBase createDirectoryBook(FvlContact directory);

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mIndex);
        dest.writeString(mPath);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + getConfigIndex() + (mPath != null ? " " + mPath : "") + "]";
    }
}
