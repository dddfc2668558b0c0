package kd.bos.entity;

/**
 * Stand-in of the host platform's app metadata cache: an app's id is its number.
 */
public class AppMetadataCache {

    public static AppInfo getAppInfo(String appNumber) {
        // The app number is used as its id here, while on the platform an app's id and number
        // differ.
        return new AppInfo(appNumber);
    }

    /** The app's metadata. */
    public static class AppInfo {
        private final String id;

        AppInfo(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
