/*
 * Builds a five-column schema map for exercise type records, pairing each column name with its
 * ColumnDataType in the same pattern as the other map classes in this package.
 */
package tep.android.unity.models.map;

import com.microsoft.windowsazure.mobileservices.table.sync.localstore.ColumnDataType;

import java.util.HashMap;
import java.util.Map;

public class ExerciseTypesMap {

    private Map<String, ColumnDataType> exerciseTypesMap;

    public ExerciseTypesMap() {
        // Set first, because initExerciseTypes reads the map through the getter and would fail on
        // a null field.
        setExerciseTypesMap(new HashMap<String, ColumnDataType>());
        initExerciseTypes();
    }

    private void initExerciseTypes() {
        getExerciseTypesMap().put("id", ColumnDataType.String);
        getExerciseTypesMap().put("__createdAt", ColumnDataType.Date);
        getExerciseTypesMap().put("name", ColumnDataType.String);
        getExerciseTypesMap().put("wearable_type", ColumnDataType.String);
        getExerciseTypesMap().put("__version", ColumnDataType.String);
    }

    public Map<String, ColumnDataType> getExerciseTypesMap() {
        return exerciseTypesMap;
    }

    /**
     * Swaps in the given map as it is, dropping the five columns added at construction.
     */
    public void setExerciseTypesMap(Map<String, ColumnDataType> exerciseMap) {
        this.exerciseTypesMap = exerciseMap;
    }
}
