/*
 * Saves the list of routes carried in the intent's "routes" extra to the local store, one at a
 * time. onHandleIntent reads the list, resets the index, builds a RouteServiceImpl and starts a
 * SaveRoutesTask for the first route. Each task's onPostExecute advances mRouteSaved and starts
 * the next task, so the saves run strictly in list order.
 */
package tep.android.unity.Services;

import android.app.IntentService;
import android.content.Intent;
import android.os.AsyncTask;

import com.crashlytics.android.Crashlytics;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.MobileServiceLocalStoreException;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import tep.android.unity.models.Route;
import tep.android.unity.service.tep.android.unity.service.implemented.RouteServiceImpl;

public class RouteSaverService extends IntentService {

    /**
     * Index of the next route to save in the intent's list; each finished task advances it and
     * starts the next.
     */
    private int mRouteSaved =0;
    private ArrayList<Route> mRoutes;
    private RouteServiceImpl mRouteServiceImplLocal;

    public RouteSaverService(String name) {
        super(name);
    }

    public RouteSaverService() {
        super("route");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        try {
            // The extra must be a serialized ArrayList of Route; a failure is logged and mRoutes
            // keeps its previous value.
            mRoutes = (ArrayList<Route>) intent.getExtras().getSerializable("routes");
            mRouteSaved = 0;
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }

        // An empty list creates no service and saves nothing.
        if(mRoutes.size()>0) {

            try {
                mRouteServiceImplLocal = new RouteServiceImpl(this);
            } catch (InterruptedException e) {
                Crashlytics.logException(e);
            } catch (ExecutionException e) {
                Crashlytics.logException(e);
            } catch (MobileServiceLocalStoreException e) {
                Crashlytics.logException(e);
            }

            if (mRouteServiceImplLocal != null) {
                new SaveRoutesTask().execute(mRoutes.get(mRouteSaved));
            }

        }

    }

    private class SaveRoutesTask extends AsyncTask<Route, Void, Void> {

        @Override
        protected Void doInBackground(Route... routes) {

            Route routePoint = routes[0];
            try {
                // A failed save is only logged, and the chain still moves on to the next route.
                mRouteServiceImplLocal.addLocalAsync(routePoint);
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

            mRouteSaved ++;

            // E.g. with 3 routes the index goes to 1, 2 and then 3, and the chain stops after the
            // third save.
            if(mRouteSaved<mRoutes.size()) {
                new SaveRoutesTask().execute(mRoutes.get(mRouteSaved));
            }

        }

    }

}
