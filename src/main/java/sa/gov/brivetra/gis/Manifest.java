/*
 * Holds the app's Maps receive permission name as a constant.
 */
package sa.gov.brivetra.gis;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="sa.gov.brivetra.gis.permission.MAPS_RECEIVE";
    }
}
