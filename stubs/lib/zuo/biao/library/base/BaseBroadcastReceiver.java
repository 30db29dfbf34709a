package zuo.biao.library.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for ZBLibrary's BaseBroadcastReceiver (zuo.biao.library), which no Maven registry
 * serves; written from this app's calls. A receiver registered for several actions is
 * re-registered with one filter holding all of them, and unregistered once.
 */
public class BaseBroadcastReceiver {

    private static final Map<BroadcastReceiver, Set<String>> ACTIONS = new HashMap<>();

    public static void register(Context context, BroadcastReceiver receiver, String action) {
        Set<String> actions = ACTIONS.get(receiver);
        if (actions == null) {
            actions = new LinkedHashSet<>();
            ACTIONS.put(receiver, actions);
        } else {
            context.unregisterReceiver(receiver);
        }
        actions.add(action);
        IntentFilter filter = new IntentFilter();
        for (String a : actions) {
            filter.addAction(a);
        }
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public static void unregister(Context context, BroadcastReceiver receiver) {
        if (ACTIONS.remove(receiver) != null) {
            context.unregisterReceiver(receiver);
        }
    }
}
