/*
 * Builds a 12-column schema map for route points, each tied to an exercise through exerciseid and
 * carrying coordinates, a date, a distance and a pause flag. routecounter is the only Integer
 * column, and the coordinates and distance are Real.
 */
package tep.android.unity.models.map;

import com.microsoft.windowsazure.mobileservices.table.sync.localstore.ColumnDataType;

import java.util.HashMap;
import java.util.Map;

public class RouteMap {

    private Map<String, ColumnDataType> routeMap;

    public RouteMap(){
        // This must come before initRouteMap, which adds every column through getRouteMap.
        setRouteMap(new HashMap<String, ColumnDataType>());
        initRouteMap();
    }

    private void initRouteMap() {
        getRouteMap().put("id", ColumnDataType.String);
        getRouteMap().put("exerciseid", ColumnDataType.String);
        getRouteMap().put("latitude", ColumnDataType.Real);
        getRouteMap().put("longitude", ColumnDataType.Real);
        getRouteMap().put("altitude", ColumnDataType.Real);
        getRouteMap().put("date", ColumnDataType.Date);
        getRouteMap().put("distance", ColumnDataType.Real);
        getRouteMap().put("ispaused", ColumnDataType.Boolean);
        getRouteMap().put("routecounter", ColumnDataType.Integer);
        getRouteMap().put("userid", ColumnDataType.String);
        getRouteMap().put("__deleted", ColumnDataType.Boolean);
        getRouteMap().put("__version", ColumnDataType.String);
    }

    public Map<String, ColumnDataType> getRouteMap() {
        return routeMap;
    }

    /**
     * Replaces the map with the caller's, so the 12 default columns are lost unless the new map
     * has them.
     */
    public void setRouteMap(Map<String, ColumnDataType> routeMap) {
        this.routeMap = routeMap;
    }
}
