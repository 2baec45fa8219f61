/*
 * Builds a five-column schema map for in-app transaction records, pairing each column name with
 * its ColumnDataType. bought_date is the only Date column and the rest are String, and unlike the
 * exercise, pet and route maps it has no __version or __deleted entry.
 */
package tep.android.unity.models.map;

import com.microsoft.windowsazure.mobileservices.table.sync.localstore.ColumnDataType;

import java.util.HashMap;
import java.util.Map;

public class InAppTransactionMap {

    private Map<String, ColumnDataType> inAppTransactionMap;

    public InAppTransactionMap() {
        // The setter must run before initInAppTransactionMap, which writes every column through
        // the getter.
        setInAppTransactionMap(new HashMap<String, ColumnDataType>());
        initInAppTransactionMap();
    }

    private void initInAppTransactionMap() {
        getInAppTransactionMap().put("id", ColumnDataType.String);
        getInAppTransactionMap().put("userid", ColumnDataType.String);
        getInAppTransactionMap().put("token", ColumnDataType.String);
        getInAppTransactionMap().put("bought_date", ColumnDataType.Date);
        getInAppTransactionMap().put("ostype", ColumnDataType.String);
    }

    public Map<String, ColumnDataType> getInAppTransactionMap() {
        return inAppTransactionMap;
    }

    /**
     * Replaces the map outright, so a caller that needs the default columns must put them in the
     * new map.
     */
    public void setInAppTransactionMap(Map<String, ColumnDataType> inAppTransactionMap) {
        this.inAppTransactionMap = inAppTransactionMap;
    }
}
