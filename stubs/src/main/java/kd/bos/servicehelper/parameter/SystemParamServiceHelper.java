package kd.bos.servicehelper.parameter;

import kd.bos.context.StandInSettings;

/**
 * Stand-in of the host platform's bill parameters, read from the settings; "true"/"false" give a
 * Boolean.
 */
public class SystemParamServiceHelper {

    public static Object getBillParameter(String entity, String key) {
        String value = StandInSettings.get(key);
        return "true".equals(value) || "false".equals(value) ? Boolean.valueOf(value) : value;
    }
}
