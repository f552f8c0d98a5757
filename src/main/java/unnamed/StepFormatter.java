package unnamed;

import java.util.Locale;

/**
 * Turns a step count into the 运动 tab's figures, taking a step as 0.7 m, 0.04 kcal and a pace of
 * 100 steps a minute: 10000 steps give "400.0" kcal, "7.00" km and "100" minutes.
 */
public class StepFormatter {

    public static String formatCalories(int steps) {
        return String.format(Locale.US, "%.1f", steps * 0.04);
    }

    public static String formatDistance(int steps) {
        return String.format(Locale.US, "%.2f", steps * 0.7 / 1000);
    }

    public static String formatDuration(int steps) {
        return String.valueOf(steps / 100);
    }
}
