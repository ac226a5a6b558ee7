// Stand-in for the device's VoIP platform service: a DSS (programmable) key.
package vellabex.api.dsskey;

public class FvlDSSKey {
}
