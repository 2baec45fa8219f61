/*
 * Builds a four-column schema map that links a user to a shop item by userid and shopitemid, with
 * all four columns stored as String.
 */
package tep.android.unity.models.map;

import com.microsoft.windowsazure.mobileservices.table.sync.localstore.ColumnDataType;

import java.util.HashMap;
import java.util.Map;

public class UserShopItemMap {

    private Map<String, ColumnDataType> userShoppItemMap;

    public UserShopItemMap(){
        this.userShoppItemMap = new HashMap<String, ColumnDataType>();
        initUserShopItemMap();
    }

    private void initUserShopItemMap(){
        getUserShopItemMap().put("id", ColumnDataType.String);
        getUserShopItemMap().put("shopitemid", ColumnDataType.String);
        getUserShopItemMap().put("userid", ColumnDataType.String);
        getUserShopItemMap().put("__version", ColumnDataType.String);
    }

    /**
     * Returns the same map held in userShoppItemMap, so callers can change the schema in place.
     */
    public Map<String, ColumnDataType> getUserShopItemMap() {
        return userShoppItemMap;
    }
}
