/*
 * Translates a region color constant into the region constant of the same name, using a static
 * unmodifiable map built once at class load.
 */
package sa.gov.brivetra.gis.model;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RegionColorMap {
    private static final Map<RegionColors, Regions> _regionColorMap = createMap();
    private static Map<RegionColors, Regions> createMap() {
        // Every RegionColors constant, All included, has an entry, so a lookup with a non-null
        // color always finds a region.
        Map<RegionColors, Regions> result = new HashMap<RegionColors, Regions>();
        result.put(RegionColors.All, Regions.All);
        result.put(RegionColors.Riyadh, Regions.Riyadh);
        result.put(RegionColors.Makkah, Regions.Makkah);
        result.put(RegionColors.Eastern, Regions.Eastern);
        result.put(RegionColors.Tabuk, Regions.Tabuk);
        result.put(RegionColors.Northern_Borders, Regions.Northern_Borders);
        result.put(RegionColors.Jouf, Regions.Jouf);
        result.put(RegionColors.Qassim, Regions.Qassim);
        result.put(RegionColors.Hail, Regions.Hail);
        result.put(RegionColors.Asir, Regions.Asir);
        result.put(RegionColors.Jazan, Regions.Jazan);
        result.put(RegionColors.Najran, Regions.Najran);
        result.put(RegionColors.Medina, Regions.Medina);
        result.put(RegionColors.Baha, Regions.Baha);
        return Collections.unmodifiableMap(result);
    }

    /**
     * Instance method over the shared static map. For example, RegionColors.Riyadh yields
     * Regions.Riyadh, whose numeric value is 11.
     */
    public Regions getValue(RegionColors color) {
        return  _regionColorMap.get(color);
    }
}
