package kd.bos.servicehelper.user;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.context.StandInSettings;

/**
 * Stand-in of the host platform's user service: the current user, and the theme color from the
 * settings.
 */
public class UserServiceHelper {

    public static long getCurrentUserId() {
        return RequestContext.get().getCurrUserId();
    }

    public static Map<String, Object> getUserThemeNumAndVerNew(long userId) {
        Map<String, Object> theme = new HashMap<>();
        theme.put("color", StandInSettings.get("theme_color"));
        return theme;
    }
}
