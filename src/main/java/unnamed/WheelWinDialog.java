/*
 * Shows a wheel win dialog with a coin count and a button that dismisses it. The view and its text
 * are built once on the first createView and cached. setCoinNum must be called before that first
 * build, because later calls do not update the shown number.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.selmetix.king.R;

public class WheelWinDialog extends BaseDialog {
    private View dialogView;
    private TextView coinNumText;

    private int coinNum;

    public WheelWinDialog(Context context) {
        super(context);
    }

    @Override
    public View createView() {
        if (dialogView == null) {
            dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_wheel_win, null);
            coinNumText = (TextView) dialogView.findViewById(R.id.tv_dialog_wheel_coin_num);
            // The count is set once here. Reusing the cached view skips this line, so a changed
            // coinNum is not shown.
            coinNumText.setText(coinNum+"");

            dialogView.findViewById(R.id.tv_dialog_wheel_btn_get).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        setCanceledOnTouchOutside(false);
        return dialogView;
    }

    @Override
    public void onDismissed() {

    }

    /**
     * Stores the value for the next first-time build and returns the dialog for chaining.
     */
    public WheelWinDialog setCoinNum(int num) {
        this.coinNum = num;
        return this;
    }

}
