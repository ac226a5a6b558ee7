// Stand-in for the device's VoIP platform service: a DSS (programmable) key.
package vellabex.api.dsskey;

public class FvlDSSKey {

    private final int mIndex;

    protected FvlDSSKey(int index) {
        mIndex = index;
    }

    public int getIndex() {
        return mIndex;
    }
}
