/*
 * Event record, type 13; its values are the event id and its map.
 */
package mobi.zendanix.sdk.stat.b;

import java.util.HashMap;

public class EventMessage extends StatMessage {

    public EventMessage(String eventID, HashMap<String, String> map) {
        super(TYPE_EVENT, eventID, map);
    }
}
