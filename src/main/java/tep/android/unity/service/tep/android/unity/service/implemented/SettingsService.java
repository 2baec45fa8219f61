package tep.android.unity.service.tep.android.unity.service.implemented;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import tep.android.unity.R;

/**
 * Manage local persistence files.
 */
public class SettingsService {

    /**
     * Name of the private preferences file. UserServiceImpl and UserShopItemServiceImpl open the
     * same file by this name to read "lastUserEmail", so renaming it here breaks their pull().
     */
    private static final String PREFS_NAME = "Tep";
    /**
     * Two stores are in play: this named file, and the default shared preferences that the
     * Context-taking methods open on each call.
     */
    private SharedPreferences mPreferences;
    private SharedPreferences.Editor mEditor;

    public SettingsService(Context context){
        // Only this app can read the file.
        mPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // One editor is kept for the life of this object and reused by every setter that writes
        // the named file. Each setter commits straight after its put, so no edit is left pending
        // between calls.
        mEditor = mPreferences.edit();
    }

    /**
     * Erase all data and settings
     * @param context Application Context
     */
    public void clearSharedPreferences(Context context){
        // Wipes the named file first and then, separately, the default preferences. The two
        // commits are independent, so if the second one fails the first has already taken effect.
        mEditor.clear();
        mEditor.commit();

        // Values saved through the Context-taking methods live here, so clearing only the named
        // file would leave them behind.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor settingsEditor = prefs.edit();
        settingsEditor.clear();
        settingsEditor.commit();
    }

    /**
     * Save hat name in shared preferences
     * @param hatName Hat name
     */
    public void setHatName(String hatName) {
        mEditor.putString("hatName", hatName);
        mEditor.commit();
    }

    /**
     * Get hat name
     * @return Hat name
     */
    public String getHatName(){
        // Returns an empty string, not null, when no hat has been saved.
        return mPreferences.getString("hatName", "");
    }

    /**
     * Save footwear name in shared preferences
     * @param footwearName Footwear name
     */
    public void setFootwearName(String footwearName) {
        mEditor.putString("footwearName", footwearName);
        mEditor.commit();
    }

    /**
     * Get foot wear name
     * @return Get foot wear name
     */
    public String getFootwearName(){
        return mPreferences.getString("footwearName", "");
    }

    /**
     * Save pet's color of HexColor Format
     * @param hexColor String Hex Color
     */
    public void setPetColor(String hexColor) {
        mEditor.putString("petColor", hexColor);
        mEditor.commit();
    }

    /**
     * Get pet's color of HexColor Format
     * @return String Hex Color
     */
    public String getPetColor() {
        // Returns an empty string when no colour is stored, so a caller that parses this as a hex
        // colour has to handle "".
        return mPreferences.getString("petColor", "");
    }

    /**
     * Save last user login into shared preferences
     * @param email User email
     */
    public void setSPEmail(String email) {
        mEditor.putString("lastUserEmail", email);
        mEditor.commit();
    }

    /**
     * Get last user login into shared preferences
     * @return User last user email
     */
    public String getLastUserEmail(){
        // Returns null, unlike the other getters, when no login has been saved. Readers elsewhere
        // read this key with "" as the default.
        return mPreferences.getString("lastUserEmail", null);
    }

    /**
     * Save petname into shared preferences
     * @param petname Petname
     */
    public void setSPPetname(String petname) {
        // Key is "lastPetname" in the named file. setPetName writes "prefPetName" in the default
        // preferences, so the two values are separate.
        mEditor.putString("lastPetname", petname);
        mEditor.commit();
    }

    /**
     * Save user Facebook ID into shared preferences
     * @param id User's Facebook ID
     */
    public void setSPFacebookID(String id) {
        mEditor.putString("lastFacebookID", id);
        mEditor.commit();
    }

    /**
     * Save user Google ID into shared preferences
     * @param id User's Google ID
     */
    public void setSPGoogleID(String id) {
        mEditor.putString("lastGoogleID", id);
        mEditor.commit();
    }

    /**
     * Set background name for pet in shared preferences
     * @param backgroundName Background name
     */
    public void setBackgroundName(String backgroundName) {
        mEditor.putString("backgroundName", backgroundName);
        mEditor.commit();
    }

    /**
     * Save user preference for distance unit in shared preferences
     * @param distanceUnit Distance unit
     * @param context Application Context
     */
    public void setDistanceUnit(String distanceUnit, Context context){
        // Keys with the "pref" prefix go to the default preferences rather than the named file.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("prefDistanceUnits", distanceUnit);
        editor.commit();
    }

    /**
     * Save user date of birth in shared preferences
     * @param date Date of birth
     * @param context  Application Context
     */
    public void saveDateOfBirth(String date, Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("prefDateOfBirth", date);
        editor.commit();
    }

    /**
     * Save first name in shared preferences
     * @param name First Name
     * @param context Application Context
     */
    public void saveFirstName(String name, Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("prefUserFirstName", name);
        editor.commit();
    }

    /**
     * Save last name on shared preferences
     * @param name Last Name
     * @param context Application Context
     */
    public void saveLastName(String name, Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("prefUserLastName", name);
        editor.commit();
    }

    /**
     * Save weight on shared preferences
     * @param weight Weight
     * @param context Application Context
     */
    public void saveWeight(String weight, Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("prefUserWeight", weight);
        editor.commit();
    }

    /**
     * Save gender on shared preferences
     * @param gender Gender
     * @param context Application Context
     */
    public void saveGender(String gender, Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("prefGender", gender);
        editor.commit();
    }

    /**
     *Save weight units on shared preferences
     * @param unit Unit of weight
     * @param context Application Context
     */
    public void saveWeightUnit(String unit, Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("prefWeightUnits", unit);
        editor.commit();
    }

    /**
     * Save last exercise ID on shared preferences (exercise in progress)
     * @param id Last exercise ID
     */
    public void saveLastExerciseID(String id){
        mEditor.putString("lastExerciseID", id);
        mEditor.commit();
    }

    /**
     * Save is exercise running on shared preferences
     * @param isExercise Exercise running?
     */
    public void saveIsExerciseRunning(boolean isExercise){
        mEditor.putBoolean("isExerciseRunning", isExercise);
        mEditor.commit();
    }

    /**
     * Store last route counter
     * @param counter Last route counter
     */
    public void saveRouteCounter(int counter){
        mEditor.putInt("lastRouteCounter", counter);
        mEditor.commit();
    }

    /**
     * Save Fitbit state on shared preferences
     * @param context Application Context
     * @param text yes / no
     */
    public void saveIsFitbitConnected(Context context, String text) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        // Stored as a string ("yes" / "no" according to the doc comment), not as a boolean.
        editor.putString("isFitbitConnected", text);
        editor.commit();
    }

    /**
     * Save Jawbone state on shared preferences
     * @param context Application Context
     * @param text yes / no
     */
    public void saveIsJawboneConnected(Context context, String text) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("isJawboneConnected", text);
        editor.commit();
    }

    /**
     * Save last synced date in shared preferences
     * @param time Last synced date
     */
    public void saveLastSyncedDate(long time) {
        // Stored as a long; a value written here has to be read back with getLong, because the
        // wrong getter throws ClassCastException.
        mEditor.putLong("lastSyncTime", time);
        mEditor.commit();
    }

    /**
     * Save last-preferred exercise type
     * @param type Last-preferred exercise type
     */
    public void savePreferredExerciseType(int type) {
        mEditor.putInt("preferredExerciseType", type);
        mEditor.commit();
    }

    /**
     * Save number of friends invited
     * @param count Number of friends invited
     */
    public void saveInviteFrineds(int count) {
        mEditor.putInt("invitedFriends", count);
        mEditor.commit();
    }

    /**
     * Get number of friends invited
     * @return Number of friends invited
     */
    public int getInviteFrineds() {
        // Returns 0 when nothing has been saved yet.
        return mPreferences.getInt("invitedFriends", 0);
    }

    /**
     * Does user setting show that he wants to use audio coach?
     * @param context Application Context
     * @return Does user setting show that he wants to use audio coach?
     */
    public boolean getIsAudioCoachOn(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The key comes from a string resource, so the setter and the getter have to use the same
        // resource id. Defaults to on when the setting has never been stored.
        return prefs.getBoolean(context.getString(R.string.prefIsAudioCoachOn), true);
    }

    /**
     * Is audio coach ON?
     * @param context Application Context
     * @param isAudioOn Is audio coach ON?
     */
    public void setIsAudioCoachOn(Context context, boolean isAudioOn){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean(context.getString(R.string.prefIsAudioCoachOn), isAudioOn);
        editor.commit();
    }

    /**
     * Is music on user setting?
     * @param context Application Context
     * @return Is music on user setting?
     */
    public boolean getIsMusicOn(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to on when unset.
        return prefs.getBoolean(context.getString(R.string.prefIsMusicOn), true);
    }

    /**
     * Is music on user setting?
     * @param context Application Context
     * @param isMusicOn Is music on user setting?
     */
    public void setIsMusicOn(Context context, boolean isMusicOn){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean(context.getString(R.string.prefIsMusicOn), isMusicOn);
        editor.commit();
    }

    /**
     * Is sound FX on?
     * @param context Application Context
     * @return Is sound FX on?
     */
    public boolean getIsSoundOn(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to on when unset.
        return prefs.getBoolean(context.getString(R.string.prefIsSoundOn), true);
    }

    /**
     * Is sound FX on?
     * @param context Application Context
     * @param isSoundOn Is sound FX on?
     */
    public void setIsSoundOn(Context context, boolean isSoundOn){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean(context.getString(R.string.prefIsSoundOn), isSoundOn);
        editor.commit();
    }

    /**
     * Set pet name in preferences
     * @param context Application Context
     * @param petName The name of our pet
     */
    public void setPetName(Context context, String petName){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("prefPetName", petName);
        editor.commit();
    }

    /**
     * Get pet's name
     * @param context Application Context
     * @return Pet name
     */
    public String getPetName(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Reads the default preferences, where setPetName writes, not the "lastPetname" key in the
        // named file.
        return prefs.getString("prefPetName", "");
    }

    /**
     * Is Pet dead?
     * @param isDead Is Pet dead?
     */
    public void setIsPetDead(boolean isDead){
        mEditor.putBoolean("isPetDead", isDead);
        mEditor.commit();
    }

    /**
     * Is Pet dead?
     */
    public boolean isPetDead(){
        // Defaults to true, so the pet counts as dead until setIsPetDead(false) has been stored,
        // including right after clearSharedPreferences.
        return mPreferences.getBoolean("isPetDead", true);
    }
}
