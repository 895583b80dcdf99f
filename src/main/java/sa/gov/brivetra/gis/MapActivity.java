/*
 * Shows the driving route from the device's first location fix to a destination on a Google map.
 * Creating the activity shows a blocking progress dialog and registers GPS and network location
 * listeners; the first fix from either one calls initLocation, which stops both listeners, hides
 * the dialog and sends a Directions request. The success callback draws start and end markers, a
 * green route line and moves the camera to the start. onPause and onResume stop and restart the
 * location search while no fix has arrived. A separate helper draws a 20 km rectangle with
 * hospital markers around a point.
 */
package sa.gov.brivetra.gis;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PointF;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.text.ParseException;
import java.util.List;

import sa.gov.brivetra.gis.bll.HospitalBLL;
import sa.gov.brivetra.gis.common.Helper;
import sa.gov.brivetra.gis.model.HospitalInfo;

import sure.android.direction.GoogleDirectionRequest;
import sure.android.direction.RequestParams;
import sure.android.direction.model.DirectionResponse;
import sure.android.direction.model.Leg;
import sure.android.direction.model.Route;
import sure.android.distance.DistanceHelper;
import sure.android.distance.HaversineFormula;
import sure.android.distance.RectBoundary;

public class MapActivity extends Activity
{
    /**
     * Stays null when the map fragment returns no map; the route callback uses it without a check.
     */
    private GoogleMap mGoogleMap;
    /**
     * Set on each successful route response to the red start marker's options.
     */
    private MarkerOptions mStartMarker;
    private LocationManager mLocationManager;
    /**
     * Created only when the map is available, so every use checks it for null first.
     */
    private ProgressDialog _progressDialog;
    /** Set when a pause comes before the first fix, so onResume asks for one again. */
    private boolean mWaitingForFix;

    /**
     * Each GPS fix is forwarded to initLocation, which removes this listener and the network one,
     * so the first fix from either provider starts the route request.
     */
    private LocationListener mGPSLocationListener = new LocationListener()
    {
        public void onLocationChanged(Location location)
        {
            double lat = location.getLatitude();
            double lng = location.getLongitude();
            initLocation(lat, lng);
        }

        public void onStatusChanged(String provider, int status, Bundle extras)
        {
        }

        public void onProviderEnabled(String provider)
        {
        }

        public void onProviderDisabled(String provider)
        {
        }
    };

    /**
     * Same handling as the GPS listener; whichever provider reports first wins.
     */
    private LocationListener mNetworkLocationListener = new LocationListener()
    {
        public void onLocationChanged(Location location)
        {
            double lat = location.getLatitude();
            double lng = location.getLongitude();
            initLocation(lat, lng);
        }

        public void onStatusChanged(String provider, int status, Bundle extras)
        {
        }

        public void onProviderEnabled(String provider)
        {
        }

        public void onProviderDisabled(String provider)
        {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Helper.setContext(this);
        Helper.setLocale();
        setTitle(R.string.activity_map_label);
        setContentView(R.layout.map);
        initMap();
        // Runs even when initMap got no map and showed no dialog.
        initLocationManager();
    }

    private void initLocationManager()
    {
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // A minimum time and distance of 0 ask for updates as often as the provider gives them,
        // which is fine because the first update unregisters both listeners.
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mGPSLocationListener);

        mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mNetworkLocationListener);
    }

    private void initMap()
    {
        // getMap can return null, in which case the my-location layer and the progress dialog are
        // skipped.
        mGoogleMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
        if (mGoogleMap != null)
        {
            mGoogleMap.setMyLocationEnabled(true);
            _progressDialog = new ProgressDialog(this);
            _progressDialog.setTitle("الحصول على الإحداثيات...");
            _progressDialog.setMessage("جاري محاولة الحصول على موقعك الجغرافي\n" +
                    "للحصول على النتيجة بصورة سريعة قم بتفعيل" + "  " + "Wireless networks" + " " + "من خلال اعدادات النظام.");
            // Non-cancelable, so the back key does not close it; only the cancel button or a
            // location fix dismisses it.
            _progressDialog.setCancelable(false);
            _progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "إلغاء العملية", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                    // Also removes both listeners, so no route request follows a cancel.
                    stopBackgroundServices();
                }
            });
            _progressDialog.show();
        }
    }

    private String getEndLocation()
    {
        // The destination comes in as text in the same "lat,lng" form as the source, for example
        // "24.6650,46.6900", and goes unchanged into the request.
        String end = getIntent().getStringExtra("EndLocation");
        if (end == null)
        {
            // Default destination when none is passed in the intent
            end = "24.6650,46.6900";
        }
        return end;
    }

    private void initLocation(double lat, double lng)
    {
        // Stopping first hides the dialog and unregisters both listeners, so a later fix from the
        // other provider does not start a second request.
        stopBackgroundServices();
        try
        {
            // Google Direction API
            String src = String.valueOf(lat) + "," + String.valueOf(lng);
            String des = getEndLocation();
            // Asks for driving directions with Arabic text from the device position, for example
            // lat 24.7136 and lng 46.6753 giving the source "24.7136,46.6753".
            RequestParams param = new RequestParams.Builder(src, des, false).
                    mode(RequestParams.ModeParam.Driving).
                    language(RequestParams.LanguageParam.Ar).build();

            GoogleDirectionRequest request = new GoogleDirectionRequest(param);
            request.setRequestHandler(new GoogleDirectionRequest.RequestHandler()
            {
                @Override
                public void onSuccess(DirectionResponse response)
                {
                    // Only the first route and its first leg are drawn; the code expects the
                    // response to hold at least one of each.
                    Route r = response.getRoutes().get(0);
                    Leg l = r.getLegs().get(0);
                    String logTag = "GIS_JSON";
                    Log.i(logTag, "Distance Text: " + l.getDistance().getText());
                    Log.i(logTag, "Distance Value: " + l.getDistance().getValue());

                    double startLat = Double.valueOf(l.getStartLocation().getLat());
                    double startLng = Double.valueOf(l.getStartLocation().getLng());
                    LatLng p1 = new LatLng(startLat, startLng);

                    double endLat = Double.valueOf(l.getEndLocation().getLat());
                    double endLng = Double.valueOf(l.getEndLocation().getLng());
                    LatLng p2 = new LatLng(endLat, endLng);

                    // The start marker uses the red hue; the end marker is orange.
                    mStartMarker = new MarkerOptions()
                            .position(p1)
                            .title("Start Point")
                            .snippet(l.getStartAddress())
                            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
                    mGoogleMap.addMarker(mStartMarker);

                    mGoogleMap.addMarker(new MarkerOptions()
                            .position(p2)
                            .title("End Point")
                            .snippet(l.getEndAddress())
                            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE)));

                    // The decoded points cover the whole route, so the green line follows the
                    // roads rather than a straight segment.
                    List<LatLng> decodedPath = r.getDecodedPoints();
                    PolylineOptions lineOptions = new PolylineOptions();
                    lineOptions.addAll(decodedPath);
                    lineOptions.color(Color.GREEN);
                    Polyline polyLine = mGoogleMap.addPolyline(lineOptions);
                    polyLine.setWidth(3.0f);

                    // Move the camera instantly to Point A with a zoom of 15.
                    mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(startLat, startLng), 15));

                    // Straight-line distance between the leg's endpoints, logged next to the road
                    // distance from the leg for comparison.
                    double distance = HaversineFormula.haversine(startLat, startLng, endLat, endLng);
                    Log.i(logTag, "Distance for start to end (HaversineFormula): " + distance);
                }

                // Failures are ignored; the dialog is already gone, so the map just shows no
                // route.
                @Override
                public void onFailure()
                {
                }
            });
            request.get();


        } catch (Exception ex)
        {
            // Any exception while building or sending the request is logged, and the dialog stays
            // dismissed.
            Helper.logError("MapActivity initLocation", ex);
        }
    }

    /**
     * Builds a rectangle 20 * 1000 = 20000 units around the point, draws its four corners as blue
     * markers and its outline in blue, then adds a yellow marker for each hospital that
     * HospitalBLL returns for that rectangle.
     */
    private void drawBoundaryMarker(double lat, double lng)
    {
        // PointF keeps latitude in x and longitude in y as floats, so the position loses precision
        // before the boundary is computed.
        RectBoundary boundary = DistanceHelper.getNearbyRectBoundary(new PointF((float) lat, (float) lng), 20 * 1000); // 20 km
        LatLng p1 = new LatLng(boundary.getP1().x, boundary.getP1().y);
        LatLng p2 = new LatLng(boundary.getP2().x, boundary.getP2().y);
        LatLng p3 = new LatLng(boundary.getP3().x, boundary.getP3().y);
        LatLng p4 = new LatLng(boundary.getP4().x, boundary.getP4().y);

        // Each extra point takes the latitude of the first argument and the longitude of the
        // second, adding a vertex between two corners.
        LatLng p1p2 = intersectionPoint(p1, p2);
        LatLng p2p3 = intersectionPoint(p3, p2);
        LatLng p3p4 = intersectionPoint(p3, p4);
        LatLng p4p1 = intersectionPoint(p1, p4);

        mGoogleMap.addMarker(new MarkerOptions()
                .position(p1)
                .title("p1")
                .snippet("Maximum 1000 latlng")
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));

        mGoogleMap.addMarker(new MarkerOptions()
                .position(p2)
                .title("p2")
                .snippet("minimum 1000 latlng")
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));

        mGoogleMap.addMarker(new MarkerOptions()
                .position(p3)
                .title("p3")
                .snippet("Maximum 1000 latlng")
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));

        mGoogleMap.addMarker(new MarkerOptions()
                .position(p4)
                .title("p4")
                .snippet("minimum 1000 latlng")
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));

        PolylineOptions lineOptions = new PolylineOptions();
        // The path ends at p1 again so the outline is closed.
        lineOptions.add(p1)
                .add(p1p2)
                .add(p2)
                .add(p2p3)
                .add(p3)
                .add(p3p4)
                .add(p4)
                .add(p4p1)
                .add(p1);

        lineOptions.color(Color.BLUE);
        Polyline polyLine = mGoogleMap.addPolyline(lineOptions);
        polyLine.setWidth(4.0f);

        try
        {
            // A ParseException from the hospital lookup is logged and skips all hospital markers,
            // but the rectangle stays drawn.
            List<HospitalInfo> hospitalInfoList = HospitalBLL.getNearbyHospital(this, boundary);
            for (HospitalInfo info : hospitalInfoList)
            {
                mGoogleMap.addMarker(new MarkerOptions()
                        .position(new LatLng(Double.valueOf(info.getCoordinate().getLatitude()), Double.valueOf(info.getCoordinate().getLongitude())))
                        .title(info.getArabicName())
                        .snippet(info.getEnglishName())
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW)));
            }

        } catch (ParseException e)
        {
            Helper.logError("MapActivity drawBoundaryMarker", e);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // The dialog shows until the first fix or the user's cancel.
        mWaitingForFix = _progressDialog != null && _progressDialog.isShowing();
        // Runs after the flag is read because it dismisses the dialog; in the other order the flag
        // would always be false and onResume would never restart the search.
        stopBackgroundServices();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // True only when the dialog was still showing at pause, meaning no fix had arrived and the
        // user had not cancelled.
        if (mWaitingForFix)
        {
            // Cleared before restarting so a later resume without a pause does not register the
            // listeners twice.
            mWaitingForFix = false;
            _progressDialog.show();
            initLocationManager();
        }
    }

    /**
     * Combines p1's latitude with p2's longitude; p1 (24.8, 46.5) and p2 (24.5, 46.9) give (24.8,
     * 46.9).
     */
    private LatLng intersectionPoint(LatLng p1, LatLng p2)
    {
        return new LatLng(p1.latitude, p2.longitude);
    }

    private void stopBackgroundServices()
    {
        // The dialog may already be gone or never created, so it is dismissed only when showing.
        if (_progressDialog != null && _progressDialog.isShowing())
            _progressDialog.dismiss();

        // Removing a listener that is not registered is harmless, so this is called on every
        // pause, cancel and first fix.
        mLocationManager.removeUpdates(mGPSLocationListener);
        mLocationManager.removeUpdates(mNetworkLocationListener);
    }
}
