/*
 * A base module that holds a raw settings map, which ConfigModule posts as its request body.
 * isEnabled returns true unconditionally.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class ModuleBase {

    Map settings = new HashMap();

    boolean isEnabled() {
        return true;
    }
}
