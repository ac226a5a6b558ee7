// Stand-in for the device's VoIP platform service: the number profile of a call.
package vellabex.api.call;

public class FvlNumberProfile {

    private String mDialedNumber;
    private final int mLine;
    private String mDisplayName = "";

    public FvlNumberProfile(String number, int line) {
        mDialedNumber = number;
        mLine = line;
    }

    public String getDialedNumber() {
        return mDialedNumber;
    }

    public void setDialedNumber(String number) {
        mDialedNumber = number;
    }

    public int getLine() {
        return mLine;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public void setDisplayName(String name) {
        mDisplayName = name;
    }
}
