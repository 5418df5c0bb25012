// STAND-IN for xiaofei.library.hermeseventbus.HermesEventBus (a cross-process EventBus, not served
// here). The app runs in one process, so every call is handed on to greenrobot's EventBus.getDefault().
package xiaofei.library.hermeseventbus;

import android.content.Context;

import org.greenrobot.eventbus.EventBus;

public class HermesEventBus {

    private static final HermesEventBus DEFAULT = new HermesEventBus();

    public static HermesEventBus getDefault() {
        return DEFAULT;
    }

    /**
     * The real bus connects the app's processes here; in one process there is nothing to connect.
     */
    public void init(Context context) {
    }

    public void register(Object subscriber) {
        EventBus.getDefault().register(subscriber);
    }

    public void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public void post(Object event) {
        EventBus.getDefault().post(event);
    }
}
