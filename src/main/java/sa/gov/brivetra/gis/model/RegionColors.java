/*
 * Assigns each region a hex color string and supports reverse lookup from that string through a
 * map filled once at class load.
 */
package sa.gov.brivetra.gis.model;

import java.util.HashMap;
import java.util.Map;

public enum RegionColors {
    All("#A8FF00"),
    Riyadh("#EC9518"),
    Makkah("#82124F"),
    Eastern("#B81313"),
    Tabuk("#FF9000"),
    Northern_Borders("#5A48E7"),
    Jouf("#015F01"),
    Qassim("#BA00FF"),
    Hail("#CBB439"),
    Asir("#5F1C9D"),
    Jazan("#760000"),
    Najran("#1317B8"),
    Medina("#333333"),
    Baha("#E900DB");

    private final String value;

    private static final Map<String, RegionColors> itemsByValue = new HashMap<String, RegionColors>();

    static {
        for (RegionColors item : RegionColors.values()) {
            itemsByValue.put(item.value, item);
        }
    }

    RegionColors(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Matching uses exact string equality, so "#EC9518" gives Riyadh while "#ec9518" or a string
     * without the hash gives null.
     */
    public static RegionColors getValue(String value) {
        return itemsByValue.get(value);
    }
}
