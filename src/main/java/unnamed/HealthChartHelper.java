/*
 * Charts today's step counts as 24 hourly bars, and separately throttles a coin-bubble fetch whose
 * result goes to HealthFragment. updateStepChart starts from 24 zero bars, finds local midnight
 * and buckets each record's sportDate into an hour, adding its stepNum to that bar. It then either
 * updates the chart's existing data set or creates a styled new one. The static helpers build the
 * zero bars, turn a hex string into a color and compute the hour offset.
 */
package unnamed;

import android.graphics.Color;

import com.feng.base.bean.MainPageCoinBean;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.selmetix.king.fragment.HealthFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HealthChartHelper {

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private HealthFragment fragment;

    public HealthChartHelper(HealthFragment fragment) {
        this.fragment = fragment;
    }


    /**
     * Builds 24 hourly bars for today from the service's JSON. If anything outside the per-item
     * parsing throws, the entries gathered so far are still charted.
     */
    public void updateStepChart(IStepService stepService, BarChart barChart) {
        ArrayList<BarEntry> entries = createEmptyEntries();

        try {
            // 截断到当天零点
            Date current = new Date();
            // Formatting to yyyy-MM-dd and parsing back drops the time of day, giving local
            // midnight in milliseconds.
            String truncatedDateStr = dateFormat.format(current);
            Date truncatedDate = dateFormat.parse(truncatedDateStr);
            long dayTimestamp = truncatedDate.getTime();
            // If getData is not a valid JSON array, control jumps to the outer catch, which charts
            // the 24 zero bars.
            JSONArray jsonArray = new JSONArray(stepService.getData());
            if (jsonArray == null || jsonArray.length() == 0) {
                jsonArray = new JSONArray();
            }

            int index;
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // sportDate is in seconds and midnight in milliseconds; calcHourOffset
                    // reconciles them. Example: midnight M ms and sportDate M/1000 + 9000 give
                    // 9000 / 3600 = hour 2.
                    index = calcHourOffset(dayTimestamp, jsonObject.getLong("sportDate"), 60 * 60);
                    // Records from other days fall outside 0 to 23 and are skipped. Integer
                    // division rounds toward zero, so a record up to 3599 seconds before midnight
                    // yields 0 and is counted in the first bar.
                    if (index >= 0 && index < 24) {
                        BarEntry entry = entries.get(index);
                        if (entry != null) {
                            // Records in the same hour add up, e.g. 300 and 200 steps in hour 2
                            // make a bar of 500.
                            entries.set(index, new BarEntry(index, entry.getY() + jsonObject.getInt("stepNum")));
                        } else {
                            entries.add(new BarEntry(i, 0));
                        }
                    }
                } catch (JSONException e) {
                    // A bad item is skipped, and the rest of the array is still processed.
                    e.printStackTrace();
                }
            }
            // Reusing the existing data set keeps its styling. Both notify calls are needed for
            // the chart to recompute from the new values.
            if (barChart.getData() != null && ((BarData) barChart.getData()).getDataSetCount() > 0) {
                ((BarDataSet) ((BarData) barChart.getData()).getDataSetByIndex(0)).setValues(entries);
                ((BarData) barChart.getData()).notifyDataChanged();
                barChart.notifyDataSetChanged();
            } else {
                BarDataSet dataSet = new BarDataSet(entries, "");
                // The same teal color and hidden value labels are used in the fallback path below.
                dataSet.setColors(new int[]{parseHexColor("00c796")});
                dataSet.setDrawValues(false);
                ArrayList<IBarDataSet> dataSets = new ArrayList<>();
                dataSets.add(dataSet);
                BarData barData = new BarData(dataSets);
                barChart.setData(barData);
                barChart.setFitBars(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            e.printStackTrace();
            // The fallback repeats the new-data-set branch, using whatever entries were filled
            // before the exception.
            BarDataSet dataSet = new BarDataSet(entries, "");
            dataSet.setColors(new int[]{parseHexColor("00c796")});
            dataSet.setDrawValues(false);
            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(dataSet);
            BarData barData = new BarData(dataSets);
            barChart.setData(barData);
            barChart.setFitBars(true);
        }
        barChart.invalidate();
    }


    /**
     * Returns exactly 24 entries with x from 0 to 23 and y of 0, matching the hour indexes
     * accepted above.
     */
    public static ArrayList<BarEntry> createEmptyEntries() {
        ArrayList<BarEntry> entries = new ArrayList<>();
        try {
            for (int i = 0; i < 24; i++) {
                entries.add(new BarEntry(i, 0f));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entries;
    }


    /**
     * Accepts the value with or without '#'. Only the low 24 bits are used, so "00c796" gives r
     * 0x00, g 0xc7, b 0x96, and an eight-digit "#FF00c796" gives the same opaque color.
     */
    public static int parseHexColor(String hexColor) {
        int rgba = (int) Long.parseLong(hexColor.replace("#", ""), 16);
        int r = (rgba >> 16) & 0xFF;
        int g = (rgba >> 8) & 0xFF;
        int b = (rgba >> 0) & 0xFF;
        return Color.rgb(r, g, b);
    }


    /**
     * truncatedTimestamp is in milliseconds and timestamp in seconds. The result is the whole
     * number of secondPerHour units between them.
     */
    public static int calcHourOffset(long truncatedTimestamp, long timestamp, int secondPerHour) {
        return Integer.valueOf((int) ((timestamp - truncatedTimestamp / 1000) / secondPerHour));
    }



    /**
     * Returns immediately if the last request was under 60 seconds ago. The time is stored before
     * fetching, so a failed request also blocks retries for a minute. Event "1" is sent per
     * request and "3" per failure.
     */
    public void refreshCoinList() {

        long lastRqTime = BoxPrefs.getLastRequestTime();
        long currentTime = System.currentTimeMillis();

        if (currentTime-lastRqTime<60*1000){
            return;
        }
        BoxPrefs.updateRequestTime();
        StatsReporter.reportEvent("1", -1);
        ExchangeRequest requester = new ExchangeRequest();
        requester.fetchBubbles(new ResponseCallback<List<MainPageCoinBean>>() {
            @Override
            public void onSuccess(List<MainPageCoinBean> data) {
                fragment.showMainPageCoins(data);
            }

            @Override
            public void onFailure(int code, String message) {

                StatsReporter.reportEvent("3", -1);

            }
        });

    }

}
