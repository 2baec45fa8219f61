/*
 * Builds a ten-column schema map for pet records, pairing each column name with its
 * ColumnDataType. health, level and xp are stored as Real, and issick and thirsty as Boolean.
 */
package tep.android.unity.models.map;

import com.microsoft.windowsazure.mobileservices.table.sync.localstore.ColumnDataType;

import java.util.HashMap;
import java.util.Map;

public class PetMap {

    private Map<String, ColumnDataType> petMap;

    public PetMap() {
        // Assigned directly because the class has no setter, so the map object stays fixed per
        // instance, but the getter hands it out for changes in place.
        petMap = new HashMap<String, ColumnDataType>();
        initPetMap();
    }

    private void initPetMap() {
        getPetMap().put("id", ColumnDataType.String);
        getPetMap().put("userid", ColumnDataType.String);
        getPetMap().put("health", ColumnDataType.Real);
        getPetMap().put("issick", ColumnDataType.Boolean);
        getPetMap().put("level", ColumnDataType.Real);
        getPetMap().put("xp", ColumnDataType.Real);
        getPetMap().put("thirsty", ColumnDataType.Boolean);
        getPetMap().put("petname", ColumnDataType.String);
        getPetMap().put("__deleted", ColumnDataType.Boolean);
        getPetMap().put("__version", ColumnDataType.String);
    }

    public Map<String, ColumnDataType> getPetMap() {
        return petMap;
    }
}
