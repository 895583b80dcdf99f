/*
 * Maps numeric hospital type codes to two constants, Public with 1 and Private with 3. A lookup
 * map filled once when the enum class loads turns a code back into its constant.
 */
package sa.gov.brivetra.gis.model;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import sa.gov.brivetra.gis.R;

public enum HospitalTypesEnum {
    Public(1),
    Private(3);

    private final int value;

    private static final Map<Integer, HospitalTypesEnum> itemsByValue = new HashMap<Integer, HospitalTypesEnum>();

    static {
        for (HospitalTypesEnum item : HospitalTypesEnum.values()) {
            itemsByValue.put(item.value, item);
        }
    }

    HospitalTypesEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Returns null for a code that has no constant, such as 2.
     */
    public static HospitalTypesEnum getValue(int value) {
        return itemsByValue.get(value);
    }

    /**
     * Turns the code into a localized label read from string resources; Public uses the
     * Governmental string.
     */
    public String toString(Context context) {
        String value = "";
        switch(this.value) {
            case 1:
                value = context.getString(R.string.Governmental);
                break;
            case 3:
                value = context.getString(R.string.Private);
                break;
        }

        return value;
    }
}
