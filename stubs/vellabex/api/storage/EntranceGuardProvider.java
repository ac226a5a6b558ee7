// Stand-in for the device's VoIP platform service: its entrance-guard (door) table, an SQLite
// content provider (authority vellabex.api.entranceguard, see VellaBexEntranceGuard).
package vellabex.api.storage;

public class EntranceGuardProvider extends TableProvider {

    public EntranceGuardProvider() {
        super("guards", "door INTEGER, name TEXT, number TEXT, line INTEGER");
    }
}
