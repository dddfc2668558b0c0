package kd.scm.common.util;

import kd.bos.context.StandInSettings;

/**
 * Stand-in of the system control parameters, read from the settings.
 */
public class ParamUtil {

    public static String getSysCtrlParam(String appId, String key) {
        return StandInSettings.get(key);
    }
}
