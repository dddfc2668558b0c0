package kd.bos.url;

import kd.bos.context.StandInSettings;

/**
 * Stand-in of the host platform's url service, from the domain_context_url setting.
 */
public class UrlService {

    public static String getDomainContextUrl() {
        return StandInSettings.get("domain_context_url");
    }

    public static String getImageFullUrl(String path) {
        return getDomainContextUrl() + "/" + path;
    }
}
