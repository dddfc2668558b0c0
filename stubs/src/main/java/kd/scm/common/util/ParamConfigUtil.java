package kd.scm.common.util;

import kd.bos.context.StandInSettings;

/**
 * Stand-in of the cached parameter config, read from the settings.
 */
public class ParamConfigUtil {

    public static Boolean getCacheBooleanParamConfig(String key) {
        return Boolean.valueOf(StandInSettings.get(key));
    }
}
