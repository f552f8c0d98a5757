/*
 * Builds a modal loading dialog whose image view plays a looping frame-by-frame animation, started
 * as soon as the dialog is constructed. The constructor picks one of two ways to reach its layout,
 * view id and eleven frame drawables. It then applies the same looping setup and sets the inflated
 * view as the dialog's content.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.selmetix.king.R;

public class LoadingDialog extends Dialog {
    private View loadingView;
    private ImageView loadingImage;
    private AnimationDrawable frameAnimation;
    @SuppressLint("NewApi")
    public LoadingDialog(Context context) {
        // The dialog theme is fetched through ResourceLookup with the resource type and name as
        // strings, so this line does not use the generated R constants the way the first branch
        // below does.
        super(context, ResourceLookup.getIdentifier(context, "style", "LoadDialog"));
        
        // When the two SdkHub tags match, the generated R constants are used directly; otherwise
        // every layout, id and drawable is requested by its string name, so both branches must
        // list the same resources in the same order.
        if (SdkHub.fallbackTag.equals(SdkHub.defaultTag)) {
        	loadingView = LayoutInflater.from(context).inflate(R.layout.belratix_loading_process_dialog, null);
        	loadingImage = (ImageView)loadingView.findViewById(R.id.belratix_iv_loading);
        	frameAnimation = new AnimationDrawable();
        	
            // Eleven frames at 100 ms each make one 1.1 second cycle, running from frame 00003
            // through 00013 in order.
            frameAnimation.addFrame(getContext().getResources().getDrawable(R.drawable.loading_00003), 100);
            frameAnimation.addFrame(getContext().getResources().getDrawable(R.drawable.loading_00004), 100);
            frameAnimation.addFrame(getContext().getResources().getDrawable(R.drawable.loading_00005), 100);
            frameAnimation.addFrame(getContext().getResources().getDrawable(R.drawable.loading_00006), 100);
            frameAnimation.addFrame(getContext().getResources().getDrawable(R.drawable.loading_00007), 100);
            frameAnimation.addFrame(getContext().getResources().getDrawable(R.drawable.loading_00008), 100);
            frameAnimation.addFrame(getContext().getResources().getDrawable(R.drawable.loading_00009), 100);
            frameAnimation.addFrame(getContext().getResources().getDrawable(R.drawable.loading_00010), 100);
            frameAnimation.addFrame(getContext().getResources().getDrawable(R.drawable.loading_00011), 100);
            frameAnimation.addFrame(getContext().getResources().getDrawable(R.drawable.loading_00012), 100);
            frameAnimation.addFrame(getContext().getResources().getDrawable(R.drawable.loading_00013), 100);
        } else {
        	loadingView = LayoutInflater.from(context).inflate(ResourceLookup.getIdentifier(context, "layout", "belratix_loading_process_dialog"), null);
        	loadingImage = (ImageView)loadingView.findViewById(ResourceLookup.getIdentifier(context, "id", "belratix_iv_loading"));
        	frameAnimation = new AnimationDrawable();
        	
            frameAnimation.addFrame(getContext().getResources().getDrawable(ResourceLookup.getIdentifier(context, "drawable", "loading_00003")), 100);
            frameAnimation.addFrame(getContext().getResources().getDrawable(ResourceLookup.getIdentifier(context, "drawable", "loading_00004")), 100);
            frameAnimation.addFrame(getContext().getResources().getDrawable(ResourceLookup.getIdentifier(context, "drawable", "loading_00005")), 100);
            frameAnimation.addFrame(getContext().getResources().getDrawable(ResourceLookup.getIdentifier(context, "drawable", "loading_00006")), 100);
            frameAnimation.addFrame(getContext().getResources().getDrawable(ResourceLookup.getIdentifier(context, "drawable", "loading_00007")), 100);
            frameAnimation.addFrame(getContext().getResources().getDrawable(ResourceLookup.getIdentifier(context, "drawable", "loading_00008")), 100);
            frameAnimation.addFrame(getContext().getResources().getDrawable(ResourceLookup.getIdentifier(context, "drawable", "loading_00009")), 100);
            frameAnimation.addFrame(getContext().getResources().getDrawable(ResourceLookup.getIdentifier(context, "drawable", "loading_00010")), 100);
            frameAnimation.addFrame(getContext().getResources().getDrawable(ResourceLookup.getIdentifier(context, "drawable", "loading_00011")), 100);
            frameAnimation.addFrame(getContext().getResources().getDrawable(ResourceLookup.getIdentifier(context, "drawable", "loading_00012")), 100);
            frameAnimation.addFrame(getContext().getResources().getDrawable(ResourceLookup.getIdentifier(context, "drawable", "loading_00013")), 100);
        }
        

        // Not one-shot, so the cycle repeats until the animation is stopped rather than halting on
        // the last frame.
        frameAnimation.setOneShot(false);
        
        // The animation is set as the view's background rather than its image source, so the
        // frames are drawn to the view's bounds.
        loadingImage.setBackground(frameAnimation);
        
        // Starting here runs the frames from construction on; the running check keeps start from
        // being called on a drawable that is already playing.
        if (null != frameAnimation && !frameAnimation.isRunning()) {
            frameAnimation.start();
        }

        // The view was inflated with a null parent, so the dialog window supplies its layout
        // parameters when it becomes the content.
        setContentView(loadingView);
    }
}
