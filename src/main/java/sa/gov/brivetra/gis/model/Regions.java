/*
 * Gives each region a numeric code, with All as -1, and looks regions up by code through a map
 * filled once at class load.
 */
package sa.gov.brivetra.gis.model;

import java.util.HashMap;
import java.util.Map;

public enum Regions {
    All(-1),
    Riyadh(11),
    Makkah(2),
    Eastern(12),
    Tabuk(6),
    Northern_Borders(8),
    Jouf(9),
    Qassim(13),
    Hail(14),
    Asir(15),
    Jazan(16),
    Najran(17),
    Medina(10),
    Baha(19);

    private final int value;

    private static final Map<Integer, Regions> itemsByValue = new HashMap<Integer, Regions>();

    static {
        for (Regions item : Regions.values()) {
            itemsByValue.put(item.value, item);
        }
    }

    Regions(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The codes are not consecutive, so a code with no region, such as 1, returns null.
     */
    public static Regions getValue(int value) {
        return itemsByValue.get(value);
    }
}
