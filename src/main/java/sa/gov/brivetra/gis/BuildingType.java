/*
 * Gives each building kind a fixed integer code, and turns a code back into its kind through a
 * lookup map filled once.
 */
package sa.gov.brivetra.gis;

import java.util.HashMap;
import java.util.Map;

public enum BuildingType {
    NoBuilding(-1), Hospital(1), HealthCenter(2), RehabCenter(3), KidneyCenter(4), BloodBank(5);
    private final static Map<Integer, BuildingType> itemsByValue = new HashMap<Integer, BuildingType>();
    static {
        for (BuildingType item : BuildingType.values()) {
            itemsByValue.put(item.value, item);
        }
    }
    private final int value;

    private BuildingType(int value) {
        this.value = value;
     }

    public int getValue()
    {
        return value;
    }

    public static BuildingType getValue (int value) {
        return itemsByValue.get(value);
    }
}
