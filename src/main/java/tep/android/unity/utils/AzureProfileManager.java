package tep.android.unity.utils;

/**
 * Where the mobile service backend is: the system properties "tep.backend.url" and
 * "tep.backend.key", by default the backend stand-in on this machine.
 */
public class AzureProfileManager {

    public static String getUrl() {
        // Read on every call, so a property changed at run time takes effect at once.
        return System.getProperty("tep.backend.url", "http://127.0.0.1:8081/");
    }

    public static String getKey() {
        return System.getProperty("tep.backend.key", "local-backend-key");
    }
}
