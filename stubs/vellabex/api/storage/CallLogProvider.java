// Stand-in for the device's VoIP platform service: its call log, an SQLite content provider
// (authority vellabex.api.calllog, see VellaBexCallLog).
package vellabex.api.storage;

public class CallLogProvider extends TableProvider {

    public CallLogProvider() {
        super("calls", "number TEXT, type INTEGER, new INTEGER DEFAULT 0, date INTEGER, line INTEGER");
    }
}
