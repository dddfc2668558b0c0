package kd.bos.dataentity.resource;

import java.text.MessageFormat;

/**
 * Stand-in of the host platform's resource manager: gives the text itself, formatted with
 * MessageFormat when arguments are given.
 */
public class ResManager {

    public static String loadKDString(String text, String key, String project, Object... args) {
        // The key and project are ignored: the text comes back as given, not looked up as the
        // platform's localized resource.
        return args == null || args.length == 0 ? text : MessageFormat.format(text, args);
    }
}
