package kd.scm.common.util;

import kd.bos.context.StandInSettings;

/**
 * Stand-in of the mall order settings: default currency and default mall version.
 */
public class MalOrderUtil {

    public static String getDefaultCurrency() {
        return StandInSettings.get("default_currency");
    }

    public static boolean getDefaultMalVersion() {
        return Boolean.parseBoolean(StandInSettings.get("default_mal_version"));
    }
}
