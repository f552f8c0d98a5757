package unnamed;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Encoding of the analytics records: each record is kept and sent as one line, the Base64 of its
 * UTF-8 text, so tabs and newlines inside a record never break the line format.
 */
public class LogCodec {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String encode(String record) {
        return Base64.encodeToString(String.valueOf(record).getBytes(UTF8), Base64.NO_WRAP);
    }

    /** Decodes every non-empty line of text; the records come back one per line. */
    public static String decode(String lines) {
        StringBuilder sb = new StringBuilder();
        for (String line : lines.split("\n")) {
            if (line.trim().length() > 0) {
                sb.append(new String(Base64.decode(line.trim(), Base64.NO_WRAP), UTF8)).append('\n');
            }
        }
        return sb.toString();
    }
}
