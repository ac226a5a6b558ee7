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

    /** Case-insensitive prefix match of name or any number (the XML book filters in memory). */
    public boolean matches(FvlContact c) {
        return startsWith(c.getName(), mName, true) || startsWith(c.getNumber1(), mNumber, false)
                || startsWith(c.getNumber2(), mNumber, false) || startsWith(c.getNumber3(), mNumber, false);
    }

    private static boolean startsWith(String value, String prefix, boolean ignoreCase) {
        return value != null && prefix != null && value.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
    }
}
