/*
 * Builds the schema map for user records: 27 columns keyed by name, each with its ColumnDataType.
 * Strings hold login and identity data such as password, salt, the four external ids, email, the
 * token and the referral id and link. Date holds birthdate and lastexercisefinishedtime, and the
 * numeric columns are split between Integer and Real.
 */
package tep.android.unity.models.map;

import com.microsoft.windowsazure.mobileservices.table.sync.localstore.ColumnDataType;

import java.util.HashMap;
import java.util.Map;

public class UserMap {

    private Map<String, ColumnDataType> userMap;

    public UserMap(){
        this.userMap = new HashMap<String, ColumnDataType>();
        initUserMap();
    }

    private void initUserMap(){
        getUserMap().put("id", ColumnDataType.String);
        getUserMap().put("password", ColumnDataType.String);
        getUserMap().put("salt", ColumnDataType.String);
        getUserMap().put("firstname", ColumnDataType.String);
        getUserMap().put("lastname", ColumnDataType.String);
        // points, height and recordcalorieburned are Integer. weight, the record distance and
        // speed, the last coordinates and referral_count are Real, so code that reads these
        // columns must expect those types.
        getUserMap().put("points", ColumnDataType.Integer);
        getUserMap().put("birthdate", ColumnDataType.Date);
        getUserMap().put("weight", ColumnDataType.Real);
        getUserMap().put("height", ColumnDataType.Integer);
        getUserMap().put("gender", ColumnDataType.String);
        getUserMap().put("recorddistance", ColumnDataType.Real);
        getUserMap().put("recordavgspeed", ColumnDataType.Real);
        getUserMap().put("recordcalorieburned", ColumnDataType.Integer);
        getUserMap().put("lastexercisefinishedtime", ColumnDataType.Date);
        getUserMap().put("facebookid", ColumnDataType.String);
        getUserMap().put("microsoftid", ColumnDataType.String);
        getUserMap().put("googleid", ColumnDataType.String);
        getUserMap().put("twitterid", ColumnDataType.String);
        getUserMap().put("email", ColumnDataType.String);
        getUserMap().put("last_latitude", ColumnDataType.Real);
        getUserMap().put("last_longitude", ColumnDataType.Real);
        getUserMap().put("healthgraphaccestoken", ColumnDataType.String);
        getUserMap().put("ostype", ColumnDataType.String);
        getUserMap().put("referral_id", ColumnDataType.String);
        getUserMap().put("referral_count", ColumnDataType.Real);
        getUserMap().put("referral_link", ColumnDataType.String);
        // Only __version is present here, with no __deleted entry like the one in the exercise,
        // pet and route maps.
        getUserMap().put("__version", ColumnDataType.String);
    }

    /**
     * Returns the live map, and since there is no setter the map object is fixed per instance
     * while its entries can still be changed through this reference.
     */
    public Map<String, ColumnDataType> getUserMap() {
        return userMap;
    }

}
