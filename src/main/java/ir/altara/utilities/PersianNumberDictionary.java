package ir.altara.utilities;

public class PersianNumberDictionary {

    /**
     * Replaces the Latin digits 0-9 with the Persian digits ۰-۹ and keeps every other character,
     * so "120 MB" gives "۱۲۰ MB". A null input gives "".
     */
    public static String englishToPersian(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '0' && c <= '9') {
                builder.append((char) ('\u06F0' + (c - '0')));
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }
}
