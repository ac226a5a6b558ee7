/*
 * Plain mutable bean for one entrance guard record: door index, display name, number and line,
 * each set and read through its own accessor with no checks.
 */
package com.android.contacts.entranceguard;

/**
 * Entrance guard
 *
 */
public class EntranceGuard {
    /**
     * Door index; EntranceLoader formats it into a fallback name when the name is empty.
     */
    private int mDoor;
    private String mDoorName;
    private int mLine;
    private String mNumber;

    public int getDoor() {
        return mDoor;
    }

    public void setDoor(int Door) {
        this.mDoor = Door;
    }

    public String getDoorName() {
        return mDoorName;
    }

    public void setDoorName(String mDoorName) {
        this.mDoorName = mDoorName;
    }

    public String getNumber() {
        return mNumber;
    }

    public void setNumber(String mNumber) {
        this.mNumber = mNumber;
    }

    public int getLine() {
        return mLine;
    }

    public void setLine(int mLine) {
        this.mLine = mLine;
    }
}
