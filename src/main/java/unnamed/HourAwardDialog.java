/*
 * Shows a fixed help layout that closes only through its close view; touches outside it do not
 * dismiss it.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.selmetix.king.R;

public class HourAwardDialog extends BaseDialog {

    public HourAwardDialog(Context context) {
        super(context);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public View createView() {
        // Inflated fresh on each createView call, with no parent.
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_hour_award_how, null);

        dialogView.findViewById(R.id.tv_dialog_hour_award_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return dialogView;
    }

    /**
     * Required by BaseDialog; nothing happens on dismiss.
     */
    @Override
    public void onDismissed() {
    }

}
