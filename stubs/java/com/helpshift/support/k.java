/*
 * Stand-in for the help-desk library's custom metadata: a copy of the map it is given.
 */
package com.helpshift.support;

import java.util.HashMap;
import java.util.Map;

public class k {

    public final Map<String, Object> values;

    public k(Map<String, Object> values) {
        this.values = new HashMap<>(values);
    }
}
