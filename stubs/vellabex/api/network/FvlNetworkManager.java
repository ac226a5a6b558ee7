// Stand-in for the device's VoIP platform service: network state, read from Android's
// ConnectivityManager.
package vellabex.api.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import vellabex.api.FvlApplication;

public class FvlNetworkManager {

    private static final FvlNetworkManager sInstance = new FvlNetworkManager();

    public static FvlNetworkManager getInstance() {
        return sInstance;
    }

    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) FvlApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
