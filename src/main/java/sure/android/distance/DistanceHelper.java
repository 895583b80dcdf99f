/*
 * Geometry helpers for nearby searches: a quick latitude and longitude box around a circle, and an
 * exact haversine test for whether a point lies inside the circle.
 */
package sure.android.distance;

import android.graphics.PointF;

/**
 * Points carry latitude in x and longitude in y; radii are in metres.
 */
public class DistanceHelper {

	/**
	 * The box around the circle: p1 north, p2 east, p3 south and p4 west, each the midpoint of its
	 * edge, at radius metres from the centre.
	 */
	public static RectBoundary getNearbyRectBoundary(PointF center,double radius){
		double dLat=Math.toDegrees(radius/HaversineFormula.EARTH_RADIUS);
		// A degree of longitude shrinks by the cosine of the latitude, so at 60 degrees the east
		// and west offsets are twice dLat for the same radius.
		double dLng=Math.toDegrees(radius/(HaversineFormula.EARTH_RADIUS*Math.cos(Math.toRadians(center.x))));
		PointF north=new PointF((float)(center.x+dLat),center.y);
		PointF east=new PointF(center.x,(float)(center.y+dLng));
		PointF south=new PointF((float)(center.x-dLat),center.y);
		PointF west=new PointF(center.x,(float)(center.y-dLng));
		return new RectBoundary(north,east,south,west);
	}
	
	public static boolean isPointInCircle(PointF point,PointF center,double radius){
		// The test is inclusive: a point exactly radius metres away counts as inside.
		return HaversineFormula.haversine(point.x,point.y,center.x,center.y)<=radius;
	}
}
