/*
 * Runs as a foreground, bound service that turns location fixes into a live exercise record and
 * keeps that record in a local store. onStartCommand either restores an exercise left marked as
 * running or creates and saves a new one, then connects the location client; each fix after the
 * third updates distance, calories, points, speed, pace and duration, and every other fix may add
 * a route point. Bound clients read the unit-converted values through the getters and call
 * pauseExercise, resumeExercise and stopExercise. Stopping chains AsyncTasks that either keep the
 * exercise, send its routes and credit the user's points, or erase it, and the last task in the
 * chain stops the service.
 */
package tep.android.unity.Services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.MobileServiceLocalStoreException;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import tep.android.unity.ExerciseActivity;
import tep.android.unity.R;
import tep.android.unity.models.Exercise;
import tep.android.unity.models.Route;
import tep.android.unity.models.User;
import tep.android.unity.service.tep.android.unity.service.implemented.ExerciseServiceImpl;
import tep.android.unity.service.tep.android.unity.service.implemented.SettingsService;
import tep.android.unity.service.tep.android.unity.service.implemented.UserServiceImpl;

    /*
    * Kosu takip servisi
    */
public class ExerciseService extends Service implements GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener, LocationListener, GpsStatus.Listener{
    /**
     * Name of the private preference file that holds "isExerciseRunning", "lastExerciseID" and
     * "lastUserEmail"; the same string tags the wake lock.
     */
    private static final String PREFS_NAME = "Tep";
    private static final int MILLISECONDS_PER_SECOND = 1000;
    private static final int UPDATE_INTERVAL_IN_SECONDS = 5;
    private static final int FASTEST_INTERVAL_IN_SECONDS = 1;
    /**
     * Preferred update interval is 5 × 1000 = 5000 ms, and the fastest accepted interval is 1 ×
     * 1000 = 1000 ms.
     */
    private static final long UPDATE_INTERVAL = MILLISECONDS_PER_SECOND * UPDATE_INTERVAL_IN_SECONDS;
    private static final long FASTEST_INTERVAL = MILLISECONDS_PER_SECOND * FASTEST_INTERVAL_IN_SECONDS;


    /**
     * Handed to every client in onBind, so all bound clients reach this same service instance.
     */
    private final IBinder mBinder = new LocalBinder();

    /**
     * Running total in metres since the first computed fix; calculateDistanceFromLastLocation
     * returns this total rather than the last segment.
     */
    private float mTotalDistance;
    private float mAvgSpeed;
    /**
     * The ForActivity fields hold values already converted to the user's unit for display, while
     * mExercise keeps metres, km/h and min/km.
     */
    private float mDistanceForActivity;
    private float mAvgSpeedForActivity;
    private float mPaceForActivity;
    private int mCaloriesForActivity;
    private int mPointsForActivity;
    /**
     * Starts at 0 in each service instance and grows by one for each route point recorded; each
     * value is also saved through SettingsService.
     */
    private int mRouteCounter;

    /**
     * Set by startLocationService and never cleared in this class; onConnected requests updates
     * and the stop paths remove them only while it is true.
     */
    private boolean mIsLocationOn = false;
    /**
     * Set true whenever a route point is recorded; this class never clears it, so a reader has to
     * reset it through setmIsNewLocation.
     */
    private boolean mIsNewLocation;

    private Date mStartedTime;
    private PowerManager.WakeLock mWakeLock;
    /**
     * Previous fix used for distance; mLastLocationForActivity is the separate last point kept as
     * a route point, used for the 45 m spacing check.
     */
    private Location mLastLocation;
    private Location mLastLocationForActivity;
    /**
     * Count of fixes received by this instance. It decides when calculations start (after the
     * third fix), when route points are taken (even counts), when batches are sent (multiples of
     * 6), and whether a stopped run is kept (more than five).
     */
    private double mNumberOfPoints;
    /**
     * Written both by onGpsStatusChanged with the GPS event code and by updateRollingAverage with
     * mean accuracy in metres, so it holds whichever was written last.
     */
    public float mGPSStrength;
    /**
     * 1 and 2 pick their own calorie factors in calculateCalories and every other value uses the
     * third; onStartCommand and crash restore can overwrite the default.
     */
    private int mExerciseType = 1;
    private LocationClient mLocationClient;
    private LocationRequest mLocationRequest;
    private SharedPreferences mSettings;
    private MobileServiceClient mClient;
    private String mUserId;
    private Exercise mExercise;
    private long mActivityPausedTime;
    private long mActivityAllPausedTime;


    private Date mPausedTime;
    /**
     * Sum in milliseconds of every pause closed by resumeExercise; it is subtracted from elapsed
     * time for speed and duration.
     */
    private long mPausedTimeAll;

    /**
     * Stays null unless the preference is exactly "km" or "mi"; null is handled as km.
     */
    private String mDistanceUnit;
    private ExerciseServiceImpl mExerciseService;
    private UserServiceImpl mUserService;

    /**
     * Route points not yet handed to RouteSaverService; the list is cleared after each batch of
     * six is sent.
     */
    private ArrayList<Route> mRoutePoints;
    private PolylineOptions mRouteForActivity;
    private LatLng mRoutePointForActivity;

    private SettingsService settingsService;

    @Override
    public void onGpsStatusChanged(int i) {
        // Stores the raw GpsStatus event constant, not a signal measure.
        mGPSStrength = i;
    }

    /**
     * Lets in-process clients get this exact instance and call its public methods directly.
     */
    public class LocalBinder extends Binder {
        public ExerciseService getService() {
            // Return this instance of LocalService so clients can call public methods
            return ExerciseService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
    * Servis aktif edilir
    */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // putting the service on foreground
        Notification notification = new Notification(R.drawable.ic_notification_icon, "Exercise",
                System.currentTimeMillis());
        // Tapping the notification opens ExerciseActivity.
        Intent notificationIntent = new Intent(this, ExerciseActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        notification.setLatestEventInfo(this, "Tep", "Tep is tracking your exercise", pendingIntent);
        // Foreground status with notification id 101 keeps the tracking service running while the
        // app is in the background.
        startForeground(101, notification);

        // Must be read before checkIfServiceCrashed, because createNewExercise copies mUserId into
        // the new exercise.
        mUserId = mSettings.getString("lastUserEmail", null);

        try {
            // The "type" extra must be a Byte. With no intent, extras or extra, the
            // NullPointerException is caught and the previous type (1 by default) stays in place.
            mExerciseType = ((Byte)intent.getExtras().get("type")).byteValue();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // Order matters: the exercise has to exist or be restoring before fixes arrive, and the
        // unit has to be set before calculateWithLocation converts values.
        checkIfServiceCrashed();
        enableGPS();
        setDistanceUnit();
        startLocationService();

        return START_STICKY;
    }

    /**
     * A true "isExerciseRunning" flag at start means a previous run ended without going through
     * the stop chain, so that exercise is reloaded by its stored ID instead of starting a new one.
     */
    private void checkIfServiceCrashed()
    {
        //if isExerciseRunning
        boolean isExerciseRunning = mSettings.getBoolean("isExerciseRunning", false);
        //service kill edilmeden crashlenmiş ise
        if(isExerciseRunning) {
            //crash olan exercise bilgileri alınır
            SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String id = settings.getString("lastExerciseID", null);
            // The lookup is asynchronous; GetCrashedExerciseTask fills the in-memory state later,
            // and fixes that arrive first work on whatever mExercise holds.
            new GetCrashedExerciseTask().execute(id);
        }
        else
        {
            //yeni bir exercise oluşturulur
            createNewExercise();
            // SaveExerciseTask marks the run as active and stores the new ID, which later lets
            // stopExercise or crash recovery find this exercise.
            saveExercise();
        }
    }

    /**
    * Servis oluşturulur
    */
    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned here because onStartCommand and checkIfServiceCrashed read it and run only
        // after onCreate.
        mSettings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        settingsService = new SettingsService(this);
        mStartedTime = new Date();

        // Build a WakeLock to keep the CPU running in the background
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, PREFS_NAME);
        // A partial wake lock keeps the CPU awake while the screen is off; it is released only in
        // stopLocationServiceAndFinish.
        mWakeLock.acquire();
        // This service receives the connection callbacks and connection-failure callbacks itself.
        mLocationClient = new LocationClient(this, this, this);

        mRoutePoints = new ArrayList<Route>();
        // If either store fails to open, the exception is logged and the field stays null; some
        // tasks check for null, but SaveExerciseTask, UpdateExerciseTaskThenSaveRoute,
        // GetLastExercise and GetCrashedExerciseTask call mExerciseService directly.
        try {
            mExerciseService = new ExerciseServiceImpl(this);
            mUserService = new UserServiceImpl(this);
        } catch (InterruptedException e) {
            Crashlytics.logException(e);
        } catch (ExecutionException e) {
            Crashlytics.logException(e);
        } catch (MobileServiceLocalStoreException e) {
            Crashlytics.logException(e);
        }
    }

    private void createNewExercise()
    {
        // Both start and stop times are set to now; the stop time is replaced when a run is kept
        // in saveOrDeleteExercise.
        mExercise = new Exercise();

        mExercise.setUserId(mUserId);
        mExercise.setStartDateTime(new Date());
        mExercise.setStopDateTime(new Date());

        try {
            // Records the installed app version on the exercise; on lookup failure the exception
            // is logged and the exercise is kept without it.
            mExercise.setmVersionName(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Crashlytics.logException(e);
        }
    }

    private void saveExercise()
    {
        // Runs in the background; mExercise has no ID until onPostExecute sets it.
        new SaveExerciseTask().execute(mExercise);
    }

    /**
    * Kullanıcının GPS aktifliğini kontrol eder
    */
    private void enableGPS() {
        LocationManager locationManager = null;
        if (locationManager == null)
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Registers onGpsStatusChanged for GPS status events.
        locationManager.addGpsStatusListener(this);
        boolean gpsEnabled = false;
        try {
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (IllegalArgumentException ex) {
        } catch (SecurityException  ex) {}

        boolean networkEnabled = false;
        try {
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (IllegalArgumentException ex) {
        } catch (SecurityException  ex) {}
    }

    /**
     * Mesafe birimini kullanıcının ayarlarındaki duruma göre belirler
     */
    private void setDistanceUnit()
    {
        // kullanılan birim set edilir
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        String currentUnit = settings.getString("prefDistanceUnits", null);
        // Any other stored value leaves mDistanceUnit unchanged.
        if (currentUnit != null) {
            if (currentUnit.equals("km"))
                mDistanceUnit = "km";
            else if (currentUnit.equals("mi"))
                mDistanceUnit = "mi";
        }
    }

    /**
    * Konum belirleme servisini başlatır
    */
    private void startLocationService()
    {
        // Set before connecting so that onConnected, which may run later, knows to request
        // updates.
        mIsLocationOn = true;
        // Create the LocationRequest object
        mLocationRequest = LocationRequest.create();
        // Use high accuracy
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Set the update interval to 5 seconds
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        // Set the fastest update interval to 1 second
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
        // Connecting is asynchronous; location updates are requested only once onConnected runs.
        mLocationClient.connect();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Requests updates with the request built in startLocationService, delivering fixes to
        // onLocationChanged.
        if (mIsLocationOn)
            mLocationClient.requestLocationUpdates(mLocationRequest, this);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onDisconnected() {
        // Reconnects with a fresh request and shows a short toast.
        startLocationService();
        Toast.makeText(this, "Disconnected. Resuming.", Toast.LENGTH_SHORT).show();
    }

    /**
    * Yeni bir konum geldiğinde hesaplama işlemlerini yapan metot
    * Bu metot çeşitli hesaplama metotlarını tetikler
    * @param location Yeni konum. Onceki konumdan uzunluk, hız vb. bilgiyi çıkartmak için kullanılır
    */
    @Override
    public void onLocationChanged(Location location) {
        // The first three fixes only feed the accuracy average; from the fourth on each fix is
        // processed, and the fourth only seeds mLastLocation because that fix returns a distance
        // of 0.
        mNumberOfPoints++;
        if (mNumberOfPoints > 3)
            calculateWithLocation(location);
        updateRollingAverage(location.getAccuracy());
    }

    /**
    * Onceki konumdan yeni konuma uzaklık toplam mesafeye eklenir
    * @param location Yeni konum
    * @return toplam mesafe, ilk konumda 0
    */
    private float calculateDistanceFromLastLocation(Location location)
    {
        // With no previous fix the result is 0; otherwise the segment is added to mTotalDistance
        // and the new total is returned. After a crash restore mLastLocation is null, so the first
        // fix adds nothing.
        float DistanceFromLastLocation = 0;
        if (mLastLocation != null)
        {
            // Onceki konumdan bu yana ne kadar ilerlenmiş onu çıkarıyorum.
            DistanceFromLastLocation = location.distanceTo(mLastLocation);
            mTotalDistance += DistanceFromLastLocation;
            DistanceFromLastLocation = mTotalDistance;
        }
        mLastLocation = location;
        return DistanceFromLastLocation;
    }

    /**
     * Kalori hesabı kosu veya bisiklet türüne göre degişiklik gösterir
     * @return hesaplanmış kalori miktarı döner
     */
    private int calculateCalories(float distance)
    {
        int calorie = 0;
        // Distance is in metres. For type 1, 1000 m gives round(63.75) = 64; type 2 gives
        // round(44.375) = 44; any other type gives 30.
        if (distance > 0)
        {
            if (mExerciseType == 1)
            {
                calorie = Math.round(distance * 0.06375f);
            }
            else if (mExerciseType == 2)
            {
                calorie = Math.round(distance * 0.044375f);
            }
            else
            {
                calorie = Math.round(distance * 0.03f);
            }
        }
        return calorie;
    }

    /**
     * Puan kalorinin 1.12 katı olarak hesaplanır
     * @param calorie
     * @return
     */
    private int calculatePoints(float calorie)
    {
        int points = 0;
        if (calorie > 0)
        {
            // For 64 calories, round(64 × 1.12) = round(71.68) = 72 points; zero calories give 0
            // points.
            points = Math.round(calorie * 1.12f);
        }
        return points;
    }

    /**
     * Konumun yüksekliği
     * @param location
     * @return
     */
    private double calculateAltitude(Location location)
    {
        return location.getAltitude();
    }

    /**
     * Başlangıçtan bu yana geçen süreye göre ortalama hız (m/s) hesaplanır; pause süresi sayılmaz.
     */
    private void calculateAvgSpeed(float totalDistance)
    {
        Date timeNow = new Date();
        long timeDiff;
        if (mExercise != null && mExercise.getStartDateTime() != null)
        {
            // Elapsed active time equals now minus the start time minus all closed pauses.
            timeDiff = timeNow.getTime() - mExercise.getStartDateTime().getTime() - mPausedTimeAll;
        }
        else
        {
            // Creates an exercise only when none exists or it has no start date; this replaces
            // mExercise and ignores pause time.
            createNewExercise();
            mExercise.setStartDateTime(new Date());
            timeDiff = timeNow.getTime() - mExercise.getStartDateTime().getTime();
        }
        // Integer division drops partial seconds, e.g. 600,900 ms gives 600 s.
        long timeDiffInSec = timeDiff / MILLISECONDS_PER_SECOND;

        // Gives metres per second, e.g. 1500 m over 600 s is 2.5 m/s, which the caller then scales
        // to 9 km/h.
        float avgSpeed = (totalDistance / (timeDiffInSec));
        mAvgSpeed = avgSpeed;
    }

    /**
     * Ortalama tempo hesaplanır.
     * @return
     */
    private float calculatePace(float avgSpeed) {
        float pace = 0;
        // 60 basıyorum kmhyi paceye cevirmeye
        // mesela 10 desem.  60/10 = 6 yani pace 6 diyor ki her kilometre yaptiginda 1 kilometre icin 6 dakika gecmis.
        if (avgSpeed > 0)
            pace = (60 / avgSpeed);
        return pace;
    }

    private void calculateWithLocation(Location location) {
        // Anlık mesafe bulunuyor. toplamdan baktigim icin her locationda eski bilgiyle birlestir yeni bul
        float distance = calculateDistanceFromLastLocation(location);

        // Calories and points come from the running total, so each fix recomputes them for the
        // whole exercise rather than adding to them.
        int calorie = calculateCalories(distance);

        // puan set ediliyor
        int points = calculatePoints(calorie);

        // ortalama hız hesaplanıyor
        calculateAvgSpeed(distance);
        // hız hesaplaması metersec diye hesapladığı için kmh ya çeviriyoruz (3.6 = 60 * 60 / 1000)
        mAvgSpeed *= 3.6;

        // tempo kmh den hesaplanıyor
        float pace = calculatePace(mAvgSpeed);

        // anlık yükseklik bulunuyor
        double altitude = calculateAltitude(location);

        // geçen zaman hesaplanıyor
        long timeNow =  new Date().getTime();
        // Duration follows the same formula as calculateAvgSpeed, truncated to whole seconds, and
        // is recomputed on every processed fix.
        long exerciseStartTime = mExercise.getStartDateTime().getTime();
        long timeDiff = timeNow - exerciseStartTime - mPausedTimeAll;
        long timeDiffInSec = timeDiff / MILLISECONDS_PER_SECOND;

        // The stored exercise always keeps metric values: distance in metres, speed in km/h and
        // pace in min/km.
        mExercise.setCalorie(calorie);
        mExercise.setDistance(distance);
        mExercise.setAverageSpeed(mAvgSpeed);
        mExercise.setPoints(points);
        mExercise.setPace(pace);
        mExercise.setDuration((int)timeDiffInSec);
        mExercise.setType(mExerciseType);
        // metreyi kullanıcının birimine (km veya mil) ceviriyorum
        if (mDistanceUnit != null) {
            if (mDistanceUnit.equals("km"))
            {
                distance /= 1000;
                setmAvgSpeedForActivity(mAvgSpeed);
                setmPaceForActivity(pace);
            }
            else
            {
                // Miles: 1500 m × 0.00062137 = 0.932 mi, 9 km/h × 0.62137 = 5.59 mph, and a pace
                // of 6.67 min/km × 1.609 = 10.73 min/mi.
                distance *= 0.00062137;
                setmAvgSpeedForActivity((float) (mAvgSpeed * 0.62137));
                setmPaceForActivity((float) (pace * 1.609));
            }
        }
        else
        {
            // With no unit chosen, the display values are in kilometres, just as in the "km"
            // branch.
            distance /= 1000;
            setmAvgSpeedForActivity(mAvgSpeed);
            setmPaceForActivity(pace);
        }
        setmDistanceForActivity(distance);
        setmPointsForActivity(points);
        setmCaloriesForActivity(calorie);

        // Route points are considered only on even fix counts, which halves the sampling rate.
        if (mNumberOfPoints % 2 == 0) {
            if(mLastLocationForActivity !=null){
                // Distance in metres to the last recorded route point, truncated to an int; only
                // gaps over 45 m record a new point.
                int distanceControl = (int) mLastLocationForActivity.distanceTo(location);
                //45 metreden fazla farklı ise, çok yakın bilgiler tekrar kaydedilmesin diye
                if(distanceControl>45) {
                    setmLastLocationForActivity(location);
                    setmIsNewLocation(true);
                    // Route listesine ekliyorum
                    Route route = new Route();
                    route.setLatitude(location.getLatitude());
                    route.setLongitude(location.getLongitude());
                    route.setExerciseId(mExercise.getID());
                    route.setUserId(mUserId);
                    route.setPaused(false);
                    route.setAltitude(altitude);
                    route.setRouteCounter(mRouteCounter);
                    // Route points keep meters, as the stored exercise does, for both units.
                    route.setDistance(mExercise.getDistance());
                    route.setDate(new Date());
                    settingsService.saveRouteCounter(mRouteCounter);
                    mRouteCounter++;
                    mRoutePoints.add(route);

                    /*
                     * Konum sayısı 6'nın katı olduğunda biriken route'lar bundle içinde
                     * RouteSaverService'e gönderilir
                     */
                    if (mNumberOfPoints % 6 == 0)
                    {
                        // Reached only when a point was just added and the fix count is a multiple
                        // of 6 (which is also even), so a batch is sent at most once every six
                        // fixes and carries every point recorded since the last send.
                        Bundle bundleObject = new Bundle();
                        bundleObject.putSerializable("routes", mRoutePoints);
                        //ArrayList listesini bundle içine attık. RouteSavera gönderiyoruz.
                        Intent routeSaver = new Intent();
                        routeSaver.setClass(this, RouteSaverService.class);
                        routeSaver.putExtras(bundleObject);
                        //servisi başlatıyoruz
                        startService(routeSaver);
                        //arraylisti temizliyoruz
                        mRoutePoints.clear();
                        // After clearing, createAndGetPolyLines sees only the points of the next
                        // batch.
                        mRoutePoints.trimToSize();
                    }
                }
            }
            else {
                // The first sampled fix always becomes a route point, because there is no earlier
                // point to measure from.
                setmLastLocationForActivity(location);
                setmIsNewLocation(true);
                // Route listesine ekliyorum
                Route route = new Route();
                route.setLatitude(location.getLatitude());
                route.setLongitude(location.getLongitude());
                route.setExerciseId(mExercise.getID());
                route.setUserId(mUserId);
                route.setPaused(false);
                route.setAltitude(altitude);
                route.setRouteCounter(mRouteCounter);
                route.setDistance(mExercise.getDistance());
                route.setDate(new Date());
                settingsService.saveRouteCounter(mRouteCounter);
                mRouteCounter++;
                mRoutePoints.add(route);
            }
        }
        // exercise database e tekrardan bas
        UpdateExerciseTask task = new UpdateExerciseTask();
        // Each processed fix saves the whole exercise again in the background.
        task.execute(mExercise);
    }

    private void updateRollingAverage(float newGPSStrength)
    {
        // Keeps only the ten newest accuracies; the eleventh value pushes out the oldest.
        rollingAverageData.add(newGPSStrength);
        if (rollingAverageData.size() > 10) {
            rollingAverageData.remove(0);
        }
        float sum = 0;
        for (Float gpsS : rollingAverageData) {
            sum += gpsS;
        }
        // For accuracies 4, 6 and 8 m, sum 18 divided by 3 gives 6. The list is never empty here
        // because a value was just added.
        float mean = sum/rollingAverageData.size();
        mGPSStrength = mean;
    }

    /**
     * Initialized when the object is built, before any callback can use it, even though it is
     * declared after the method.
     */
    private List<Float> rollingAverageData = new LinkedList<Float>();

    /**
     * Adds the exercise to the local store, marks the run as active, and hands the new ID back on
     * the main thread.
     */
    private class SaveExerciseTask extends AsyncTask<Exercise, Void, String> {

        @Override
        protected String doInBackground(Exercise... params) {
            String id = "";
            Exercise exercise = params[0];
            try {
                // On failure the exception is logged, id stays "" and the running flag is not set.
                id = mExerciseService.addLocalAsync(exercise);
                SettingsService service = new SettingsService(ExerciseService.this);
                service.saveIsExerciseRunning(true);
            } catch (ExecutionException e) {
                Crashlytics.logException(e);

            } catch (InterruptedException e) {
                Crashlytics.logException(e);
            }
            return id;
        }

        @Override
        protected void onPostExecute(String id) {
            super.onPostExecute(id);
            // An empty id means the insert failed, so neither mExercise nor the stored
            // lastExerciseID is changed.
            if (!id.equals("")) {
                mExercise.setID(id);
                SettingsService service = new SettingsService(ExerciseService.this);
                service.saveLastExerciseID(id);
            }
        }
    }

    /**
     * Background local update; nothing is done when it finishes.
     */
    private class UpdateExerciseTask extends AsyncTask<Exercise, Void, Void> {

        @Override
        protected Void doInBackground(Exercise... exercises) {
            Exercise exercise = exercises[0];
            try {
                if (mExerciseService != null) {
                    mExerciseService.updateLocalAsync(exercise);
                }
            } catch (ExecutionException e) {
                Crashlytics.logException(e);
            } catch (InterruptedException e) {
                Crashlytics.logException(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    /**
     * First step of the keep path: it stores the final exercise and only then starts
     * SaveRoutesTask, so routes are sent after the exercise is updated.
     */
    private class UpdateExerciseTaskThenSaveRoute extends AsyncTask<Exercise, Void, Void> {

        @Override
        protected Void doInBackground(Exercise... exercises) {
            Exercise exercise = exercises[0];
            try {
                mExerciseService.updateLocalAsync(exercise);
            } catch (ExecutionException e) {
                Crashlytics.logException(e);
            } catch (InterruptedException e) {
                Crashlytics.logException(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            new SaveRoutesTask().execute();
        }
    }

    /**
     * Final step of the keep path, run only when GetUserThenUpdateTask found the user.
     */
    private class UpdateUserTask extends AsyncTask<User, Void, Void> {

        @Override
        protected Void doInBackground(User... users) {
            User user = users[0];
            // Adds this exercise's points to the user's total before the local update.
            user.setPoints(user.getPoints() + mExercise.getPoints());
            try {
                if (mUserService != null) {
                    mUserService.updateLocalAsync(user);
                }
            } catch (ExecutionException e) {
                Crashlytics.logException(e);
            } catch (InterruptedException e) {
                Crashlytics.logException(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Stops the service whether or not the update succeeded.
            stopLocationServiceAndFinish();
        }
    }

    /**
     * End of the discard path: it removes the exercise locally and then stops the service.
     */
    private class DeleteExerciseTask extends AsyncTask<Exercise, Void, Void> {

        @Override
        protected Void doInBackground(Exercise... exercises) {
            Exercise exercise = exercises[0];
            try {
                if (mExerciseService != null) {
                    mExerciseService.removeLocalAsync(exercise);
                }
            } catch (ExecutionException e) {
                Crashlytics.logException(e);
            } catch (InterruptedException e) {
                Crashlytics.logException(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            stopLocationServiceAndFinish();
        }
    }

    /**
     * Loads the user by the exercise's user ID, which is the stored "lastUserEmail".
     */
    private class GetUserThenUpdateTask extends AsyncTask<String, Void, User> {

        @Override
        protected User doInBackground(String... usernames) {
            String username = usernames[0];
            User user = null;
            try {
                if (mUserService != null) {
                    user = mUserService.getByIdLocalAsync(username);
                }
            } catch (ExecutionException e) {
                Crashlytics.logException(e);
            } catch (InterruptedException e) {
                Crashlytics.logException(e);
            }
            return user;
        }

        @Override
        protected void onPostExecute(User user) {
            super.onPostExecute(user);
            // With no user found, UpdateUserTask does not run, so the service stops here.
            if (user != null) {
                UpdateUserTask task = new UpdateUserTask();
                task.execute(user);
            } else {
                stopLocationServiceAndFinish();
            }
        }
    }

    /**
     * Loads the exercise stored under lastExerciseID and decides on the main thread whether to
     * keep or discard it.
     */
    private class GetLastExercise extends AsyncTask<String, Void, Exercise> {

        @Override
        protected Exercise doInBackground(String... exerciseIDs) {
            String id = exerciseIDs[0];
            Exercise exercise = null;
            try {
                exercise = mExerciseService.getByIdLocalAsync(id);
            } catch (ExecutionException e) {
                Crashlytics.logException(e);
            } catch (InterruptedException e) {
                Crashlytics.logException(e);
            }
            return exercise;
        }

        @Override
        protected void onPostExecute(Exercise exercise) {
            super.onPostExecute(exercise);
            if (exercise != null) {
                mExercise = exercise;
                saveOrDeleteExercise(exercise);
            } else {
                // Nothing to save or delete: the run ends, and the next start is a fresh exercise.
                new SettingsService(ExerciseService.this).saveIsExerciseRunning(false);
                stopLocationServiceAndFinish();
            }
        }

        /**
         * Clears the running flag first, so a restart after this point does not try crash recovery
         * for this exercise.
         */
        private void saveOrDeleteExercise(Exercise exercise) {
            mExercise = exercise;
            SettingsService service = new SettingsService(ExerciseService.this);
            service.saveIsExerciseRunning(false);
            // Bu kosu iptal edilmeyecek, db ye kayıtlanacak
            if (mNumberOfPoints > 5 && (mExercise.getDistance() > 50)) {

                // Kept only when this instance received more than five fixes and the stored
                // distance is over 50 m; for example 4 fixes, or 40 m, sends the run to the
                // discard branch.
                mExercise.setStopDateTime(new Date());
                SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                String userId = settings.getString("lastUserEmail", null);
                // Final duration equals stop minus start minus closed pauses; a pause that was not
                // resumed is not subtracted.
                long timeDiff = mExercise.getStopDateTime().getTime() - mExercise.getStartDateTime().getTime() - mPausedTimeAll;
                long timeDiffInSec = timeDiff / MILLISECONDS_PER_SECOND;
                mExercise.setDuration((int)timeDiffInSec);
                mExercise.setUserId(userId);
                mExercise.setType(mExerciseType);

                try {
                    mExercise.setmVersionName(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
                } catch (PackageManager.NameNotFoundException e) {
                    Crashlytics.logException(e);
                }

                // Keep path: update exercise, then SaveRoutesTask, then GetUserThenUpdateTask,
                // then UpdateUserTask, then stop.
                UpdateExerciseTaskThenSaveRoute task = new UpdateExerciseTaskThenSaveRoute();
                task.execute(mExercise);
            } else {
                // bu kosu kayit edilmeyecek
                // eklenen route kayıtları silinir, ardından exercise tablosundan silinir
                Intent routeEraser = new Intent();
                routeEraser.setClass(ExerciseService.this, RouteEraserService.class);
                // RouteEraserService receives the exercise and user IDs to delete routes already
                // sent for this exercise.
                routeEraser.putExtra("exerciseID", mExercise.getID());
                routeEraser.putExtra("userID", mExercise.getUserId());
                startService(routeEraser);
                // Runs alongside the eraser service; its completion stops this service.
                DeleteExerciseTask task = new DeleteExerciseTask();
                task.execute(mExercise);
            }
        }
    }

    private class SaveRoutesTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... routes) {
            // Sends whatever points are still pending, which may be an empty list.
            Bundle bundleObject = new Bundle();
            bundleObject.putSerializable("routes", mRoutePoints);
            //ArrayList listesini bundle içine attık. RouteSavera gönderiyoruz.
            Intent routeSaver = new Intent();
            routeSaver.setClass(ExerciseService.this, RouteSaverService.class);
            routeSaver.putExtras(bundleObject);
            //servisi başlatıyoruz
            startService(routeSaver);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            GetUserThenUpdateTask task = new GetUserThenUpdateTask();
            // Runs after the routes are handed off and starts the user lookup that credits points.
            task.execute(mExercise.getUserId());
        }
    }

    /**
     * Crash recovery: loads the exercise saved under lastExerciseID and restores the displayed
     * values from it.
     */
    private class GetCrashedExerciseTask extends AsyncTask<String, Void, Exercise> {

        @Override
        protected Exercise doInBackground(String... params) {
            String id = params[0];
            Exercise exercise = null;
            try {
                exercise = mExerciseService.getByIdLocalAsync(id);
            } catch (ExecutionException e) {
                Crashlytics.logException(e);
            } catch (InterruptedException e) {
                Crashlytics.logException(e);
            }
            return exercise;
        }

        @Override
        protected void onPostExecute(Exercise exercise) {
            super.onPostExecute(exercise);
            if (exercise != null) {
                mExercise = exercise;
                /*
                 * ExerciseActivity için gerekli bilgileri set ediyoruz
                 */
                mDistanceForActivity = (float)exercise.getDistance() / 1000;
                mAvgSpeedForActivity = (float)exercise.getAverageSpeed();
                mAvgSpeed = (float) exercise.getAverageSpeed();
                mCaloriesForActivity = exercise.getCalorie();
                mExerciseType = exercise.getType();
                mPaceForActivity = (float)exercise.getPace();
                mPointsForActivity = exercise.getPoints();
                mStartedTime = exercise.getStartDateTime();
                // Distance resumes from the stored total, but fix counts, route counter and pause
                // totals start again from zero.
                mTotalDistance = (float)exercise.getDistance();
            } else {
                // stopExercise repeats the lookup by the same stored ID; if it finds nothing
                // again, GetLastExercise clears the running flag and ends the service.
                stopExercise();
            }
        }
    }

    /**
     * Stops receiving fixes; mIsLocationOn stays true, so resumeExercise can reconnect.
     */
    public void pauseExercise()
    {
        if (mIsLocationOn) {
            if (mLocationClient.isConnected())
                mLocationClient.removeLocationUpdates(this);
            mLocationClient.disconnect();
        }
        // Must be set before resumeExercise, which measures the pause from this time.
        mPausedTime = new Date();
    }

    public void stopExercise()
    {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Uses the ID stored by SaveExerciseTask; if that insert never finished, the lookup has no
        // valid ID.
        String exerciseID = settings.getString("lastExerciseID", null);
        GetLastExercise task = new GetLastExercise();
        task.execute(exerciseID);
    }

    public void resumeExercise()
    {
        //Şu anki zamanı alıyor
        Date timeNow = new Date();
        // Requires an earlier pauseExercise. For a 120 s pause, 120,000 ms is added to
        // mPausedTimeAll and subtracted from later durations.
        long timeDif = timeNow.getTime()- mPausedTime.getTime();
        //pause'da geçen süre toplam pause süresine ekleniyor
        mPausedTimeAll += timeDif;
        // Builds a new request and reconnects; fixes resume once onConnected runs.
        startLocationService();
    }

    /*
    Routerları çizdirmek için olan fonksiyon
     */
    public PolylineOptions createAndGetPolyLines() {
        // Only points not yet sent to RouteSaverService are drawn, because each sent batch is
        // removed from mRoutePoints.
        PolylineOptions po = new PolylineOptions();
        Iterator iterator = mRoutePoints.iterator();
        while(iterator.hasNext()){
             Route route = (Route) iterator.next();
            po.add(new LatLng(route.getLatitude(),route.getLongitude()));
        }
        return po;
    }


    /*
    *Activitye dönen methodlar
    */

    /*
    Yeni konum eklenip eklenmediğini döner
     */
    public boolean ismIsNewLocation() {
        // True once any route point has been recorded, until a caller resets it.
        return mIsNewLocation;
    }

    public void setmIsNewLocation(boolean mIsNewLocation) {
        this.mIsNewLocation = mIsNewLocation;
    }
    /*
    Sırasıyla Distance, AVGSpeed, Pace, Calories, Points, Last Location, All Paused Time için geter ve seterlar

     */
    public float getmDistanceForActivity() {
        return mDistanceForActivity;
    }

    public void setmDistanceForActivity(float mDistanceForActivity) {
        this.mDistanceForActivity = mDistanceForActivity;
    }

    public float getmAvgSpeedForActivity() {
        return mAvgSpeedForActivity;
    }

    public void setmAvgSpeedForActivity(float mAvgSpeedForActivity) {
        this.mAvgSpeedForActivity = mAvgSpeedForActivity;
    }

    public float getmPaceForActivity() {
        return mPaceForActivity;
    }

    public void setmPaceForActivity(float mPaceForActivity) {
        this.mPaceForActivity = mPaceForActivity;
    }

    public int getmCaloriesForActivity() {
        return mCaloriesForActivity;
    }

    public void setmCaloriesForActivity(int mCaloriesForActivity) {
        this.mCaloriesForActivity = mCaloriesForActivity;
    }

    public int getmPointsForActivity() {
        return mPointsForActivity;
    }

    public void setmPointsForActivity(int mPointsForActivity) {
        this.mPointsForActivity = mPointsForActivity;
    }

    public Location getmLastLocationForActivity() {
        return mLastLocationForActivity;
    }

    public void setmLastLocationForActivity(Location mLastLocationForActivity) {
        this.mLastLocationForActivity = mLastLocationForActivity;
    }

    /**
     * Only stores the value; nothing in this class reads mActivityAllPausedTime.
     */
    public void setActivityAllPausedTime(long mActivityAllPausedTime)
    {
        this.mActivityAllPausedTime = mActivityAllPausedTime;
    }

    /**
    * Konum belirleme servisini durdurur ve servisi sonlandırır
    */
    private void stopLocationServiceAndFinish() {
        // Undoes startLocationService; updates are removed only while still connected, and the
        // client is then disconnected.
        if (mIsLocationOn) {
            // remove updates if the exercise is on location mode
            if (mLocationClient.isConnected())
                mLocationClient.removeLocationUpdates(this);

            mLocationClient.disconnect();
        }

        try {
            // Releases the lock taken in onCreate; any exception, such as one from a lock that is
            // not held, is printed and does not stop the shutdown.
            mWakeLock.release();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }

        // Ends the service after every path of the stop chain, whether the run was kept or
        // discarded.
        stopSelf();
    }
}
