/*
 * Checks the whole text against the mobile pattern; null, spaces or a +86 prefix give false.
 */
package unnamed;

import java.util.regex.Pattern;

/**
 * Mainland mobile numbers: 11 digits, starting 13 to 19.
 */
public class PhoneValidator {

    private static final Pattern MOBILE = Pattern.compile("1[3-9]\\d{9}");

    public static boolean isPhoneNumber(String text) {
        return text != null && MOBILE.matcher(text).matches();
    }
}
