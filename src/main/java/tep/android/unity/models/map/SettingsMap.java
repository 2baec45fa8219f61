/*
 * Builds an 11-column schema map for per-user settings rows. It has four Boolean switches, the
 * weight unit and background name as String, and preferredexercisetype and timezone as Real. It
 * keeps __version but has no __deleted entry.
 */
package tep.android.unity.models.map;

import com.microsoft.windowsazure.mobileservices.table.sync.localstore.ColumnDataType;

import java.util.HashMap;
import java.util.Map;

public class SettingsMap {

    private Map<String, ColumnDataType> settingsMap;

    public SettingsMap(){
        // The field is set directly before initSettingsMap, whose puts go through getSettingsMap
        // and need a non-null map.
        this.settingsMap = new HashMap<String, ColumnDataType>();
        initSettingsMap();
    }

    private void initSettingsMap() {
        getSettingsMap().put("id", ColumnDataType.String);
        getSettingsMap().put("userid", ColumnDataType.String);
        getSettingsMap().put("isaudioon", ColumnDataType.Boolean);
        getSettingsMap().put("ismusicon", ColumnDataType.Boolean);
        getSettingsMap().put("isvoicecoachon", ColumnDataType.Boolean);
        getSettingsMap().put("iskm", ColumnDataType.Boolean);
        getSettingsMap().put("weightunit", ColumnDataType.String);
        getSettingsMap().put("preferredexercisetype", ColumnDataType.Real);
        getSettingsMap().put("backgrounddefinitionname", ColumnDataType.String);
        getSettingsMap().put("timezone", ColumnDataType.Real);
        getSettingsMap().put("__version", ColumnDataType.String);
    }

    public Map<String, ColumnDataType> getSettingsMap() {
        return settingsMap;
    }
}
