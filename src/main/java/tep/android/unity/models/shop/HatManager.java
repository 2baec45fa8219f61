/*
 * Holds the fixed hat catalogue in one static array and hands it out through a lazily created
 * instance. Callers get the array itself, so changes they make to a Hat persist for later callers.
 */
package tep.android.unity.models.shop;

public class HatManager {

    private static HatManager mInstance;

    /**
     * Hidden entries (isHidden true) are listed by HatAdapter only when the user owns them; the
     * undress entry has price 0 and the name undress, which the adapter shows as Undress.
     */
    private static Hat[] hats = {
            new Hat("", 200, "cap_02", 0, false, false, null),
            new Hat("", 300, "cap_03", 0, false, false, null),
            new Hat("", 300, "cap_04", 0, false, false, null),
            new Hat("", 400, "mici_01", 0, false, false, null),
            new Hat("", 250, "mici_02", 0, false, false, null),
            new Hat("", 250, "mici_03", 0, false, false, null),
            new Hat("", 250, "mici_04", 0, false, false, null),
            new Hat("", 300, "mici_05", 0, false, false, null),
            new Hat("", 400, "mici_06", 0, false, false, null),
            new Hat("", 0, "spacehelmet", 0, false, true, null),
            new Hat("", 0, "piratehat", 0, false, true, null),
            new Hat("undress", 0, "cap_undress", 0, false, false, null),
    };

    /**
     * Creates the instance on the first call and returns that same instance after that.
     */
    public static HatManager getmInstance() {
        if (mInstance == null) {
            mInstance = new HatManager();
        }
        return mInstance;
    }

    public Hat[] getHats() {
        return hats;
    }
}
