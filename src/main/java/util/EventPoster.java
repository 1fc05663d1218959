/*
 * Posts an event to every subscriber of the default EventBus.
 */
package util;

import org.greenrobot.eventbus.EventBus;

public final class EventPoster {
    public static void post(Object event) {
        EventBus.getDefault().post(event);
    }
}
