/*
 * Handler that forwards each message to a callback held only weakly, so pending messages never
 * keep the callback alive. Once the callback is collected, messages are dropped.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakHandler extends Handler {


    private final WeakReference<MessageCallback> listenerRef;

    public WeakHandler(MessageCallback listener) {
        listenerRef = new WeakReference<>(listener);
    }

    @Override
    public void handleMessage(Message message) {
        MessageCallback listener = listenerRef.get();
        // Messages that arrive after the callback is gone, and null messages, are ignored.
        if (listener != null && message != null) {
            listener.onMessage(message);
        }
    }

    public interface MessageCallback {
        void onMessage(Message message);
    }
}
