package tep.android.unity.utils;

import android.content.Context;

import com.unity3d.player.UnityPlayer;

import tep.android.unity.service.tep.android.unity.service.implemented.SettingsService;

/**
 * Sends the pet's saved looks and its health to the Unity scene's "GOD_object".
 */
public class UnityHelper {

    /**
     * Every message goes to the scene object of this name.
     */
    private static final String UNITY_OBJECT = "GOD_object";

    /**
     * Sends hat and shoes (an empty name takes them off, as the shop does), the colour and the
     * background when one is saved, and the health.
     * @param context Application Context
     * @param health Pet health
     */
    public void setAllData(Context context, int health) {
        SettingsService settingsService = new SettingsService(context);

        UnityPlayer.UnitySendMessage(UNITY_OBJECT, "Set_Hat", settingsService.getHatName());
        UnityPlayer.UnitySendMessage(UNITY_OBJECT, "Set_Shoes", settingsService.getFootwearName());

        String petColor = settingsService.getPetColor();
        // Without a saved colour no colour message is sent at all.
        if (petColor != null && !petColor.isEmpty()) {
            UnityPlayer.UnitySendMessage(UNITY_OBJECT, "SetcolorHex", petColor);
        }

        // SettingsService has no getter for the background; it is stored upper-cased in "Tep".
        String backgroundName = context.getSharedPreferences("Tep", Context.MODE_PRIVATE).getString("backgroundName", "");
        // The empty default means no background is saved; then none is sent.
        if (!backgroundName.isEmpty()) {
            UnityPlayer.UnitySendMessage(UNITY_OBJECT, "ChangeBackground", backgroundName);
        }

        // UnitySendMessage only carries strings, so health goes as its decimal text, e.g. "75".
        UnityPlayer.UnitySendMessage(UNITY_OBJECT, "Set_Health", Integer.toString(health));
    }
}
