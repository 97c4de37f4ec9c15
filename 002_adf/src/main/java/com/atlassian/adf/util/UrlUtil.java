package com.atlassian.adf.util;

import com.atlassian.adf.model.ex.AdfException;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Locale;
import java.util.Set;

public class UrlUtil {
    private static final Set<String> UNSAFE_SCHEMES = Set.of("javascript", "vbscript", "data");

    /** Parses a URL of any scheme (irc:, ftps: too) in the generic form; it opens nothing. */
    private static final URLStreamHandler ANY_SCHEME = new URLStreamHandler() {
        @Override
        protected URLConnection openConnection(URL url) {
            throw new UnsupportedOperationException(url.toString());
        }
    };

    /**
     * False when the scheme, read without case, spaces or control characters, is one that runs
     * code or embeds content (javascript:, vbscript:, data:); relative references are safe.
     */
    public static boolean isSafeUrl(String url) {
        StringBuilder scheme = new StringBuilder();
        for (int i = 0; i < url.length(); i++) {
            char c = url.charAt(i);
            if (c == ':') {
                return !UNSAFE_SCHEMES.contains(scheme.toString().toLowerCase(Locale.ROOT));
            } else if (c == '/' || c == '?' || c == '#') {
                break;
            } else if (c > ' ') {
                scheme.append(c);
            }
        }
        return true;
    }

    /**
     * Returns the url when it parses as a URL of any scheme; unless empty paths are allowed, it must also name
     * something after its protocol. Otherwise throws {@link AdfException.InvalidURL}.
     */
    public static String validateUrl(String url, String propertyName, boolean allowEmptyPath) {
        URL parsed;
        try {
            parsed = new URL(null, url, ANY_SCHEME);
        } catch (MalformedURLException e) {
            throw new AdfException.InvalidURL(propertyName, url, e);
        }
        if (!allowEmptyPath && parsed.getHost().isEmpty() && parsed.getPath().isEmpty()) {
            throw new AdfException.InvalidURL(propertyName, url, new MalformedURLException("empty path"));
        }
        return url;
    }


    private UrlUtil() { }
}
