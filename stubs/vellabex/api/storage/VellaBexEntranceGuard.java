// Stand-in for the device's VoIP platform service: contract of its entrance-guard provider
// (table columns _id, door, name, number, line).
package vellabex.api.storage;

import android.net.Uri;

public final class VellaBexEntranceGuard {

    public static final Uri CONTENT_URI = Uri.parse("content://vellabex.api.entranceguard/guards");
}
