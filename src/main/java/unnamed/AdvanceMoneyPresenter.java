/*
 * Builds a fixed list of seven money options and hands it to the AdvanceActivity given at
 * construction through setMoneys. Nothing is fetched, so the options change only by editing this
 * list.
 */
package unnamed;

import com.selmetix.king.activity.AdvanceActivity;
import com.selmetix.king.bean.AdvanceMoneyBean;

import java.util.ArrayList;
import java.util.List;

public class AdvanceMoneyPresenter {

    private final AdvanceActivity activity;

    public AdvanceMoneyPresenter(AdvanceActivity activity) {
        this.activity = activity;
    }

    public void loadMoneyOptions() {
        List<AdvanceMoneyBean> moneys = new ArrayList<>();
        // Only the first option passes the extra true flag; the other six use the two-argument
        // constructor.
        moneys.add(new AdvanceMoneyBean(5, 50000, true));
        moneys.add(new AdvanceMoneyBean(10, 100000));
        moneys.add(new AdvanceMoneyBean(20, 200000));
        moneys.add(new AdvanceMoneyBean(30, 300000));
        moneys.add(new AdvanceMoneyBean(50, 500000));
        moneys.add(new AdvanceMoneyBean(100, 1000000));
        moneys.add(new AdvanceMoneyBean(500, 5000000));
        activity.setMoneys(moneys);
    }
}
