// Stand-in for the device platform's phone book service: what a phone book search looks for.
package vellabex.api.phonebook;

public class FvlContactSearchProfile {
    private final String mName;
    private final String mNumber;

    private FvlContactSearchProfile(String name, String number) {
        mName = name;
        mNumber = number;
    }

    /** Matches contacts whose name or one of whose numbers starts with the text. */
    public static FvlContactSearchProfile createSearchNameAndNumber(String text) {
        return new FvlContactSearchProfile(text, text);
    }

    public String getName() {
        return mName;
    }

    public String getNumber() {
        return mNumber;
    }
}
