/*
 * Full-screen box-opening dialog that shows the reward amount with a close control and an action
 * button. It is configured through chained setters, which must be called before the view is first
 * built. createView inflates and wires the view only once and caches it. Yet every call also
 * starts a reward video preload and reapplies the dialog flags.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmetix.king.R;

public class OpenBoxDialog extends BaseDialog {

    private View contentView;
    private TextView numView;
    private ImageView closeView;
    /**
     * Shown with a leading plus sign, so 5 reads as +5 and an unset value reads as +0.
     */
    private int num;
    private View.OnClickListener closeListener;
    private View.OnClickListener buttonListener;
    private TextView buttonView;

    public OpenBoxDialog(Context context) {
        super(context);
    }

    @Override
    public View createView() {
        // Text and listeners are applied only on this first build, so setters called after that do
        // not change the cached view.
        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(R.layout.dialog_box_open, null);
            numView = (TextView) contentView.findViewById(R.id.tv_dialog_open_box_num);
            closeView = (ImageView) contentView.findViewById(R.id.iv_dialog_box_open_close);
            // The default close action dismisses the dialog. A closeListener set beforehand
            // replaces it rather than adding to it, so that listener must dismiss the dialog
            // itself if it should close.
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            if (closeListener != null) {
                closeView.setOnClickListener(closeListener);
            }
            numView.setText("+" + num);
            buttonView = (TextView) contentView.findViewById(R.id.tv_dialog_open_box_button);
            // With no buttonListener, the button gets no click handler.
            if (buttonListener != null) {
                buttonView.setOnClickListener(buttonListener);
            }
        }
        // Runs on every createView, not just the first. The first time, it creates the
        // RewardVideoLoader singleton, which throws unless AdSdkInitializer.init has already run.
        RewardVideoLoader.getInstance().loadAd(getContext());
        setCanceledOnTouchOutside(false);
        setFullScreen(true);
        return contentView;
    }

    @Override
    public void onDismissed() {

    }

    public OpenBoxDialog setNum(int num) {
        this.num = num;
        return this;
    }

    public OpenBoxDialog setButtonListener(View.OnClickListener buttonListener) {
        this.buttonListener = buttonListener;
        return this;
    }

    public OpenBoxDialog setCloseListener(View.OnClickListener closeListener) {
        this.closeListener = closeListener;
        return this;
    }

}
