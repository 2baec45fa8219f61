/*
 * Deletes from the local store every route saved for the exercise and user named in the intent's
 * "exerciseID" and "userID" extras. onHandleIntent builds a RouteServiceImpl, queries the matching
 * routes and calls removeLocalAsync on each of them in turn.
 */
package tep.android.unity.Services;

import android.app.IntentService;
import android.content.Intent;

import com.crashlytics.android.Crashlytics;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.MobileServiceLocalStoreException;

import java.util.List;
import java.util.concurrent.ExecutionException;

import tep.android.unity.models.Route;
import tep.android.unity.service.tep.android.unity.service.implemented.RouteServiceImpl;

public class RouteEraserService extends IntentService {

    private RouteServiceImpl mRouteServiceImplLocal;

    public RouteEraserService(String name) {
        super(name);
    }

    public RouteEraserService() {
        super("Eraser");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // A missing extra comes back null and is passed to the query as it is.
        String routeExerciseID = intent.getStringExtra("exerciseID");
        String userID = intent.getStringExtra("userID");

        try {
            mRouteServiceImplLocal = new RouteServiceImpl(this);
        } catch (InterruptedException e) {
            Crashlytics.logException(e);
        } catch (ExecutionException e) {
            Crashlytics.logException(e);
        } catch (MobileServiceLocalStoreException e) {
            Crashlytics.logException(e);
        }

        List<Route> routes = null;
        try {
            if (mRouteServiceImplLocal != null) {
                routes = mRouteServiceImplLocal.getAllByExerciseLocal(routeExerciseID, userID);
            }
        } catch (ExecutionException e) {
            Crashlytics.logException(e);
        } catch (InterruptedException e) {
            Crashlytics.logException(e);
        }

        // A failed service or query leaves routes null and nothing is removed.
        if(routes!=null) {
            for (Route route : routes) {
                // Removal is requested one route at a time, in list order; an empty list removes
                // nothing.
                mRouteServiceImplLocal.removeLocalAsync(route);
            }
        }

    }
}
