package io.toro.coder.core.util;

import java.net.URI;
import java.util.Objects;

public abstract class URIUtil {
    private URIUtil() {
    }
    
    public static boolean isLocal(URI uri) {
        String host = uri.getHost();
        // Only these two literal host strings count as local, and a URI with no host is not local.
        if (!"localhost".equals(host) && !"127.0.0.1".equals(host)) {
            return false;
        }
        return true;
    }

    public static boolean equals(URI uri1, URI uri2) {
        if (Objects.equals(getHost(uri1), getHost(uri2)) &&
            Objects.equals(uri1.getPort(), uri2.getPort()) &&
            Objects.equals(uri1.getPath(), uri2.getPath())) {
            return true;
        }
        return false;
    }

    private static String getHost(URI uri) {
        String host = uri.getHost();
        if ("localhost".equals(host)) {
            return "127.0.0.1";
        }
        return host;
    }
}
