/*
 * Shows the wheel no-win dialog with a double button and a close button, inflating its view once
 * and reusing it on later createView calls. The listener setters act on the buttons found during
 * inflation. Called before createView, they find null buttons and do nothing, so they must come
 * after the view exists.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmetix.king.R;

public class WheelNoWinDialog extends BaseDialog {
    private View dialogView;
    private TextView doubleButton;
    private ImageView closeButton;

    public WheelNoWinDialog(Context context) {
        super(context);
    }

    @Override
    public View createView() {
        // The cached view is returned on repeat calls, so buttons and their listeners persist
        // between shows.
        if (dialogView == null) {
            dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_wheel_no_win, null);
            closeButton = (ImageView) dialogView.findViewById(R.id.iv_dialog_wheel_no_win_close);
            doubleButton = (TextView) dialogView.findViewById(R.id.tv_dialog_wheel_btn_double);
        }
        setCanceledOnTouchOutside(false);
        return dialogView;
    }

    @Override
    public void onDismissed() {

    }

    /**
     * A null listener, or buttons not yet inflated, leaves the current handler as it is.
     */
    public WheelNoWinDialog setDoubleClickListener(android.view.View.OnClickListener listener) {
        if (listener != null) {
            if (doubleButton != null) {
                doubleButton.setOnClickListener(listener);
            }
        }
        return this;
    }

    public WheelNoWinDialog setCloseClickListener(android.view.View.OnClickListener listener) {
        if (listener != null) {
            if (closeButton != null) {
                closeButton.setOnClickListener(listener);
            }
        }
        return this;
    }
}
