// Stand-in for the device's VoIP platform service: a BLF DSS key (number, line, media).
package vellabex.api.dsskey;

public class FvlDSSBlfKey extends FvlDSSKey {

    private String mNumber = "";
    private int mLine;
    private int mMedia;

    /** The key does not keep its index: FvlDSSKeyManager.setDSSKey is given it again. */
    public FvlDSSBlfKey(int index) {
    }

    public String getNumber() {
        return mNumber;
    }

    public void setNumber(String number) {
        mNumber = number;
    }

    public int getLine() {
        return mLine;
    }

    public void setLine(int line) {
        mLine = line;
    }

    public int getMedia() {
        return mMedia;
    }

    public void setMedia(int media) {
        mMedia = media;
    }
}
