package unnamed;

/**
 * One day's step total as stored in the "jingzhi" database: the day as yyyy-MM-dd and its steps.
 */
public class StepRecord {

    private final String date;
    private final int step;

    public StepRecord(String date, int step) {
        this.date = date;
        this.step = step;
    }

    public String getDate() {
        return date;
    }

    public int getStep() {
        return step;
    }
}
