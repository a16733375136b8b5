/*
 * Event-with-value record, type 14; its values are the event id, the map, then the int value.
 */
package mobi.zendanix.sdk.stat.b;

import java.util.HashMap;

public class EventValueMessage extends StatMessage {

    public EventValueMessage(String eventID, HashMap<String, String> map, int value) {
        super(TYPE_EVENT_VALUE, eventID, map, value);
    }
}
