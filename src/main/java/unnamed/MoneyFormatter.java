package unnamed;

/**
 * Coin counts for labels: below 10000 as they are, from 10000 in 万 with two decimals
 * (123456 gives "12.35万").
 */
public class MoneyFormatter {

    public static String format(int coins) {
        if (coins < 10000) {
            return String.valueOf(coins);
        }
        return String.format(java.util.Locale.US, "%.2f万", coins / 10000.0);
    }
}
