/*
 * Builds a fixed table schema for exercise records as a map from column name to ColumnDataType,
 * the type the Azure Mobile Services local store uses to describe how a column is stored. The
 * constructor creates an empty HashMap and then fills it with 16 columns, so every new instance
 * starts with the same schema.
 */
package tep.android.unity.models.map;

import com.microsoft.windowsazure.mobileservices.table.sync.localstore.ColumnDataType;

import java.util.HashMap;
import java.util.Map;

public class ExerciseMap {

    private Map<String, ColumnDataType> exerciseMap;

    public ExerciseMap(){
        // The map must be set before initExercise runs, because every put goes through
        // getExerciseMap and would hit a null field otherwise.
        setExerciseMap(new HashMap<String, ColumnDataType>());
        initExercise();
    }

    private void initExercise() {
        getExerciseMap().put("id", ColumnDataType.String);
        getExerciseMap().put("userid", ColumnDataType.String);
        getExerciseMap().put("startdatetime", ColumnDataType.Date);
        getExerciseMap().put("stopdatetime", ColumnDataType.Date);
        getExerciseMap().put("duration", ColumnDataType.Real);
        getExerciseMap().put("distance", ColumnDataType.Real);
        getExerciseMap().put("steps", ColumnDataType.Real);
        getExerciseMap().put("calorie", ColumnDataType.Real);
        getExerciseMap().put("averagespeed", ColumnDataType.Real);
        getExerciseMap().put("pace", ColumnDataType.Real);
        getExerciseMap().put("isinterval", ColumnDataType.Boolean);
        getExerciseMap().put("points", ColumnDataType.Real);
        getExerciseMap().put("type", ColumnDataType.Real);
        getExerciseMap().put("version_name",ColumnDataType.String);
        getExerciseMap().put("__deleted", ColumnDataType.Boolean);
        getExerciseMap().put("__version", ColumnDataType.String);
    }

    /**
     * Returns the field itself, so changes a caller makes to the map show up in this instance.
     */
    public Map<String, ColumnDataType> getExerciseMap() {
        return exerciseMap;
    }

    /**
     * Replaces the whole map, and the columns added by the constructor are not carried over to the
     * new one.
     */
    public void setExerciseMap(Map<String, ColumnDataType> exerciseMap) {
        this.exerciseMap = exerciseMap;
    }
}
