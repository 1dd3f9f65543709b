/*
 * Watches the device's location through the fused location provider of Google Play services,
 * checks each fix for signs of a mocked location, and either forwards the fix or blocks the app.
 * The constructor starts connecting a GoogleApiClient, prepares a high-accuracy LocationRequest,
 * hooks GNSS status callbacks and builds the first zone polygon. Once connected, onConnected
 * requests updates, and each fix arrives in onLocationChanged. There a fix flagged by any of three
 * mock tests warns the registered MockLocationListener, tags the current ride, switches a driver
 * offline on the home screen and shows a blocking dialog; other fixes go to the listener. Five
 * lazily built static polygons back isInsideZones, and the static mockApps list carries the result
 * of the package scan into that dialog.
 */
package com.draverel.driver.utils;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.draverel.driver.BravoApplication;
import com.draverel.driver.api.ErrorResponse;
import com.draverel.driver.api.SuccessResponse;
import com.draverel.driver.g.ride.Ride;
import com.draverel.driver.g.ride.RideTag;
import com.draverel.driver.user.UserProfile;
import com.draverel.driver.user.UserSession;
import com.draverel.driver.api2.ApiController;
import com.draverel.driver.api2.RideCallback;
import com.draverel.driver.dialog.DialogBuilder;
import com.draverel.driver.ui.activities.HomeActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * One instance acts as both connection observer and fused-location sink. buildApiClient registers
 * it for connection callbacks, and requestLocationUpdates passes it as the LocationListener, so
 * the same object receives onConnected, onConnectionSuspended, onConnectionFailed and
 * onLocationChanged. The static fields are shared by every instance in the process. The client,
 * request, flag, listener and last fix belong to a single instance.
 */
public class MockLocationDetector implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Holds the result of the most recent isMockAppInstalled scan. onLocationChanged reads it to
     * put the last found app's label and icon into the blocking dialog. A scan clears it first and
     * fills it in package-manager order; when nothing matches, it is swapped for a new empty list.
     * Because it is static, a scan started from one instance is what every other instance sees.
     */
    private static ArrayList<ApplicationInfo> mockApps=new ArrayList<>();
    /**
     * Each zone list starts empty. Its getter replaces it with the builder's result the first time
     * it sees size 0, and from then on hands out that same list. The fields are static, so the
     * polygons are shared by all instances. A caller that modifies a returned list therefore
     * changes it for every other user too.
     */
    private static ArrayList<LatLng> firstZone = new ArrayList<>();
    private static ArrayList<LatLng> secondZone = new ArrayList<>();
    private static ArrayList<LatLng> thirdZone = new ArrayList<>();
    private static ArrayList<LatLng> fourthZone = new ArrayList<>();
    private static ArrayList<LatLng> fifthZone = new ArrayList<>();
    /**
     * Created, and told to connect, in buildApiClient during construction. requestLocationUpdates
     * and removeLocationUpdates both hand it to FusedLocationApi, and setLocationListener asks it
     * isConnected before requesting updates.
     */
    protected GoogleApiClient apiClient;
    /**
     * Built by createLocationRequest and read by buildSettingsRequest and by every
     * requestLocationUpdates call, so the constructor must create it before buildSettingsRequest
     * runs.
     */
    protected LocationRequest locationRequest;
    /**
     * Becomes true when the pending result of a requestLocationUpdates call reaches
     * onSettingsResult, and nothing here resets it. Until then, setLocationListener only stores
     * the listener and leaves starting updates to onConnected or onResolutionResult.
     */
    protected Boolean settingsResolved = false;
    /**
     * Receives warnings and accepted fixes. It stays null until setLocationListener gets a
     * non-null value. A later null argument keeps the current listener, so once set it can be
     * replaced but not cleared. Every use checks for null, so fixes and warnings that arrive
     * before a listener is set are dropped.
     */
    private MockLocationListener listener = null;
    /**
     * The fix most recently forwarded to the listener, used to skip a new fix that equals it. The
     * first forwarded fix is kept by reference; later accepted fixes are copied into that same
     * object with Location.set.
     */
    private Location lastLocation = null;
    /**
     * Used only to register the GNSS status callback. The location fixes themselves come from the
     * fused provider through apiClient, not from this manager.
     */
    private LocationManager locationManager;
    /**
     * Assigned only inside registerGpsStatusListener. The GNSS callback methods call into it, so
     * it has to be assigned before that callback is registered, which is the order the method
     * keeps.
     */
    private GpsStatus.Listener gpsListener;


    /**
     * Order matters here. The client is created and connect() is started first.
     * createLocationRequest must run before buildSettingsRequest because that method reads
     * locationRequest. The GNSS callback is registered next, and getFirstZone builds the shared
     * first polygon so it is ready for later zone checks. The other four zones are built only when
     * first asked for.
     */
    public MockLocationDetector() {
        buildApiClient();
        createLocationRequest();
        buildSettingsRequest();
        registerGpsStatusListener();

        getFirstZone();
    }

    /**
     * Starts fused updates with locationRequest and this instance as the listener, and attaches
     * onSettingsResult to the pending result. It is reached from onConnected, from
     * setLocationListener once settingsResolved is true, and from onResolutionResult on SUCCESS,
     * so it can run several times for the same listener.
     */
    private void requestLocationUpdates() {
        // The method returns without requesting updates only when neither the fine nor the coarse
        // permission is granted. If either one is granted, updates are requested.
        if (ContextCompat.checkSelfPermission(BravoApplication.Companion.getAppContext(),
                "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(BravoApplication.Companion.getAppContext(),
                "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Fixes from this request come back through onLocationChanged of this same object. The
        // returned PendingResult hands its Status to onSettingsResult when the request completes.
        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this)
                .setResultCallback(status -> onSettingsResult(status));
    }


    /**
     * Scans every installed package for a non-system app, other than this one, that requests the
     * mock location permission. Each match is stored in mockApps, and the method returns true if
     * there was at least one. When the early return is taken, mockApps is left untouched. Each
     * call queries the package manager once per installed app. onLocationChanged calls it for
     * every fix that the two cheaper tests let through.
     */
    public static Boolean isMockAppInstalled(Context mContext){

        // only checked in production builds
        if(!AppConfig.isProduction())
        return false;

        // The list is fetched with GET_META_DATA only. Requested permissions are not part of it,
        // which is why each package is queried again inside the loop.
        PackageManager pm = mContext.getPackageManager();
        List<ApplicationInfo> apps = pm.getInstalledApplications(PackageManager.GET_META_DATA);

        // Counts matching permission entries; only whether it ends above zero affects the return
        // value.
        int count=0;
        // Cleared before scanning so the list reflects this scan alone, with no leftovers from an
        // earlier call.
        mockApps.clear();
        try {
            for (ApplicationInfo applicationInfo : apps) {
                // Per-package try. A package that disappears between the list call and this lookup
                // throws NameNotFoundException; it is logged, and the loop moves on to the next
                // package instead of ending the scan.
                try {
                    // GET_PERMISSIONS is what makes requestedPermissions available on the returned
                    // PackageInfo, so this second lookup is needed for the permission test below.
                    PackageInfo packageInfo = pm.getPackageInfo(applicationInfo.packageName,
                            PackageManager.GET_PERMISSIONS);

                    // Get Permissions
                    String[] requestedPermissions = packageInfo.requestedPermissions;

                    // requestedPermissions is null for a package that declares no permissions, so
                    // such packages are skipped without looking further.
                    if (requestedPermissions != null) {
                        for (int i = 0; i < requestedPermissions.length; i++) {
                            // A package is recorded only when all four conditions hold: this entry
                            // is the mock location permission, the package is not this app, the
                            // FLAG_SYSTEM bit is clear, and the package name is not the one
                            // excluded below (compared ignoring case). Example: a user-installed
                            // app requesting the permission is added, and count goes from 0 to 1.
                            // A preinstalled app carrying FLAG_SYSTEM with the same permission is
                            // skipped.
                            if (requestedPermissions[i]
                                    .equals("android.permission.ACCESS_MOCK_LOCATION")
                                    && !applicationInfo.packageName.equals(mContext.getPackageName())) {
                                // Bitwise test: (flags & FLAG_SYSTEM) == 0 means the system bit is
                                // not set, so apps installed as part of the system image never
                                // count.
                                if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                                    // One package name is exempt. It never enters mockApps or the
                                    // count, even when it requests the permission.
                                    if(!applicationInfo.packageName.equalsIgnoreCase("com.ufoneselfcare")) {
                                        // The whole ApplicationInfo is kept so that
                                        // onLocationChanged can later load the app's label and
                                        // icon from it through the package manager.
                                        mockApps.add(applicationInfo);
                                        count++;
                                    }
                                }
                            }
                        }
                    }

                } catch (PackageManager.NameNotFoundException e) {
                    Log.e("Got exception mock ", e.getMessage());
                }
            }

        }catch (Exception e){
            Log.e("excep mock app info",e.getMessage());
        }


        //if count > 0, another non-system app requests the mock location permission
        if(count>0){
            // Example: two matching apps give count 2 and a true result, with both in mockApps. No
            // match gives count 0, a new empty mockApps list and false.
            return true;
        }else {
            mockApps=new ArrayList<ApplicationInfo>();
            return false;
        }
    }

    // zone points are written as longitude, latitude
    private  LatLng toLatLng(Double longitude, Double latitude) {
        // LatLng takes latitude first, so the arguments are swapped. toLatLng(74.1995902376294,
        // 31.2809654228923) yields latitude 31.2809654228923 and longitude 74.1995902376294.
        // Writing a pair in the other order would put that vertex far away from the rest of its
        // ring.
        return new LatLng(latitude,longitude);
    }

    /**
     * Returns the first zone's boundary as an ordered list of vertices for
     * PolyUtil.containsLocation. Each neighbouring pair of entries forms one edge, so a vertex
     * must be added or moved at its proper place in the sequence, or the outline is distorted. The
     * list begins and ends with the same start point, which closes the ring explicitly.
     */
    private  ArrayList<LatLng> buildFirstZone() {
        // A fresh list is built on every call; getFirstZone is what keeps one of them in the
        // static field and reuses it.
        ArrayList<LatLng> array_geo = new ArrayList();
        // The start coordinates are held in variables because exactly the same point is appended
        // again as the last vertex.
        Double startLon = 74.1995902376294;
        Double startLat = 31.2809654228923;
        array_geo.add(toLatLng(startLon,startLat));
        array_geo.add(toLatLng(74.2016073288147, 31.2819358145841));
        array_geo.add(toLatLng(74.2024800783646, 31.2823325538948));
        array_geo.add(toLatLng(74.2034271044719, 31.2824595101217));
        array_geo.add(toLatLng(74.2061567679577, 31.2823642929676));
        array_geo.add(toLatLng(74.2072894854585, 31.282205597497));
        array_geo.add(toLatLng(74.2080322510329, 31.2818247272779));
        array_geo.add(toLatLng(74.2083347886746, 31.2813649825335));
        array_geo.add(toLatLng(74.2082965204049, 31.2774669674295));
        array_geo.add(toLatLng(74.2114304035356, 31.2760321364429));
        array_geo.add(toLatLng(74.2142529127182, 31.2741911289665));
        array_geo.add(toLatLng(74.2156270290307, 31.2730166743907));
        array_geo.add(toLatLng(74.2158869969817, 31.2722548581989));
        array_geo.add(toLatLng(74.2160973011629, 31.2702476379972));
        array_geo.add(toLatLng(74.2171062789054, 31.2701128875852));
        array_geo.add(toLatLng(74.2254897430694, 31.2688309437024));
        array_geo.add(toLatLng(74.2272938176542, 31.2826963555391));
        array_geo.add(toLatLng(74.2279519138297, 31.2824013309477));
        array_geo.add(toLatLng(74.2282574901157, 31.282974915435));
        array_geo.add(toLatLng(74.2288500423921, 31.2827385559023));
        array_geo.add(toLatLng(74.2291219610002, 31.283205029511));
        array_geo.add(toLatLng(74.229720270511, 31.2829576947045));
        array_geo.add(toLatLng(74.2305816413462, 31.2845251467798));
        array_geo.add(toLatLng(74.2311837152026, 31.284283870993));
        array_geo.add(toLatLng(74.2314593981563, 31.2847891301687));
        array_geo.add(toLatLng(74.2325621299711, 31.2843620254919));
        array_geo.add(toLatLng(74.2331183673845, 31.2853971407112));
        array_geo.add(toLatLng(74.2338694650382, 31.2851306989766));
        array_geo.add(toLatLng(74.2332839985888, 31.2841069350236));
        array_geo.add(toLatLng(74.2338730079518, 31.2838556286054));
        array_geo.add(toLatLng(74.2339668951585, 31.2840448654283));
        array_geo.add(toLatLng(74.2345691904469, 31.2838192950920));
        array_geo.add(toLatLng(74.2354260870779, 31.2854593663175));
        array_geo.add(toLatLng(74.2351023989228, 31.2856465506867));
        array_geo.add(toLatLng(74.2363718558477, 31.2872280183597));
        array_geo.add(toLatLng(74.2346595347401, 31.2879161889913));
        array_geo.add(toLatLng(74.2333930531123, 31.2883588187749));
        array_geo.add(toLatLng(74.2339129890143, 31.2891046364913));
        array_geo.add(toLatLng(74.2395268003186, 31.290849666920));
        array_geo.add(toLatLng(74.2474907282147, 31.292783030385));
        array_geo.add(toLatLng(74.3164511038603, 31.2897089638767));
        array_geo.add(toLatLng(74.3327030576257, 31.2936993231817));
        array_geo.add(toLatLng(74.3326170798930, 31.2926039714842));
        array_geo.add(toLatLng(74.3324339644221, 31.2910867290106));
        array_geo.add(toLatLng(74.3334541791888, 31.2891247775361));
        array_geo.add(toLatLng(74.3342912784846, 31.2887847059472));
        array_geo.add(toLatLng(74.3367240983130, 31.2890986181831));
        array_geo.add(toLatLng(74.3384244562575, 31.2930486804851));
        array_geo.add(toLatLng(74.3379448388407, 31.2949069601627));
        array_geo.add(toLatLng(74.3826268850379, 31.3052016731803));
        array_geo.add(toLatLng(74.3826375879376, 31.3030716737515));
        array_geo.add(toLatLng(74.3942239054378, 31.3057927253373));
        array_geo.add(toLatLng(74.3954389000001, 31.3060241000001));
        array_geo.add(toLatLng(74.3957045000002, 31.3052633000001));
        array_geo.add(toLatLng(74.3964018000001, 31.3053389));
        array_geo.add(toLatLng(74.3966111, 31.3053549000001));
        array_geo.add(toLatLng(74.3964233000002, 31.3060951));
        array_geo.add(toLatLng(74.3972280000001, 31.3062831000001));
        array_geo.add(toLatLng(74.3974291, 31.3058568000001));
        array_geo.add(toLatLng(74.3977483000001, 31.3059737000001));
        array_geo.add(toLatLng(74.3976893000001, 31.3062945));
        array_geo.add(toLatLng(74.3987461000001, 31.3064435000001));
        array_geo.add(toLatLng(74.3988695, 31.3067849000001));
        array_geo.add(toLatLng(74.3988319000001, 31.3068697));
        array_geo.add(toLatLng(74.3993442000001, 31.3069728));
        array_geo.add(toLatLng(74.3992745000002, 31.3073418000002));
        array_geo.add(toLatLng(74.3985476, 31.3071447));
        array_geo.add(toLatLng(74.3984323000001, 31.3073853));
        array_geo.add(toLatLng(74.3987944000001, 31.3074358000001));
        array_geo.add(toLatLng(74.3995615000001, 31.3075939000001));
        array_geo.add(toLatLng(74.3993925000001, 31.3081668));
        array_geo.add(toLatLng(74.398848, 31.3080912));
        array_geo.add(toLatLng(74.3988856000001, 31.3083112000001));
        array_geo.add(toLatLng(74.3987166000002, 31.3083341));
        array_geo.add(toLatLng(74.3983947000001, 31.3083341));
        array_geo.add(toLatLng(74.3983625000002, 31.3082608));
        array_geo.add(toLatLng(74.3981050000001, 31.3082860000001));
        array_geo.add(toLatLng(74.3980943000002, 31.3082058));
        array_geo.add(toLatLng(74.3980648000001, 31.3081714));
        array_geo.add(toLatLng(74.3977671000001, 31.3082126000001));
        array_geo.add(toLatLng(74.3975337000002, 31.3082745000001));
        array_geo.add(toLatLng(74.3975874000002, 31.3085335000002));
        array_geo.add(toLatLng(74.3978890540363, 31.3087994213624));
        array_geo.add(toLatLng(74.4001515335522, 31.309640279161));
        array_geo.add(toLatLng(74.4026855106101, 31.310635767771));
        array_geo.add(toLatLng(74.4045407438131, 31.311505603575));
        array_geo.add(toLatLng(74.4051742380776, 31.3119501832173));
        array_geo.add(toLatLng(74.4061923538598, 31.3128586655263));
        array_geo.add(toLatLng(74.4076290283524, 31.3142213725598));
        array_geo.add(toLatLng(74.4080986847184, 31.314721766891));
        array_geo.add(toLatLng(74.4083530217975, 31.3150621819573));
        array_geo.add(toLatLng(74.4085905821467, 31.315419765288));
        array_geo.add(toLatLng(74.4087942053031, 31.3159802985878));
        array_geo.add(toLatLng(74.4090317656523, 31.3168984062678));
        array_geo.add(toLatLng(74.4092939726086, 31.3181096840346));
        array_geo.add(toLatLng(74.4095521359409, 31.3186669463604));
        array_geo.add(toLatLng(74.4100725062296, 31.3192854443459));
        array_geo.add(toLatLng(74.4109209360481, 31.3202325115133));
        array_geo.add(toLatLng(74.4112603079755, 31.320657722245));
        array_geo.add(toLatLng(74.4117841027881, 31.3220150167791));
        array_geo.add(toLatLng(74.4189707377998, 31.3465553197476));
        array_geo.add(toLatLng(74.4336249179905, 31.3538472233702));
        array_geo.add(toLatLng(74.4431273319574, 31.3592569200071));
        array_geo.add(toLatLng(74.4526749955146, 31.3658254188982));
        array_geo.add(toLatLng(74.4668381172844, 31.3745569478873));
        array_geo.add(toLatLng(74.4748472947707, 31.3780628534638));
        array_geo.add(toLatLng(74.5068154731791, 31.3897262222109));
        array_geo.add(toLatLng(74.5085582395581, 31.3910422574394));
        array_geo.add(toLatLng(74.5093245859010, 31.3938992050604));
        array_geo.add(toLatLng(74.5069002662880, 31.4110896891158));
        array_geo.add(toLatLng(74.5054749041930, 31.4271631627096));
        array_geo.add(toLatLng(74.5067220960261, 31.4702438521754));
        array_geo.add(toLatLng(74.5071547952335, 31.4757794998152));
        array_geo.add(toLatLng(74.5070784365498, 31.4804031427638));
        array_geo.add(toLatLng(74.5065439257642, 31.483876151525));
        array_geo.add(toLatLng(74.5061600112712, 31.4863047692468));
        array_geo.add(toLatLng(74.5012560869204, 31.5684113353219));

        // Blank lines between groups carry no meaning for the polygon; the vertex sequence
        // continues unbroken across them.
        array_geo.add(toLatLng(74.5014257728841, 31.5698281605747));
        array_geo.add(toLatLng(74.5017002335084, 31.5712972085401));
        array_geo.add(toLatLng(74.5020196737570, 31.5715919333581));
        array_geo.add(toLatLng(74.5026305432263, 31.571750960412));
        array_geo.add(toLatLng(74.5274720565551, 31.5741080327914));
        array_geo.add(toLatLng(74.5299480259511, 31.5745145352295));
        array_geo.add(toLatLng(74.5807711479922, 31.5908409482377));

        array_geo.add(toLatLng(74.5806732820045, 31.5919695521522));
        array_geo.add(toLatLng(74.5804733943625, 31.5928397881844));
        array_geo.add(toLatLng(74.5804733943625, 31.5931803131146));
        array_geo.add(toLatLng(74.5804067651484, 31.5937478518988));
        array_geo.add(toLatLng(74.5800736190783, 31.5941262091674));
        array_geo.add(toLatLng(74.5794739561522, 31.5944099761103));
        array_geo.add(toLatLng(74.5789853419161, 31.5946748244772));
        array_geo.add(toLatLng(74.5778526452778, 31.5947694129971));
        array_geo.add(toLatLng(74.5773862407797, 31.5948829190943));
        array_geo.add(toLatLng(74.5765644804735, 31.595299106934));
        array_geo.add(toLatLng(74.5751874767172, 31.5968503361361));
        array_geo.add(toLatLng(74.5748488893750, 31.5977554619994));
        array_geo.add(toLatLng(74.5749639791170, 31.5986791404957));
        array_geo.add(toLatLng(74.5751712927060, 31.5987454844199));
        array_geo.add(toLatLng(74.5756973814073, 31.598648293202));
        array_geo.add(toLatLng(74.5761948966330, 31.5986445778213));
        array_geo.add(toLatLng(74.5768172465538, 31.5985539845537));
        array_geo.add(toLatLng(74.5771566184812, 31.5986696071615));
        array_geo.add(toLatLng(74.5774747796631, 31.5993777925027));
        array_geo.add(toLatLng(74.5776402234777, 31.5994500560102));
        array_geo.add(toLatLng(74.5787643929872, 31.5996234881996));
        array_geo.add(toLatLng(74.5787856037327, 31.5996776856926));
        array_geo.add(toLatLng(74.5787851147008, 31.5997654814596));
        array_geo.add(toLatLng(74.5787728772854, 31.5998655700906));
        array_geo.add(toLatLng(74.5786413706635, 31.5999342200646));
        array_geo.add(toLatLng(74.5782468507979, 31.6000968119063));
        array_geo.add(toLatLng(74.5776344802092, 31.6002497078756));
        array_geo.add(toLatLng(74.5769325383159, 31.6003954915762));
        array_geo.add(toLatLng(74.5761561664724, 31.6004131846718));
        array_geo.add(toLatLng(74.576097735828, 31.6007461031105));
        array_geo.add(toLatLng(74.575594126343, 31.6007001985545));

        array_geo.add(toLatLng(74.5752131290494, 31.6041850341552));
        array_geo.add(toLatLng(74.5741832751168, 31.6040713287714));
        array_geo.add(toLatLng(74.5731007783071, 31.6038729915871));

        array_geo.add(toLatLng(74.5729577983358, 31.6045810160344));
        array_geo.add(toLatLng(74.5729850263162, 31.6053414810779));
        array_geo.add(toLatLng(74.5713598650846, 31.6057143055984));
        array_geo.add(toLatLng(74.5713341519146, 31.6053583515461));
        array_geo.add(toLatLng(74.5698899790921, 31.6053583515461));
        array_geo.add(toLatLng(74.5698605061773, 31.6046806104446));

        array_geo.add(toLatLng(74.5649385294148, 31.6041032715413));
        array_geo.add(toLatLng(74.5642790045914, 31.6040598715298));
        array_geo.add(toLatLng(74.5532398877943, 31.6027638273151));

        array_geo.add(toLatLng(74.5517058850001, 31.607735572));
        array_geo.add(toLatLng(74.5509858449133, 31.6110912981552));

        array_geo.add(toLatLng(74.5324443670476, 31.6120953063012));
        array_geo.add(toLatLng(74.5218559629131, 31.6130201486356));

        array_geo.add(toLatLng(74.5160187657620, 31.6144073949085));

        array_geo.add(toLatLng(74.5109960612366, 31.6169506260447));

        array_geo.add(toLatLng(74.5062235803275, 31.6251605553612));

        array_geo.add(toLatLng(74.4916074123020, 31.6252551844652));
        array_geo.add(toLatLng(74.4852207633513, 31.6244029045746));

        array_geo.add(toLatLng(74.4798586868985, 31.6223222508937));

        array_geo.add(toLatLng(74.4719852581831, 31.6212819066063));
        array_geo.add(toLatLng(74.4657238461229, 31.6207075448811));

        array_geo.add(toLatLng(74.4616513829942, 31.6202451630549));

        array_geo.add(toLatLng(74.4520980632380, 31.6190277874164));
        array_geo.add(toLatLng(74.4436816394387, 31.6185653972442));

        array_geo.add(toLatLng(74.4333910015385, 31.6190240360631));

        array_geo.add(toLatLng(74.4180251217280, 31.6205305396097));

        array_geo.add(toLatLng(74.4097444466997, 31.6209929200179));

        array_geo.add(toLatLng(74.4020067667552, 31.6221488609868));

        array_geo.add(toLatLng(74.3944048355817, 31.6244606998460));

        array_geo.add(toLatLng(74.3891615393039, 31.6264871238536));

        array_geo.add(toLatLng(74.3823741007561, 31.6291456096262));

        array_geo.add(toLatLng(74.3759599713284, 31.6307637811620));

        array_geo.add(toLatLng(74.3701397427734, 31.6317715121582));
        array_geo.add(toLatLng(74.3631713058643, 31.6333896380145));
        array_geo.add(toLatLng(74.3556598738714, 31.6357782485436));

        array_geo.add(toLatLng(74.3468814533496, 31.6419421213132));
        array_geo.add(toLatLng(74.3398225172599, 31.6484137479761));
        array_geo.add(toLatLng(74.3336685729765, 31.6558093410722));
        array_geo.add(toLatLng(74.3300442627483, 31.6650627270159));
        array_geo.add(toLatLng(74.3290531147640, 31.6728323757147));

        array_geo.add(toLatLng(74.3291436139447, 31.6834605617219));

        array_geo.add(toLatLng(74.3293246123059, 31.6923164539846));

        array_geo.add(toLatLng(74.3286911180415, 31.6945495455750));
        array_geo.add(toLatLng(74.3250962716666, 31.6981137827586));
        array_geo.add(toLatLng(74.3218665649583, 31.7004845123407));
        array_geo.add(toLatLng(74.3163570652794, 31.7016698544131));
        array_geo.add(toLatLng(74.3049472676150, 31.7020614608345));
        array_geo.add(toLatLng(74.2939074372776, 31.7022355805173));
        array_geo.add(toLatLng(74.2855008451395, 31.7014703742044));
        array_geo.add(toLatLng(74.2784317593004, 31.7003228736119));
        array_geo.add(toLatLng(74.2504093040372, 31.6920250405817));
        array_geo.add(toLatLng(74.2456750884037, 31.6903275615431));
        array_geo.add(toLatLng(74.2347473123417, 31.6877285815903));
        array_geo.add(toLatLng(74.2282313713358, 31.6864001859536));
        array_geo.add(toLatLng(74.2243625313636, 31.6854183160897));
        array_geo.add(toLatLng(74.2177108415868, 31.6829347165442));
        array_geo.add(toLatLng(74.2127560114469, 31.6817795313245));
        array_geo.add(toLatLng(74.2037274129017, 31.6805432450649));
        array_geo.add(toLatLng(74.1988326254874, 31.679710158786));
        array_geo.add(toLatLng(74.1965000961249, 31.6789492667863));

        array_geo.add(toLatLng(74.1954141059573, 31.6773319340268));
        array_geo.add(toLatLng(74.1944904879154, 31.6689402594089));
        array_geo.add(toLatLng(74.1943790848029, 31.6567336939999));
        array_geo.add(toLatLng(74.193911710589, 31.6500211138176));
        array_geo.add(toLatLng(74.1939006078013, 31.6478796360757));
        array_geo.add(toLatLng(74.1935037345793, 31.6461407093566));
        array_geo.add(toLatLng(74.1930140898562, 31.6418680334812));
        array_geo.add(toLatLng(74.1921621209529, 31.6402975062692));

        array_geo.add(toLatLng(74.197459762547, 31.6381584109158));
        array_geo.add(toLatLng(74.1973108027551, 31.6309068762229));
        array_geo.add(toLatLng(74.1975848732860, 31.6168513581797));
        array_geo.add(toLatLng(74.1976930691428, 31.6102923163085));
        array_geo.add(toLatLng(74.1950789216562, 31.6103015925320));
        array_geo.add(toLatLng(74.1950789216562, 31.5994762837095));
        array_geo.add(toLatLng(74.1978716161498, 31.5994674412314));
        array_geo.add(toLatLng(74.1978985049207, 31.5978371307761));
        array_geo.add(toLatLng(74.1993008373380, 31.5978371307761));
        array_geo.add(toLatLng(74.1992998633659, 31.5972952491827));
        array_geo.add(toLatLng(74.2000135780677, 31.5972801059445));
        array_geo.add(toLatLng(74.2000094627617, 31.5961407677148));
        array_geo.add(toLatLng(74.2014318782221, 31.5961472836223));
        array_geo.add(toLatLng(74.2014436781282, 31.5956124007735));
        array_geo.add(toLatLng(74.2014789281138, 31.595035256059));
        array_geo.add(toLatLng(74.1993496202423, 31.5885353446244));
        array_geo.add(toLatLng(74.1965633054383, 31.5885353446244));
        array_geo.add(toLatLng(74.1965633054383, 31.5891326183588));
        array_geo.add(toLatLng(74.1914612023881, 31.5891580341775));
        array_geo.add(toLatLng(74.1913716918083, 31.5853455839036));
        array_geo.add(toLatLng(74.1975014740576, 31.5853356942781));

        array_geo.add(toLatLng(74.1932408416542, 31.5785393310698));
        array_geo.add(toLatLng(74.1886248951611, 31.5737963714757));

        array_geo.add(toLatLng(74.1874873007687, 31.5728756342486));
        array_geo.add(toLatLng(74.1857619492737, 31.5712360533403));
        array_geo.add(toLatLng(74.1849466732926, 31.570307213924));
        array_geo.add(toLatLng(74.1851846375370, 31.5690513913587));

        array_geo.add(toLatLng(74.1877687633716, 31.5666635422237));
        array_geo.add(toLatLng(74.1903184931019, 31.5655520493193));
        array_geo.add(toLatLng(74.2023385973885, 31.5622658800703));
        array_geo.add(toLatLng(74.2076156372358, 31.562389069497));
        array_geo.add(toLatLng(74.2126835652486, 31.5630802472887));
        array_geo.add(toLatLng(74.2217831040351, 31.5643827687445));
        array_geo.add(toLatLng(74.2255405522332, 31.5641449181444));
        array_geo.add(toLatLng(74.2211831974315, 31.493381943774));

        array_geo.add(toLatLng(74.1748175019467, 31.458410528879));
        array_geo.add(toLatLng(74.1363136875423, 31.4134663521335));

        array_geo.add(toLatLng(74.1351362841572, 31.4110970801049));
        array_geo.add(toLatLng(74.1352586904802, 31.4105374302536));

        array_geo.add(toLatLng(74.1359683075947,31.4105374302536));
        array_geo.add(toLatLng(74.1361138700798,31.4098230991395));
        array_geo.add(toLatLng(74.1365687528455,31.4093882862335));
        array_geo.add(toLatLng(74.1367870965731,31.4087050047388));
        array_geo.add(toLatLng(74.136841682505,31.4081925403526));
        array_geo.add(toLatLng(74.136841682505,31.4075403089041));
        array_geo.add(toLatLng(74.1368052918837,31.4066240713551));
        array_geo.add(toLatLng(74.1366779247093,31.4053661713348));
        array_geo.add(toLatLng(74.1368962684369,31.4049934569796));
        array_geo.add(toLatLng(74.1367870965731,31.4035491748720));
        array_geo.add(toLatLng(74.1367870965731,31.4021048705382));
        array_geo.add(toLatLng(74.138115354249,31.4021980521336));
        array_geo.add(toLatLng(74.1390716716772,31.3963811923764));
        array_geo.add(toLatLng(74.1183827203224, 31.3582892537172));
        array_geo.add(toLatLng(74.1159220063729, 31.3576129115403));
        array_geo.add(toLatLng(74.1155001431545,31.3569663046360));

        array_geo.add(toLatLng(74.1181969020715,31.3553662974098));
        array_geo.add(toLatLng(74.1229280982736,31.3531314190859));
        array_geo.add(toLatLng(74.1211628231041,31.350963132571));

        array_geo.add(toLatLng(74.1259801667526,31.3482902340575));

        array_geo.add(toLatLng(74.1307581240185,31.3451542242209));

        array_geo.add(toLatLng(74.1329259450701,31.3471861756159));
        array_geo.add(toLatLng(74.1387141543149,31.3428344931352));

        array_geo.add(toLatLng(74.1376266792113,31.3416403397439));
        array_geo.add(toLatLng(74.1385690162218,31.3409954041497));

        array_geo.add(toLatLng(74.1365357031248,31.3388229000846));
        array_geo.add(toLatLng(74.1390544084009,31.3368079358638));

        array_geo.add(toLatLng(74.1414294948019,31.3395986648875));
        array_geo.add(toLatLng(74.1423768927996,31.3389798840927));
        array_geo.add(toLatLng(74.1417386219431,31.3382415128636));
        array_geo.add(toLatLng(74.1422799402644,31.3378826761553));

        array_geo.add(toLatLng(74.1409541850038,31.3363971559752));

        array_geo.add(toLatLng(74.1417906172532,31.3356488720068));
        array_geo.add(toLatLng(74.1427323854285,31.3348739145326));
        array_geo.add(toLatLng(74.1435322438436,31.3357434289218));
        array_geo.add(toLatLng(74.1432817831278,31.3359573558337));
        array_geo.add(toLatLng(74.1435997678103,31.3363483689969));
        array_geo.add(toLatLng(74.1434279959636,31.3364736443305));
        array_geo.add(toLatLng(74.1448035613847,31.3380509570926));
        array_geo.add(toLatLng(74.1433013061832,31.3390005255121));
        array_geo.add(toLatLng(74.1447052150571,31.3405612967371));
        array_geo.add(toLatLng(74.1451902950884,31.3402631738968));
        array_geo.add(toLatLng(74.1455778458013,31.3406643242637));
        array_geo.add(toLatLng(74.1473421294489,31.3395256932032));
        array_geo.add(toLatLng(74.146106783174,31.3377524503423));
        array_geo.add(toLatLng(74.1451937525114,31.3362727109926));
        array_geo.add(toLatLng(74.1462012346218,31.3339743924281));
        array_geo.add(toLatLng(74.1485310370022,31.333407683741));
        array_geo.add(toLatLng(74.1499163249041,31.3343836820355));
        array_geo.add(toLatLng(74.1504200659593,31.3373431607349));
        array_geo.add(toLatLng(74.1519627729409,31.3364930977042));

        array_geo.add(toLatLng(74.1533638027507,31.3356587765815));
        array_geo.add(toLatLng(74.1532850932108,31.3348559392748));
        array_geo.add(toLatLng(74.1535999313703,31.334698520195));

        array_geo.add(toLatLng(74.1568858965955,31.3388308259897));

        array_geo.add(toLatLng(74.1587831319726,31.3410257139996));

        array_geo.add(toLatLng(74.1602022925117,31.3401723646069));

        array_geo.add(toLatLng(74.1602708753753,31.3402175171124));
        array_geo.add(toLatLng(74.1638114657084,31.3383491615566));
        array_geo.add(toLatLng(74.1659549709359,31.3411532611496));

        array_geo.add(toLatLng(74.1732008702821,31.3388647806931));
        array_geo.add(toLatLng(74.1719933060815,31.3375368037957));
        array_geo.add(toLatLng(74.1725648299448,31.3371983532248));
        array_geo.add(toLatLng(74.1729458458536,31.3375758557063));
        array_geo.add(toLatLng(74.1728810731491,31.3376214162482));
        array_geo.add(toLatLng(74.1731630249217,31.3379826454782));
        array_geo.add(toLatLng(74.1729610864900,31.3381290893656));
        array_geo.add(toLatLng(74.1733421023989,31.3385065881131));
        array_geo.add(toLatLng(74.1745346821936,31.3377223002268));
        array_geo.add(toLatLng(74.1749744880157,31.3374788260054));
        array_geo.add(toLatLng(74.1752367540001,31.333819588));

        array_geo.add(toLatLng(74.1800982723064,31.328902025));
        array_geo.add(toLatLng(74.1801825066036,31.3242774576991));
        array_geo.add(toLatLng(74.182612589340,31.3220546371271));

        array_geo.add(toLatLng(74.1855918827432,31.3188256280634));

        array_geo.add(toLatLng(74.1832889920,31.316638272));
        array_geo.add(toLatLng(74.1817306740001,31.315143149));
        array_geo.add(toLatLng(74.1756880732711,31.3110380081589));
        array_geo.add(toLatLng(74.1756920652834,31.3113333665654));
        array_geo.add(toLatLng(74.1750454046301,31.3113386264930));
        array_geo.add(toLatLng(74.1750508316726,31.3130796635735));
        array_geo.add(toLatLng(74.1744267217914,31.3131074828129));
        array_geo.add(toLatLng(74.1745732519374,31.3134876782612));
        array_geo.add(toLatLng(74.1747822281975,31.3141530166027));
        array_geo.add(toLatLng(74.1753927353466,31.3150687184808));
        array_geo.add(toLatLng(74.1756695145113,31.3151869476946));
        array_geo.add(toLatLng(74.1756532333840,31.3154929520293));
        array_geo.add(toLatLng(74.1750074153330,31.3155045430830));
        array_geo.add(toLatLng(74.1750182694179,31.3156019078781));
        array_geo.add(toLatLng(74.1743290350274,31.3155856804192));
        array_geo.add(toLatLng(74.1743534567184,31.3160748211652));
        array_geo.add(toLatLng(74.1737347738796,31.3160539573938));
        array_geo.add(toLatLng(74.1737558499775,31.3165333549876));
        array_geo.add(toLatLng(74.1734487787137,31.3165285415249));
        array_geo.add(toLatLng(74.1734198620257,31.3170390850239));
        array_geo.add(toLatLng(74.1731017784575,31.3170473195738));
        array_geo.add(toLatLng(74.1730678687626,31.3173862585496));
        array_geo.add(toLatLng(74.1724702729899,31.3172362304839));
        array_geo.add(toLatLng(74.172459418905,31.3165500502625));
        array_geo.add(toLatLng(74.1731079504772,31.3165430957076));
        array_geo.add(toLatLng(74.1730862423075,31.3155485890742));
        array_geo.add(toLatLng(74.173751055007,31.3155810440019));
        array_geo.add(toLatLng(74.1737564820494,31.3148786241397));
        array_geo.add(toLatLng(74.1730998099136,31.3148577601033));
        array_geo.add(toLatLng(74.1731432262531,31.3145447990023));
        array_geo.add(toLatLng(74.1728800146945,31.3145123437175));
        array_geo.add(toLatLng(74.1728773011733,31.3141205611829));
        array_geo.add(toLatLng(74.1724078620018,31.3141669260649));
        array_geo.add(toLatLng(74.1724729865111,31.3135827268834));
        array_geo.add(toLatLng(74.1737537685282,31.3136383650568));
        array_geo.add(toLatLng(74.1737646226131,31.3121361228386));
        array_geo.add(toLatLng(74.1730916693499,31.3120804837778));
        array_geo.add(toLatLng(74.1731350856894,31.3106245833382));
        array_geo.add(toLatLng(74.1718434495875,31.3106153100149));
        array_geo.add(toLatLng(74.1718325955026,31.3101296334346));
        array_geo.add(toLatLng(74.1706169379949,31.3101887361548));
        array_geo.add(toLatLng(74.1706277920798,31.3092150277153));
        array_geo.add(toLatLng(74.1718434495875,31.3091872073262));
        array_geo.add(toLatLng(74.1718760118422,31.306794623134));
        array_geo.add(toLatLng(74.1705735216553,31.3062103782285));
        array_geo.add(toLatLng(74.1705518134856,31.3046060045356));
        array_geo.add(toLatLng(74.1667846153954,31.3047647055649));
        array_geo.add(toLatLng(74.1667795941353,31.3042532641024));
        array_geo.add(toLatLng(74.1666473636118,31.302691977924));
        array_geo.add(toLatLng(74.161645191703,31.302612646524));
        array_geo.add(toLatLng(74.1616477946296,31.2972054127855));
        array_geo.add(toLatLng(74.1572972791836,31.2972210323076));
        array_geo.add(toLatLng(74.1577871470001,31.280845409));
        array_geo.add(toLatLng(74.1578378381163,31.2767090168121));
        array_geo.add(toLatLng(74.1579142405777,31.2717855055683));
        array_geo.add(toLatLng(74.1597287052371,31.2717369963152));

        array_geo.add(toLatLng(74.1615498520001,31.271957577));
        array_geo.add(toLatLng(74.1629214610001,31.2721506710001));
        array_geo.add(toLatLng(74.168989087,31.274220802));
        array_geo.add(toLatLng(74.171451829,31.2754938140001));
        array_geo.add(toLatLng(74.172413759,31.2762858110001));
        array_geo.add(toLatLng(74.172875303,31.2766512));
        array_geo.add(toLatLng(74.1735814825009,31.2766405126317));
        array_geo.add(toLatLng(74.1737820572198,31.2762477305699));
        array_geo.add(toLatLng(74.1737791590001,31.2758915750001));
        array_geo.add(toLatLng(74.173751959,31.275303557));
        array_geo.add(toLatLng(74.1737618380001,31.274542749));
        array_geo.add(toLatLng(74.1743560890001,31.2745165590001));
        array_geo.add(toLatLng(74.174298396,31.2699020919615));
        array_geo.add(toLatLng(74.1777452910929,31.269748692239));
        array_geo.add(toLatLng(74.1771692912452,31.266290605525));
        array_geo.add(toLatLng(74.1807477405827,31.2661417825335));
        array_geo.add(toLatLng(74.184424822775,31.2660293753378));
        array_geo.add(toLatLng(74.1860232810135,31.266001763053));
        array_geo.add(toLatLng(74.187425931,31.270543908));
        array_geo.add(toLatLng(74.188159298,31.272873426));
        array_geo.add(toLatLng(74.1883534240001,31.273283249));
        array_geo.add(toLatLng(74.1886122600001,31.2736499320001));

        array_geo.add(toLatLng(74.190602309,31.2759896550001));
        array_geo.add(toLatLng(74.1920491590001,31.2775093020001));
        array_geo.add(toLatLng(74.194147732,31.2785179910001));
        array_geo.add(toLatLng(74.1953141171382,31.2790587407522));
        // Repeating the first vertex closes the ring. PolyUtil also treats an open list as closed,
        // so this adds a zero-length edge rather than changing the covered area.
        array_geo.add(toLatLng(startLon,startLat));
        return array_geo;
    }

    /**
     * Builds the third zone's ring of eleven vertices. Unlike the other builders, it does not
     * repeat the first vertex at the end. PolyUtil.containsLocation still closes the outline with
     * an edge from the last point back to the first, so the covered area is the same as if the
     * point were repeated.
     */
    private  ArrayList<LatLng> buildThirdZone() {
        // No start variables are kept here, because this ring is never closed by appending its
        // first point again.
        ArrayList<LatLng> array_geo = new ArrayList();
        array_geo.add(toLatLng(68.3515218,25.3083));
        array_geo.add(toLatLng(68.4092, 25.3062825));
        array_geo.add(toLatLng(68.3944371, 25.3697378));
        array_geo.add(toLatLng(68.4011319, 25.424478));
        array_geo.add(toLatLng(68.3886007, 25.4534663));
        array_geo.add(toLatLng(68.3077482, 25.4522263));
        array_geo.add(toLatLng(68.2538465, 25.4505213));
        array_geo.add(toLatLng(68.2409719, 25.4035463));
        array_geo.add(toLatLng(68.2797673, 25.379354));
        array_geo.add(toLatLng(68.2689527, 25.3491069));
        array_geo.add(toLatLng(68.2959035, 25.3098518));

        return array_geo;
    }

    /**
     * Builds the second zone's boundary, opened and closed with the same start vertex held in
     * startLon and startLat. The order of the vertices traces the outline and defines its edges
     * for the containment test in isInsideZones.
     */
    private  ArrayList<LatLng> buildSecondZone() {
        ArrayList<LatLng> array_geo = new ArrayList();
        Double startLon = 67.072222;
        Double startLat = 24.756229;
        array_geo.add(toLatLng(startLon, startLat));
        array_geo.add(toLatLng(67.0727284, 24.7458408));
        array_geo.add(toLatLng(67.093834, 24.755406));
        array_geo.add(toLatLng(67.140703, 24.7882));
        array_geo.add(toLatLng(67.1698779, 24.7745603));
        array_geo.add(toLatLng(67.1954233, 24.7925353));
        array_geo.add(toLatLng(67.213576, 24.813261));
        array_geo.add(toLatLng(67.250283, 24.817901));

        array_geo.add(toLatLng(67.26221, 24.808975));
        array_geo.add(toLatLng(67.301005, 24.812282));

        array_geo.add(toLatLng(67.338331, 24.786093));

        array_geo.add(toLatLng(67.3885177, 24.7830017));
        array_geo.add(toLatLng(67.4077438, 24.7798846));
        array_geo.add(toLatLng(67.421035, 24.772937));

        array_geo.add(toLatLng(67.427926, 24.801626));
        array_geo.add(toLatLng(67.44715, 24.812556));
        array_geo.add(toLatLng(67.440301, 24.853506));
        array_geo.add(toLatLng(67.447805, 24.860268));
        array_geo.add(toLatLng(67.485133, 24.853798));
        array_geo.add(toLatLng(67.5045608, 24.8260093));
        array_geo.add(toLatLng(67.5347732, 24.8160378));
        array_geo.add(toLatLng(67.587196, 24.806954));
        array_geo.add(toLatLng(67.588376, 24.834823));
        array_geo.add(toLatLng(67.540102, 24.928717));
        array_geo.add(toLatLng(67.534025, 24.998631));
        array_geo.add(toLatLng(67.514579, 25.015014));
        array_geo.add(toLatLng(67.511987, 25.02881));
        array_geo.add(toLatLng(67.516685, 25.044979));
        array_geo.add(toLatLng(67.496294, 25.07802));
        array_geo.add(toLatLng(67.445442, 25.109964));
        array_geo.add(toLatLng(67.382698, 25.139057));
        array_geo.add(toLatLng(67.350255, 25.150016));
        array_geo.add(toLatLng(67.304579, 25.153007));
        array_geo.add(toLatLng(67.304605, 25.163808));
        array_geo.add(toLatLng(67.335212, 25.221926));
        array_geo.add(toLatLng(67.423312, 25.472794));
        array_geo.add(toLatLng(67.404519, 25.579244));
        array_geo.add(toLatLng(67.402588, 25.633536));
        array_geo.add(toLatLng(67.3801351, 25.6442743));
        array_geo.add(toLatLng(67.367355, 25.650384));
        array_geo.add(toLatLng(67.3363327, 25.6347244));
        array_geo.add(toLatLng(67.281401, 25.5926209));
        array_geo.add(toLatLng(67.277563, 25.546097));
        array_geo.add(toLatLng(67.2511886, 25.5207632));
        array_geo.add(toLatLng(67.224186, 25.513259));
        array_geo.add(toLatLng(67.22073, 25.497641));
        array_geo.add(toLatLng(67.19803, 25.47066));
        array_geo.add(toLatLng(67.179825, 25.429954));
        array_geo.add(toLatLng(67.166881, 25.419147));
        array_geo.add(toLatLng(67.16214, 25.390319));
        array_geo.add(toLatLng(67.166907, 25.370178));
        array_geo.add(toLatLng(67.166476, 25.336671));
        array_geo.add(toLatLng(67.155337, 25.318317));
        array_geo.add(toLatLng(67.145378, 25.305483));
        array_geo.add(toLatLng(67.140486, 25.288136));
        array_geo.add(toLatLng(67.138686, 25.271688));
        array_geo.add(toLatLng(67.105858, 25.241448));
        array_geo.add(toLatLng(67.074535, 25.225915));
        array_geo.add(toLatLng(67.049479, 25.193243));
        array_geo.add(toLatLng(67.027838, 25.168733));
        array_geo.add(toLatLng(67.0225491, 25.1325902));
        array_geo.add(toLatLng(67.027648, 25.110498));
        array_geo.add(toLatLng(66.980372, 25.052946));
        array_geo.add(toLatLng(66.960689, 25.044288));
        array_geo.add(toLatLng(66.938465, 25.021399));
        array_geo.add(toLatLng(66.903318, 25.020261));

        array_geo.add(toLatLng(66.8762211, 25.0183505));
        array_geo.add(toLatLng(66.849207, 24.999005));
        array_geo.add(toLatLng(66.819587, 24.981638));
        array_geo.add(toLatLng(66.7701205, 24.9571885));
        array_geo.add(toLatLng(66.755655, 24.942233));
        array_geo.add(toLatLng(66.722743, 24.898988));
        array_geo.add(toLatLng(66.701888, 24.8889345));
        array_geo.add(toLatLng(66.681529, 24.877719));
        array_geo.add(toLatLng(66.6565607, 24.8547761));
        array_geo.add(toLatLng(66.653932, 24.83837));
        array_geo.add(toLatLng(66.663583, 24.827499));
        array_geo.add(toLatLng(66.726123, 24.835619));
        array_geo.add(toLatLng(66.748279, 24.851086));
        array_geo.add(toLatLng(66.773906, 24.843171));
        array_geo.add(toLatLng(66.820442, 24.839299));
        array_geo.add(toLatLng(66.8538463, 24.860684));
        array_geo.add(toLatLng(66.898081, 24.84328));
        array_geo.add(toLatLng(66.979577, 24.789325));
        array_geo.add(toLatLng(67.0141266, 24.7975017));
        array_geo.add(toLatLng(67.054166, 24.778241));
        array_geo.add(toLatLng(67.068241, 24.759235));
        // Closing vertex, identical to the first, so this list's first and last entries are equal.
        array_geo.add(toLatLng(startLon, startLat));
        return array_geo;
    }

    /**
     * Builds the fourth zone the same way: an ordered ring that starts and ends at startLon and
     * startLat. isInsideZones tests this zone last, after the fifth.
     */
    private  ArrayList<LatLng> buildFourthZone() {
        ArrayList<LatLng> array_geo = new ArrayList();
        Double startLon = 71.4164352416993;
        Double startLat =  34.150360107422;
        array_geo.add(toLatLng(startLon, startLat));

        array_geo.add(toLatLng(71.4211044311525, 34.1576042175293));
        array_geo.add(toLatLng(71.4466247558595, 34.1812019348144));
        array_geo.add(toLatLng(71.4625244140625, 34.2034492492676));
        array_geo.add(toLatLng(71.4976043701171, 34.2231063842773));
        array_geo.add(toLatLng(71.5254745483398, 34.2368125915528));
        array_geo.add(toLatLng(71.5254364013673, 34.2335929870607));
        array_geo.add(toLatLng(71.5253982543946, 34.2301445007325));
        array_geo.add(toLatLng(71.5255661010743, 34.2214088439943));
        array_geo.add(toLatLng(71.5268936157227, 34.2174949645996));
        array_geo.add(toLatLng(71.5338745117188, 34.2048263549805));
        array_geo.add(toLatLng(71.5316390991212, 34.2013854980469));
        array_geo.add(toLatLng(71.5370178222657, 34.1919441223145));
        array_geo.add(toLatLng(71.5405731201172, 34.1907806396486));
        array_geo.add(toLatLng(71.5490722656251, 34.1907539367676));
        array_geo.add(toLatLng(71.5529174804687, 34.1907424926758));
        array_geo.add(toLatLng(71.5635452270509, 34.1845016479493));
        array_geo.add(toLatLng(71.5679092407227, 34.182186126709));
        array_geo.add(toLatLng(71.5791549682618, 34.1823806762696));
        array_geo.add(toLatLng(71.5849151611329, 34.1823616027832));
        array_geo.add(toLatLng(71.5901336669922, 34.1823463439941));
        array_geo.add(toLatLng(71.596160888672, 34.1818656921387));
        array_geo.add(toLatLng(71.6087570190431, 34.1799850463867));
        array_geo.add(toLatLng(71.6114807128906, 34.1776771545411));
        array_geo.add(toLatLng(71.6139068603517, 34.1744499206544));
        array_geo.add(toLatLng(71.6222610473633, 34.1617774963379));
        array_geo.add(toLatLng(71.6244277954103, 34.1590118408203));
        array_geo.add(toLatLng(71.6282424926759, 34.1569328308107));
        array_geo.add(toLatLng(71.6465606689454, 34.1513557434083));
        array_geo.add(toLatLng(71.651237487793, 34.152488708496));
        array_geo.add(toLatLng(71.6550674438477, 34.1513252258301));
        array_geo.add(toLatLng(71.6640777587892, 34.1478500366212));
        array_geo.add(toLatLng(71.6670761108399, 34.1459999084473));
        array_geo.add(toLatLng(71.6711578369142, 34.1432266235352));
        array_geo.add(toLatLng(71.6865692138673, 34.1243247985841));
        array_geo.add(toLatLng(71.6898193359376, 34.1206359863281));
        array_geo.add(toLatLng(71.6936264038087, 34.1174049377442));
        array_geo.add(toLatLng(71.7088699340821, 34.1070098876954));
        array_geo.add(toLatLng(71.7118606567383, 34.1051597595215));
        array_geo.add(toLatLng(71.7162322998047, 34.1035385131836));
        array_geo.add(toLatLng(71.7307052612305, 34.0975151062012));
        array_geo.add(toLatLng(71.7193908691407, 34.0922622680664));
        array_geo.add(toLatLng(71.7129592895508, 34.0819396972656));
        array_geo.add(toLatLng(71.7153396606446, 34.0741119384766));
        array_geo.add(toLatLng(71.7212142944336, 34.0605316162111));
        array_geo.add(toLatLng(71.7126388549805, 34.0545806884766));
        array_geo.add(toLatLng(71.7188262939454, 34.0444450378417));
        array_geo.add(toLatLng(71.7306137084962, 34.0200386047363));
        array_geo.add(toLatLng(71.7206878662110, 33.9924812316895));
        array_geo.add(toLatLng(71.6963577270507, 33.9766960144044));
        array_geo.add(toLatLng(71.6761398315429, 33.9606704711914));
        array_geo.add(toLatLng(71.6830444335938, 33.941333770752));
        array_geo.add(toLatLng(71.6976242065430, 33.9215164184570));
        array_geo.add(toLatLng(71.7003784179688, 33.8989753723145));
        array_geo.add(toLatLng(71.7143325805664, 33.8722610473634));
        array_geo.add(toLatLng(71.7255935668945, 33.8499259948730));
        array_geo.add(toLatLng(71.7331085205079, 33.8356475830079));
        array_geo.add(toLatLng(71.7370986938477, 33.8255195617676));
        array_geo.add(toLatLng(71.7361602783204, 33.8213348388673));
        array_geo.add(toLatLng(71.7356338500978, 33.8172454833984));
        array_geo.add(toLatLng(71.7294311523438, 33.8034744262695));
        array_geo.add(toLatLng(71.7224273681642, 33.7910804748536));
        array_geo.add(toLatLng(71.6723022460939, 33.7512397766114));
        array_geo.add(toLatLng(71.5720901489258, 33.7221374511720));
        array_geo.add(toLatLng(71.5224151611328, 33.7236557006837));
        array_geo.add(toLatLng(71.5131225585938, 33.7239418029786));
        array_geo.add(toLatLng(71.5024261474609, 33.7474250793458));
        array_geo.add(toLatLng(71.5026168823242, 33.7498168945314));
        array_geo.add(toLatLng(71.5046844482422, 33.7761535644532));
        array_geo.add(toLatLng(71.5049896240236, 33.8019027709962));
        array_geo.add(toLatLng(71.4982604980469, 33.8131904602051));
        array_geo.add(toLatLng(71.4624481201172, 33.8475608825685));
        array_geo.add(toLatLng(71.436393737793, 33.8713264465333));
        array_geo.add(toLatLng(71.4461364746094, 33.9064712524414));
        array_geo.add(toLatLng(71.43709564209, 33.9310989379883));
        array_geo.add(toLatLng(71.4046173095704, 33.9459190368653));
        array_geo.add(toLatLng(71.3993530273439, 33.9645576477051));
        array_geo.add(toLatLng(71.3843994140626, 34.0227699279786));
        array_geo.add(toLatLng(71.3909301757814, 34.041603088379));
        array_geo.add(toLatLng(71.3889770507813, 34.061840057373));
        array_geo.add(toLatLng(71.3904190063476, 34.0912628173828));
        array_geo.add(toLatLng(71.4007034301759, 34.125946044922));
        // The ring closes on its opening point; reusing the Double variables makes both ends carry
        // exactly the same values.
        array_geo.add(toLatLng(startLon, startLat));

        return array_geo;
    }

    /**
     * Builds the fifth zone as an ordered closed ring from startLon and startLat back to the same
     * point. getFifthZone caches the result in the static fifthZone list on first use.
     */
    private  ArrayList<LatLng> buildFifthZone() {
        ArrayList<LatLng> array_geo = new ArrayList();
        Double startLon = 73.584427;
        Double startLat = 33.261845;
        array_geo.add(toLatLng(startLon, startLat));
        array_geo.add(toLatLng(73.583984, 33.269508));
        array_geo.add(toLatLng(73.582222, 33.299236));
        array_geo.add(toLatLng(73.580185, 33.306927));
        array_geo.add(toLatLng(73.579208, 33.314831));
        array_geo.add(toLatLng(73.570038, 33.330521));
        array_geo.add(toLatLng(73.555031, 33.350712));
        array_geo.add(toLatLng(73.550301, 33.357281));
        array_geo.add(toLatLng(73.539177, 33.387852));
        array_geo.add(toLatLng(73.538994, 33.394585));
        array_geo.add(toLatLng(73.541862, 33.409389));
        array_geo.add(toLatLng(73.544632, 33.416775));
        array_geo.add(toLatLng(73.558846, 33.439522));
        array_geo.add(toLatLng(73.562965, 33.44405));
        array_geo.add(toLatLng(73.571342, 33.453251));
        array_geo.add(toLatLng(73.577843, 33.459183));
        array_geo.add(toLatLng(73.582993, 33.463974));
        array_geo.add(toLatLng(73.589394, 33.482903));
        array_geo.add(toLatLng(73.581581, 33.499966));
        array_geo.add(toLatLng(73.575264, 33.508419));
        array_geo.add(toLatLng(73.579704, 33.520645));
        array_geo.add(toLatLng(73.590019, 33.531391));
        array_geo.add(toLatLng(73.596603, 33.544052));
        array_geo.add(toLatLng(73.592262, 33.560364));
        array_geo.add(toLatLng(73.583862, 33.573486));
        array_geo.add(toLatLng(73.580994, 33.579567));
        array_geo.add(toLatLng(73.572769, 33.606842));
        array_geo.add(toLatLng(73.569099, 33.612701));
        array_geo.add(toLatLng(73.556793, 33.628441));
        array_geo.add(toLatLng(73.550919, 33.635956));
        array_geo.add(toLatLng(73.536728, 33.657295));
        array_geo.add(toLatLng(73.536026, 33.665195));
        array_geo.add(toLatLng(73.54763, 33.69286));
        array_geo.add(toLatLng(73.550941, 33.700466));
        array_geo.add(toLatLng(73.560036, 33.720974));

        array_geo.add(toLatLng(73.563889, 33.728573));
        array_geo.add(toLatLng(73.562569, 33.751102));
        array_geo.add(toLatLng(73.559448, 33.758575));
        array_geo.add(toLatLng(73.555511, 33.764671));
        array_geo.add(toLatLng(73.539391, 33.781628));
        array_geo.add(toLatLng(73.534119, 33.787975));
        array_geo.add(toLatLng(73.529442, 33.79948));

        array_geo.add(toLatLng(73.524254, 33.81226));
        array_geo.add(toLatLng(73.530106, 33.830269));

        array_geo.add(toLatLng(73.532333, 33.836964));
        array_geo.add(toLatLng(73.538795, 33.860764));
        array_geo.add(toLatLng(73.539955, 33.867474));
        array_geo.add(toLatLng(73.540886, 33.898323));
        array_geo.add(toLatLng(73.540955, 33.903896));
        array_geo.add(toLatLng(73.540993, 33.906906));

        array_geo.add(toLatLng(73.536362, 33.921368));
        array_geo.add(toLatLng(73.533234, 33.92791));
        array_geo.add(toLatLng(73.51796, 33.948338));
        array_geo.add(toLatLng(73.513229, 33.955605));
        array_geo.add(toLatLng(73.49691, 33.977207));
        array_geo.add(toLatLng(73.491631, 33.983322));

        array_geo.add(toLatLng(73.501961, 34.024395));
        array_geo.add(toLatLng(73.468147, 34.018757));

        array_geo.add(toLatLng(73.448486, 34.003418));

        array_geo.add(toLatLng(73.437553, 33.983913));
        array_geo.add(toLatLng(73.411964, 33.977558));
        array_geo.add(toLatLng(73.379562, 33.975594));
        array_geo.add(toLatLng(73.369255, 33.962063));
        array_geo.add(toLatLng(73.380066, 33.948463));
        array_geo.add(toLatLng(73.375244, 33.934685));
        array_geo.add(toLatLng(73.349541, 33.919136));
        array_geo.add(toLatLng(73.336952, 33.898254));
        array_geo.add(toLatLng(73.334015, 33.881714));
        array_geo.add(toLatLng(73.311653, 33.87006));
        array_geo.add(toLatLng(73.275787, 33.853394));
        array_geo.add(toLatLng(73.256828, 33.851154));
        array_geo.add(toLatLng(73.238899, 33.834541));

        array_geo.add(toLatLng(73.236305, 33.832142));
        array_geo.add(toLatLng(73.16581, 33.81007));
        array_geo.add(toLatLng(73.156525, 33.807713));
        array_geo.add(toLatLng(73.145164, 33.803329));
        array_geo.add(toLatLng(73.056267, 33.780769));
        array_geo.add(toLatLng(73.011604, 33.76252));
        array_geo.add(toLatLng(72.960533, 33.736019));
        array_geo.add(toLatLng(72.933067, 33.733578));
        array_geo.add(toLatLng(72.931862, 33.747837));
        array_geo.add(toLatLng(72.880089, 33.754444));
        array_geo.add(toLatLng(72.842316, 33.762154));
        array_geo.add(toLatLng(72.832008, 33.772072));
        array_geo.add(toLatLng(72.834915, 33.786316));
        array_geo.add(toLatLng(72.855843, 33.792686));
        array_geo.add(toLatLng(72.870491, 33.801605));
        array_geo.add(toLatLng(72.827118, 33.822666));
        array_geo.add(toLatLng(72.822021, 33.832569));
        array_geo.add(toLatLng(72.838989, 33.852283));
        array_geo.add(toLatLng(72.847694, 33.869499));
        array_geo.add(toLatLng(72.827286, 33.883591));
        array_geo.add(toLatLng(72.799377, 33.889889));
        array_geo.add(toLatLng(72.78656, 33.896828));
        array_geo.add(toLatLng(72.79528, 33.914959));
        array_geo.add(toLatLng(72.794632, 33.929676));
        array_geo.add(toLatLng(72.74025, 33.924793));
        array_geo.add(toLatLng(72.711632, 33.894539));
        array_geo.add(toLatLng(72.695198, 33.873444));
        array_geo.add(toLatLng(72.669266, 33.861572));
        array_geo.add(toLatLng(72.663872, 33.863564));
        array_geo.add(toLatLng(72.664436, 33.858139));
        array_geo.add(toLatLng(72.664352, 33.851414));
        array_geo.add(toLatLng(72.664307, 33.847469));
        array_geo.add(toLatLng(72.661507, 33.837997));
        array_geo.add(toLatLng(72.661453, 33.83382));
        array_geo.add(toLatLng(72.661942, 33.830334));
        array_geo.add(toLatLng(72.665031, 33.82077));
        array_geo.add(toLatLng(72.666039, 33.815651));
        array_geo.add(toLatLng(72.666267, 33.812401));
        array_geo.add(toLatLng(72.670708, 33.803978));
        array_geo.add(toLatLng(72.673363, 33.801846));
        array_geo.add(toLatLng(72.676529, 33.79855));
        array_geo.add(toLatLng(72.683121, 33.790558));
        array_geo.add(toLatLng(72.685219, 33.787045));
        array_geo.add(toLatLng(72.689079, 33.774918));
        array_geo.add(toLatLng(72.689026, 33.770275));
        array_geo.add(toLatLng(72.688431, 33.766109));
        array_geo.add(toLatLng(72.68483, 33.756187));
        array_geo.add(toLatLng(72.683441, 33.752495));
        array_geo.add(toLatLng(72.682594, 33.749027));
        array_geo.add(toLatLng(72.683296, 33.74136));
        array_geo.add(toLatLng(72.686218, 33.73946));
        array_geo.add(toLatLng(72.694786, 33.739094));
        array_geo.add(toLatLng(72.699532, 33.733219));
        array_geo.add(toLatLng(72.699738, 33.728573));
        array_geo.add(toLatLng(72.699692, 33.725094));
        array_geo.add(toLatLng(72.699890, 33.719521));
        array_geo.add(toLatLng(72.702263, 33.716930));
        array_geo.add(toLatLng(72.711052, 33.713081));
        array_geo.add(toLatLng(72.715332, 33.712318));
        array_geo.add(toLatLng(72.718781, 33.709946));
        array_geo.add(toLatLng(72.719521, 33.705292));
        array_geo.add(toLatLng(72.719475, 33.701580));
        array_geo.add(toLatLng(72.717453, 33.690243));
        array_geo.add(toLatLng(72.715546, 33.687489));
        array_geo.add(toLatLng(72.714439, 33.684490));
        array_geo.add(toLatLng(72.713425, 33.668030));
        array_geo.add(toLatLng(72.714439, 33.663837));
        array_geo.add(toLatLng(72.715988, 33.659172));
        array_geo.add(toLatLng(72.719902, 33.651222));
        array_geo.add(toLatLng(72.724701, 33.649754));
        array_geo.add(toLatLng(72.727608, 33.646694));
        array_geo.add(toLatLng(72.737228, 33.644684));
        array_geo.add(toLatLng(72.741768, 33.644150));
        array_geo.add(toLatLng(72.748459, 33.643581));
        array_geo.add(toLatLng(72.752739, 33.643517));
        array_geo.add(toLatLng(72.770142, 33.643013));
        array_geo.add(toLatLng(72.773605, 33.641800));
        array_geo.add(toLatLng(72.781105, 33.641682));
        array_geo.add(toLatLng(72.785080, 33.638371));
        array_geo.add(toLatLng(72.789413, 33.621597));
        array_geo.add(toLatLng(72.789375, 33.618351));
        array_geo.add(toLatLng(72.789337, 33.615334));
        array_geo.add(toLatLng(72.789291, 33.612083));
        array_geo.add(toLatLng(72.789246, 33.608604));
        array_geo.add(toLatLng(72.789726, 33.604187));
        array_geo.add(toLatLng(72.792976, 33.585808));
        array_geo.add(toLatLng(72.795334, 33.582058));
        array_geo.add(toLatLng(72.797440, 33.579006));
        array_geo.add(toLatLng(72.803436, 33.566383));
        array_geo.add(toLatLng(72.829956, 33.546017));
        array_geo.add(toLatLng(72.833679, 33.544102));
        array_geo.add(toLatLng(72.838470, 33.541939));
        array_geo.add(toLatLng(72.849899, 33.534798));
        array_geo.add(toLatLng(72.852814, 33.532665));
        array_geo.add(toLatLng(72.855728, 33.530067));
        array_geo.add(toLatLng(72.866051, 33.520855));
        array_geo.add(toLatLng(72.869492, 33.517788));
        array_geo.add(toLatLng(72.872139, 33.515427));
        array_geo.add(toLatLng(72.880653, 33.510883));
        array_geo.add(toLatLng(72.884125, 33.510132));
        array_geo.add(toLatLng(72.887299, 33.507065));
        array_geo.add(toLatLng(72.889359, 33.500305));
        array_geo.add(toLatLng(72.889305, 33.496361));
        array_geo.add(toLatLng(72.888725, 33.492889));
        array_geo.add(toLatLng(72.887604, 33.488964));
        array_geo.add(toLatLng(72.881592, 33.479542));
        array_geo.add(toLatLng(72.880745, 33.476074));
        array_geo.add(toLatLng(72.878014, 33.471706));
        array_geo.add(toLatLng(72.866699, 33.467010));
        array_geo.add(toLatLng(72.863258, 33.470081));
        array_geo.add(toLatLng(72.854256, 33.477650));
        array_geo.add(toLatLng(72.850243, 33.478405));
        array_geo.add(toLatLng(72.838432, 33.476040));
        array_geo.add(toLatLng(72.835182, 33.472839));
        array_geo.add(toLatLng(72.832191, 33.469872));
        array_geo.add(toLatLng(72.818161, 33.461269));
        array_geo.add(toLatLng(72.814682, 33.461323));
        array_geo.add(toLatLng(72.810928, 33.461384));
        array_geo.add(toLatLng(72.800507, 33.463169));
        array_geo.add(toLatLng(72.795959, 33.463474));
        array_geo.add(toLatLng(72.783363, 33.462276));
        array_geo.add(toLatLng(72.780136, 33.461166));
        array_geo.add(toLatLng(72.774757, 33.459396));
        array_geo.add(toLatLng(72.757591, 33.457340));
        array_geo.add(toLatLng(72.755150, 33.454826));
        array_geo.add(toLatLng(72.752831, 33.440941));
        array_geo.add(toLatLng(72.753059, 33.437920));
        array_geo.add(toLatLng(72.753815, 33.434658));
        array_geo.add(toLatLng(72.757332, 33.416504));
        array_geo.add(toLatLng(72.757286, 33.412563));
        array_geo.add(toLatLng(72.756699, 33.408627));
        array_geo.add(toLatLng(72.750938, 33.398041));
        array_geo.add(toLatLng(72.748489, 33.395061));
        array_geo.add(toLatLng(72.745003, 33.394653));
        array_geo.add(toLatLng(72.733772, 33.395756));
        array_geo.add(toLatLng(72.730301, 33.396507));
        array_geo.add(toLatLng(72.713623, 33.390732));
        array_geo.add(toLatLng(72.710640, 33.387997));
        array_geo.add(toLatLng(72.708466, 33.385475));
        array_geo.add(toLatLng(72.705765, 33.383198));
        array_geo.add(toLatLng(72.694366, 33.371540));
        array_geo.add(toLatLng(72.691917, 33.368565));
        array_geo.add(toLatLng(72.690010, 33.366039));
        array_geo.add(toLatLng(72.686935, 33.355648));
        array_geo.add(toLatLng(72.687683, 33.351460));
        array_geo.add(toLatLng(72.688713, 33.348194));
        array_geo.add(toLatLng(72.690460, 33.338188));
        array_geo.add(toLatLng(72.690140, 33.334015));
        array_geo.add(toLatLng(72.689270, 33.329388));
        array_geo.add(toLatLng(72.684830, 33.317162));
        array_geo.add(toLatLng(72.683189, 33.314400));
        array_geo.add(toLatLng(72.681007, 33.310955));
        array_geo.add(toLatLng(72.679886, 33.307491));
        array_geo.add(toLatLng(72.670380, 33.296967));
        array_geo.add(toLatLng(72.667145, 33.295391));
        array_geo.add(toLatLng(72.654160, 33.284687));
        array_geo.add(toLatLng(72.650406, 33.284283));
        array_geo.add(toLatLng(72.636673, 33.278927));
        array_geo.add(toLatLng(72.632904, 33.277359));
        array_geo.add(toLatLng(72.621231, 33.264782));
        array_geo.add(toLatLng(72.620125, 33.261780));
        array_geo.add(toLatLng(72.616730, 33.247681));
        array_geo.add(toLatLng(72.616417, 33.244202));
        array_geo.add(toLatLng(72.615570, 33.240967));
        array_geo.add(toLatLng(72.613655, 33.237518));
        array_geo.add(toLatLng(72.610825, 33.225727));
        array_geo.add(toLatLng(72.609978, 33.222492));
        array_geo.add(toLatLng(72.609398, 33.219021));
        array_geo.add(toLatLng(72.606544, 33.205143));
        array_geo.add(toLatLng(72.609474, 33.203938));
        array_geo.add(toLatLng(72.621071, 33.210251));
        array_geo.add(toLatLng(72.653481, 33.210674));
        array_geo.add(toLatLng(72.696228, 33.203281));
        array_geo.add(toLatLng(72.736282, 33.194073));
        array_geo.add(toLatLng(72.787773, 33.158463));
        array_geo.add(toLatLng(72.800659, 33.160812));
        array_geo.add(toLatLng(72.815186, 33.165924));
        array_geo.add(toLatLng(72.843002, 33.163170));
        array_geo.add(toLatLng(72.861771, 33.165199));
        array_geo.add(toLatLng(72.890137, 33.163597));
        array_geo.add(toLatLng(72.911751, 33.157925));
        array_geo.add(toLatLng(72.920105, 33.140854));
        array_geo.add(toLatLng(72.919106, 33.125553));
        array_geo.add(toLatLng(72.959877, 33.109837));
        array_geo.add(toLatLng(72.982574, 33.104843));
        array_geo.add(toLatLng(72.999489, 33.087639));
        array_geo.add(toLatLng(73.016106, 33.067425));
        array_geo.add(toLatLng(73.036835, 33.076153));
        array_geo.add(toLatLng(73.046356, 33.088070));
        array_geo.add(toLatLng(73.071716, 33.102524));
        array_geo.add(toLatLng(73.080711, 33.093800));
        array_geo.add(toLatLng(73.089081, 33.078587));
        array_geo.add(toLatLng(73.105728, 33.081810));
        array_geo.add(toLatLng(73.152283, 33.099876));
        array_geo.add(toLatLng(73.190788, 33.095333));
        array_geo.add(toLatLng(73.219719, 33.095810));
        array_geo.add(toLatLng(73.242630, 33.107521));
        array_geo.add(toLatLng(73.285034, 33.114750));
        array_geo.add(toLatLng(73.336281, 33.123001));
        array_geo.add(toLatLng(73.347656, 33.132572));
        array_geo.add(toLatLng(73.353516, 33.151043));
        array_geo.add(toLatLng(73.339531, 33.167503));
        array_geo.add(toLatLng(73.330711, 33.189686));
        array_geo.add(toLatLng(73.354446, 33.203007));
        array_geo.add(toLatLng(73.367050, 33.204433));
        array_geo.add(toLatLng(73.375519, 33.217762));
        array_geo.add(toLatLng(73.378685, 33.234650));
        array_geo.add(toLatLng(73.396187, 33.242035));
        array_geo.add(toLatLng(73.414307, 33.235023));
        array_geo.add(toLatLng(73.426170, 33.220917));
        array_geo.add(toLatLng(73.436966, 33.227245));
        array_geo.add(toLatLng(73.450165, 33.233074));
        array_geo.add(toLatLng(73.474075, 33.239429));
        array_geo.add(toLatLng(73.494522, 33.246769));
        array_geo.add(toLatLng(73.502747, 33.240608));
        array_geo.add(toLatLng(73.516777, 33.206974));
        array_geo.add(toLatLng(73.525505, 33.219368));
        array_geo.add(toLatLng(73.540413, 33.254177));
        array_geo.add(toLatLng(73.552582, 33.263733));
        // Closing vertex equal to the first, matching the first, second and fourth zones.
        array_geo.add(toLatLng(startLon, startLat));
        return array_geo;
    }



    // true when the fix was delivered by a mock location provider
    public static boolean isMockLocation(Location location) {

        // only checked in production builds
        if(!AppConfig.isProduction())
        return false;

        // Returns true only when the API level is at least 18 (JELLY_BEAN_MR2), the location is
        // not null, and the fix itself reports isFromMockProvider. Example: a non-null mocked fix
        // on API 30 gives true. The same call with null, or any input on API 17, gives false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && location != null && location.isFromMockProvider();
    }

    /**
     * Answers differently by API level. From 23 (M) on, it reads the fix's own mock flag, the same
     * test isMockLocation makes, so on those versions it adds nothing when isMockLocation was
     * already false. The location is used without a null check; onLocationChanged reaches this
     * call only with a non-null fix.
     */
    public static boolean isMockLocationEnabled(Context context, Location location) {
        // only checked in production builds
        if(!AppConfig.isProduction())
        return false;

        boolean isMockLocation = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // isFromMockProvider reflects how this particular fix was produced, not a device-wide
            // setting.
            isMockLocation = location.isFromMockProvider();
        } else {
            // before API 23 fall back to the global mock location setting
            String mockProvider = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
            // Any stored value other than the string "0" counts as enabled. On those versions,
            // every fix is flagged while the setting is on, whatever its actual source.
            isMockLocation = !mockProvider.equals("0");
        }
        return isMockLocation;
    }

    /**
     * Ignores the status it receives. Any completed result from requestLocationUpdates, successful
     * or not, marks settings as resolved, after which setLocationListener may request updates
     * itself.
     */
    private void onSettingsResult(Status status) {
        settingsResolved = true;
    }

    /**
     * Acts on a location-settings result supplied by the caller together with an activity. Status
     * codes other than the three handled do nothing. The outcome of the system dialog returns to
     * that activity's onActivityResult under request code 1123, and nothing in this class reacts
     * to it.
     */
    public void onResolutionResult(LocationSettingsResult Result, Activity activity) {
        final Status status = Result.getStatus();

        switch (status.getStatusCode()) {
            // SUCCESS means the current settings already allow the request, so fused updates start
            // right away.
            case LocationSettingsStatusCodes.SUCCESS:
                requestLocationUpdates();
                break;

            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                try {
                    // Launches the system settings dialog from the given activity; no updates are
                    // requested on this path.
                    status.startResolutionForResult(activity, 1123);
                } catch (IntentSender.SendIntentException e) {
                    // If the dialog cannot be launched, the exception is only printed; no updates
                    // are requested and no listener warning is sent.
                    e.printStackTrace();
                }
                break;

            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                // Last case of the switch, so no break is needed. The toast is shown through the
                // application object rather than through the given activity.
                Toast.makeText(BravoApplication.Companion.getApplicationOrNull(), "Location settings are inadequate, and cannot be fixed here. Dialog not created.", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Stops the fixes requested in onConnected; LocationService calls it when it stops.
     */
    public void removeLocationUpdates() {
        // Unregisters this instance from the fused provider, so onLocationChanged stops receiving
        // fixes. The GNSS status callback stays registered, and settingsResolved is not reset. A
        // later setLocationListener call on a connected client will therefore request updates
        // again.
        LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
    }

    /**
     * Stores a non-null listener, and may then re-request updates. Passing null keeps the current
     * listener but still performs that re-request. onLocationChanged relies on this when a fix
     * arrives as null.
     */
    public void setLocationListener(MockLocationListener listener) {
        if (listener != null) {
            this.listener = listener;
        }
        if (apiClient != null) {
            // Updates are requested here only after settingsResolved is true and the client is
            // connected. Before that, onConnected is what starts them.
            if (apiClient.isConnected()
                    && settingsResolved) {
                requestLocationUpdates();
            }
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Runs when the client connects and requests updates. Its result sets settingsResolved,
        // which setLocationListener waits for before requesting updates itself.
        requestLocationUpdates();
    }

    /**
     * Registers a listener for GPS status events. If the fine location permission is not granted,
     * it returns early and gpsListener stays null.
     */
    public void registerGpsStatusListener() {
        // Looked up before the permission check, so it is available either way. Only the fine
        // location permission lets registration go ahead here, a stricter condition than the one
        // applied before requesting fused updates.
        locationManager = (LocationManager) BravoApplication.Companion.getApplicationOrNull()
                .getSystemService(Context.LOCATION_SERVICE);

        if (ContextCompat.checkSelfPermission(BravoApplication.Companion.getApplicationOrNull(),
                "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            return;
        }


        // Maps legacy GpsStatus event codes to actions. FIRST_FIX, STARTED and SATELLITE_STATUS
        // only log "On". STOPPED logs "Off" and posts the String "gpsd" on the default EventBus,
        // so subscribers taking String events learn that the GNSS engine stopped. Codes not listed
        // are ignored.
        gpsListener = event -> {
            switch (event) {
                case GpsStatus.GPS_EVENT_FIRST_FIX:
                    Log.d("GPS STATUS", "On");
                    break;
                case GpsStatus.GPS_EVENT_STARTED:
                    Log.d("GPS STATUS", "On");
                    break;
                case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                    Log.d("GPS STATUS", "On");
                    break;
                case GpsStatus.GPS_EVENT_STOPPED:
                    Log.d("GPS STATUS", "Off");
                    // The posted object is a plain String, so subscribers have to compare its
                    // value to tell this event apart from other String events on the same bus.
                    EventBus.getDefault().post("gpsd");
                    break;
            }

        };
        // GpsStatus listeners are refused on Android 12+ (UnsupportedOperationException); the same
        // events come from a GnssStatus callback.
        locationManager.registerGnssStatusCallback(new GnssStatus.Callback() {
            // Each GnssStatus callback method passes the matching GpsStatus constant to
            // gpsListener, so the logging and EventBus behaviour lives in one place. The Handler
            // bound to the main Looper makes these callbacks run on the main thread.
            @Override
            public void onStarted() {
                gpsListener.onGpsStatusChanged(GpsStatus.GPS_EVENT_STARTED);
            }

            @Override
            public void onStopped() {
                gpsListener.onGpsStatusChanged(GpsStatus.GPS_EVENT_STOPPED);
            }

            @Override
            public void onFirstFix(int ttffMillis) {
                gpsListener.onGpsStatusChanged(GpsStatus.GPS_EVENT_FIRST_FIX);
            }

            @Override
            public void onSatelliteStatusChanged(GnssStatus status) {
                // Called repeatedly while satellites are being tracked, so "On" is logged many
                // times during normal operation.
                gpsListener.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
            }
        }, new Handler(Looper.getMainLooper()));
    }

    /**
     * Builds a client for the LocationServices API, with this instance as both connection and
     * failure callback, then starts connecting. connect() returns at once. Success arrives later
     * in onConnected, which requests updates; failure arrives in onConnectionFailed, which only
     * warns the listener. The method is synchronized on this instance.
     */
    protected synchronized void buildApiClient() {
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(BravoApplication.Companion.getAppContext());
        builder.addConnectionCallbacks(this);
        builder.addOnConnectionFailedListener(this);
        builder.addApi(LocationServices.API);
        this.apiClient = builder.build();
        apiClient.connect();
    }

    /**
     * Wraps locationRequest in a LocationSettingsRequest with setAlwaysShow(true). Because it
     * reads locationRequest, createLocationRequest has to run before it.
     */
    protected void buildSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);
        builder.build();
    }

    /**
     * Asks for high-accuracy fixes about every 10000 ms, and accepts them as often as every 5000
     * ms when available, but only after the device has moved at least 20 metres. A stationary
     * device may therefore produce no further fixes, and the mock tests in onLocationChanged run
     * only when a fix arrives.
     */
    protected void createLocationRequest() {
        locationRequest = new LocationRequest();
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setSmallestDisplacement(20);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Lazily builds and caches the first zone. The constructor calls it, so the first zone is
     * normally ready before isInsideZones is used. The size check means an empty list would be
     * rebuilt on the next call, which only happens if a caller empties the returned list.
     */
    public ArrayList<LatLng> getFirstZone(){
        if(firstZone.size()==0)
           firstZone = buildFirstZone();
        return firstZone;
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Only a text warning reaches the listener; this class does not reconnect or re-request
        // updates here.
        if (listener != null)
            listener.onWarning("LocationConnection Suspended");
    }

    /**
     * Same lazy pattern as getFirstZone, for the third zone's open eleven-point ring.
     */
    public ArrayList<LatLng> getThirdZone(){
        if(thirdZone.size()==0)
            thirdZone = buildThirdZone();
        return thirdZone;
    }


    /**
     * Built on the first call; after that, the cached static list is returned to every instance.
     */
    public ArrayList<LatLng> getSecondZone(){
        if(secondZone.size()==0)
            secondZone = buildSecondZone();
        return secondZone;
    }

    /**
     * Built on the first call; isInsideZones is the only caller shown, and it reaches this getter
     * only when the point lies outside the other four zones.
     */
    public ArrayList<LatLng> getFourthZone(){
        if(fourthZone.size()==0)
            fourthZone = buildFourthZone();
        return fourthZone;
    }

    /**
     * Built on the first call and then reused from the static fifthZone field.
     */
    public ArrayList<LatLng> getFifthZone(){
        if(fifthZone.size()==0)
            fifthZone = buildFifthZone();
        return fifthZone;
    }

    public boolean isInsideZones(LatLng loc){
        // Tests the point against the zones in the order first, second, third, fifth, fourth, and
        // stops at the first match. It returns false only when the point is outside all five.
        // Passing true makes PolyUtil treat edges as geodesic (great-circle) segments. The first
        // call builds any zone not yet built, so it can take longer than later calls.
        return com.google.maps.android.PolyUtil.containsLocation(loc, getFirstZone(), true) || com.google.maps.android.PolyUtil.containsLocation(loc, getSecondZone(), true) || com.google.maps.android.PolyUtil.containsLocation(loc, getThirdZone(), true)
                || com.google.maps.android.PolyUtil.containsLocation(loc, getFifthZone(), true) || com.google.maps.android.PolyUtil.containsLocation(loc, getFourthZone(), true);
    }
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // The warning text includes the numeric error code from ConnectionResult; no retry or
        // resolution is attempted here.
        if (listener != null)
            listener.onWarning("LocationConnection failed: ConnectionResult.getErrorCode()=" + connectionResult.getErrorCode());
    }

    @Override
    public void onLocationChanged(Location location) {
        // A null fix is neither checked nor forwarded. setLocationListener(null) keeps the current
        // listener and, if the client is connected and settingsResolved is true, requests updates
        // again.
        if (location == null) {
            setLocationListener(null);
        } else if (isMockLocation(location)||isMockLocationEnabled(BravoApplication.Companion.getAppContext(),location) ||(isMockAppInstalled(BravoApplication.Companion.getAppContext()) )) {
                // Reached when any of three tests flags the fix. They run left to right with a
                // short-circuiting ||, so the costly package scan in isMockAppInstalled runs only
                // when the mock-provider test and the mock-setting test are both false. When an
                // earlier test matched, the scan is skipped and mockApps keeps whatever the most
                // recent scan left. In non-production builds all three tests return false, and
                // every fix takes the forwarding branch instead.
                if (listener != null)
                    listener.onWarning("Mock Location Detected\n Uninstall Mock app first" );
        // Called on every detection, even when no activity is available and no new dialog follows.
        DialogBuilder.dismissAll();
        BravoApplication application = BravoApplication.Companion.getApplicationOrNull();
        // With no application object or no current activity, detection ends after the listener
        // warning and dismissAll: no ride tag, no availability change and no dialog.
        Activity currentActivity = application != null ? application.getCurrentActivity() : null;
        if (application != null && currentActivity != null) {
            // The ride tag is posted only when an ApiController instance and a current ride both
            // exist; Ride.loadCurrent() is evaluated again to get the ride id. Both callback
            // methods are empty, so the outcome of the post has no effect on the steps that
            // follow.
            if(ApiController.Companion.getInstanceOrNull(application) != null)
                if(Ride.loadCurrent() != null)
                ApiController.Companion.getInstanceOrNull(application).postRideTag(new RideTag(RideTag.mockLocationDetection,
                        Ride.loadCurrent().getId()).toJsonObject(), new RideCallback() {
                    @Override
                    public void onRideEvent(ErrorResponse error) {

                    }

                    @Override
                    public void onDriverUpdate(SuccessResponse success) {

                    }

                });

            // The availability switch is turned off only when a session and profile exist, the
            // profile says the driver is available, and the current activity is a HomeActivity. On
            // any other screen, availability is not changed by this code.
            UserSession session = UserSession.loadSession();
            if (session != null) {
                UserProfile profile = session.getUserInfo();
                if (profile != null) {
                    if (profile.isDriverAvailable() && (currentActivity instanceof HomeActivity)) {
                        ((HomeActivity) currentActivity).setAvailabilitySwitch(false);
                    }
                }
            }
            // The dialog is shown only on an activity that is neither destroyed nor finishing. It
            // cannot be cancelled and has no close button, so the Ok button is the only way to
            // leave it.
            if (!currentActivity.isDestroyed() && !currentActivity.isFinishing()) {
                DialogBuilder builder = DialogBuilder.create(currentActivity);
                builder.setTitle("Mock Location");
                builder.setMessage("Mock Location Detected, Uninstall Mock app first");
                builder.setCancelable(false);
                builder.setCloseVisible(false);
                // When the scan found apps, the last entry of mockApps, the last match in
                // package-manager order, is shown with its label and icon. With an empty list, the
                // dialog shows only its title and message.
                if (mockApps.size() > 0) {
                    builder.addApp(mockApps.get(mockApps.size() - 1).loadLabel(BravoApplication.Companion.getApplicationOrNull().getPackageManager()).toString(),
                            mockApps.get(mockApps.size() - 1).loadIcon(BravoApplication.Companion.getApplicationOrNull().getPackageManager()));
                }
                // finishAffinity closes the current activity together with the activities below it
                // in the same task that share its affinity.
                builder.addButton("Ok", dialog -> {
                    dialog.dismiss();
                    currentActivity.finishAffinity();
                });
                builder.setCancelable(false);
                // The dialog is shown under the fixed id 12341, the same id on every detection.
                builder.showWithId(12341);
            }
        }
        } else {
            // Genuine fixes reach only a set listener. With no listener, the fix is dropped and
            // lastLocation is not updated either.
            if (listener != null) {
                if (lastLocation != null) {
                    // A later fix is forwarded only when equals reports it different from
                    // lastLocation. Its fields are then copied into the stored object with set, so
                    // lastLocation keeps pointing at the object first forwarded to the listener,
                    // now holding the newest values.
                    if (location != null && !location.equals(lastLocation)) {
                        lastLocation.set(location);
                        listener.onLocationUpdate(location);
                    }
                } else {
                    // First forwarded fix: it is stored by reference, so the listener and
                    // lastLocation share this object from here on.
                    lastLocation = location;
                    listener.onLocationUpdate(location);
                }
            }
        }
    }

    /**
     * Callback contract for the owner of the detector. onWarning receives readable text for
     * connection suspension, connection failure and mock detection. onLocationUpdate receives
     * fixes that passed every mock test. Neither is called while no listener is set.
     */
    public interface MockLocationListener {
        void onWarning(String warning);

        /**
         * Not called for a null fix, for a flagged fix, or for a fix that equals the one forwarded
         * before it.
         */
        void onLocationUpdate(Location location);
    }
}
