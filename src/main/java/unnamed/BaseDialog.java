/*
 * Subclasses supply the content view and a dismissal hook. The window layout is read from a
 * DialogConfig at show time, so setConfig or setFullScreen must be called before show to take
 * effect.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Base of the app's dialogs: show() sets the child's createView() as the content and lays the
 * window out by the dialog's config; each dismissal calls onDismissed().
 */
public abstract class BaseDialog extends Dialog {

    protected Context context;
    /**
     * Each dialog starts with its own default config; setFullScreen changes whichever config is
     * current, including one passed to setConfig.
     */
    private DialogConfig config = new DialogConfig();

    public BaseDialog(Context context) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public abstract View createView();

    public abstract void onDismissed();

    public BaseDialog setConfig(DialogConfig config) {
        this.config = config;
        return this;
    }

    public void setFullScreen(boolean fullScreen) {
        config.fullScreen = fullScreen;
    }

    @Override
    public void show() {
        // createView runs again on every show, so each showing gets a newly built content view.
        setContentView(createView());
        Window window = getWindow();
        // A transparent window background lets the content's own shape show instead of the default
        // dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int size = config.fullScreen ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setLayout(size, size);
        window.setDimAmount(config.dimAmount);
        super.show();
    }

    @Override
    protected void onStop() {
        super.onStop();
        onDismissed();
    }
}
