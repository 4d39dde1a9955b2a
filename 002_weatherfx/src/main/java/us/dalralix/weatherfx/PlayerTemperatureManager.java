/*
 * Holds each player's temperature as a byte keyed by UUID, and treats an absent entry as 0.
 */
package us.dalralix.weatherfx;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PlayerTemperatureManager {
    private final Map<UUID, Byte> map;

    PlayerTemperatureManager(final Map<UUID, Byte> map) {
        this.map = new HashMap<>(map);
    }

    //default to 0 if not present
    public byte get(final UUID id) {
        return returnSafe(map.get(id));
    }

    public byte set(final UUID id, final byte value) {
        Byte b;
        // Zero is never stored: setting it removes the entry. Set returns the previous value, or 0
        // if there was none.
        if (value == 0) {
            b = map.remove(id);
        } else {
            b = map.put(id, value);
        }
        return returnSafe(b);
    }

    public void clear() {
        map.clear();
    }

    private static byte returnSafe(final Byte val) {
        return (val == null) ? 0 : val;
    }
}
