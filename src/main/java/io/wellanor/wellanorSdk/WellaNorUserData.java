package io.wellanor.wellanorSdk;

import java.util.HashMap;

/**
 * A user's custom data, kept as a plain map so it can be parcelled with writeMap and readMap.
 */
public class WellaNorUserData extends HashMap<String, Object> {
}
