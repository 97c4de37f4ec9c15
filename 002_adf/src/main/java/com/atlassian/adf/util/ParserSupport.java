/*
 * Static helpers that read values out of the raw maps of a parsed document and convert them into
 * checked Java types. Top-level keys are read with get and getOrThrow, the node type through
 * getTypeOrThrow, and attributes from the nested attrs map through the getAttr family. The OrThrow
 * variants turn a missing value into MissingProperty. Numeric attributes are checked for an exact
 * int conversion or narrowed to the smallest type that fits, and URL and URI strings are
 * validated, with failures wrapped in AdfException subtypes that carry the attribute key.
 */
package com.atlassian.adf.util;

import com.atlassian.adf.model.Element;
import com.atlassian.adf.model.ex.AdfException;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

public abstract class ParserSupport {
    /**
     * The cast to T is not checked here, so a wrong type surfaces as ClassCastException where the
     * result is used; a missing key gives null.
     */
    public static <T> T get(Map<String, ?> map, String key) {
        return Cast.unsafeCast(map.get(key));
    }


    public static <T> T getOrThrow(Map<String, ?> map, String key) {
        // Like get, but the value and its key go through Element.nonNull instead of being returned
        // unchecked.
        return Cast.unsafeCast(Element.nonNull(map.get(key), key));
    }


    public static void checkType(Map<String, ?> map, String expectedType) {
        // getTypeOrThrow runs first, so a missing type raises MissingType, while a present but
        // different type raises IllegalArgumentException.
        String type = getTypeOrThrow(map);
        if (!expectedType.equals(type)) {
            throw new IllegalArgumentException("The parser for type '" + expectedType + "' was provided a map with type '" + type + '\'');
        }
    }


    public static String getTypeOrThrow(Map<String, ?> map) {
        Object type = map.get("type");
        // A non-String type, such as a number, and an empty string are both handled the same way
        // as no type at all.
        if (type instanceof String) {
            String s = (String) type;
            if (!s.isEmpty()) {
                return s;
            }
        }

        throw new AdfException.MissingType();
    }


    public static <T> Optional<T> getAttr(Map<String, ?> map, String attr) {
        // A missing attrs map yields empty rather than an error; an attrs value that is not a map
        // fails here with ClassCastException.
        Map<String, ?> attrs = Cast.unsafeCast(map.get("attrs"));
        if (attrs == null) {
            return Optional.empty();
        }
        // T is not checked, and an attribute present with a null value also gives empty.
        T value = Cast.unsafeCast(attrs.get(attr));
        return Optional.ofNullable(value);
    }


    public static <T> Optional<T> getAttr(Map<String, ?> map, String attr, Class<T> requiredClass) {
        // requiredClass.cast throws ClassCastException when the attribute has another type, so a
        // wrong type is an error and not an empty result.
        return getAttr(map, attr).map(requiredClass::cast);
    }


    public static Optional<Integer> getAttrInt(Map<String, ?> map, String attr) {
        // Any Number is accepted, then asInt rejects values that are not exact ints: 2.0 gives 2,
        // but 2.5 throws ValueTypeMismatch.
        return getAttr(map, attr)
                .map(Number.class::cast)
                .map(value -> asInt(value, attr));
    }


    public static Optional<Double> getAttrDouble(Map<String, ?> map, String attr) {
        return getAttr(map, attr)
                .map(Number.class::cast)
                .map(Number::doubleValue);
    }


    public static Optional<Number> getAttrNumber(Map<String, ?> map, String attr) {
        // Whole-valued numbers are narrowed by optimizeNumber, so a stored 3.0 comes back as
        // Integer 3.
        return getAttr(map, attr, Number.class).map(ParserSupport::optimizeNumber);
    }


    public static String getAttrNonEmpty(Map<String, ?> map, String attr) {
        // A missing attribute throws MissingProperty and an empty one EmptyProperty; a non-String
        // value fails with ClassCastException on assignment.
        String s = getAttrOrThrow(map, attr);
        if (s.isEmpty()) {
            throw new AdfException.EmptyProperty(attr);
        }
        return s;
    }


    public static int asInt(Number value, String attrKey) {
        /* Fetch the int value and accept it only if the conversion lost no information. */
        int x = value.intValue();
        // These types always fit in an int, so intValue is exact.
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return x;
        } else if (value instanceof Long) {
            // A long round-trips only when it lies within int range: 5L passes, 3000000000L does
            // not.
            if (x == value.longValue()) {
                return x;
            }
        } else if ((value instanceof Double || value instanceof Float) && x == value.doubleValue()) {
            // Floating values must be whole and in range: 4.0 passes, while 4.5 truncates to 4 and
            // fails the comparison.
            return x;
        }

        // Other Number types, such as BigDecimal or BigInteger, are rejected even when whole.
        throw new AdfException.ValueTypeMismatch(attrKey, "int", value.getClass().getSimpleName());
    }


    public static int getAttrIntOrThrow(Map<String, ?> map, String attr) {
        // The result of getAttrOrThrow is cast to Number at this call, so a non-numeric attribute
        // fails with ClassCastException.
        return asInt(getAttrOrThrow(map, attr), attr);
    }


    public static Number getAttrNumberOrThrow(Map<String, ?> map, String attr) {
        return optimizeNumber(getAttrOrThrow(map, attr, Number.class));
    }


    public static <T> T getAttrOrThrow(Map<String, ?> map, String attr) {
        Optional<T> value = getAttr(map, attr);
        return value.orElseThrow(() -> new AdfException.MissingProperty(attr));
    }


    public static <T> T getAttrOrThrow(Map<String, ?> map, String attr, Class<T> requiredClass) {
        Optional<T> value = getAttr(map, attr, requiredClass);
        return value.orElseThrow(() -> new AdfException.MissingProperty(attr));
    }


    /**
     * Narrows a Double or Long to the smallest of Double, Long and Integer that holds the value
     * exactly; other Number types, such as Float, are returned unchanged.
     */
    private static Number optimizeNumber(Number num) {
        if (num instanceof Double) {
            long longValue = num.longValue();
            // 7.5 stays a Double, while 7.0 becomes 7L and goes on to the Long check.
            if (num.doubleValue() != longValue) {
                return num;
            }
            num = longValue;
        }

        if (num instanceof Long) {
            int intValue = num.intValue();
            // 7L becomes Integer 7, while 5000000000L stays a Long.
            if (num.longValue() == intValue) {
                return intValue;
            }
        }

        return num;
    }


    public static URL parseUrl(String url, String attrKey) {
        Objects.requireNonNull(url, "url");
        try {
            // new URL checks that the string is well formed with a known protocol; it does not
            // contact the host.
            return new URL(url);
        } catch (MalformedURLException e) {
            throw new AdfException.InvalidURL(attrKey, url, e);
        }
    }


    /**
     * Trims the value and checks that it is a valid URI, which is returned in its normal string form.
     */
    public static String cleanUri(String uri, String attrKey) {
        Objects.requireNonNull(uri, "uri");
        try {
            // Only surrounding whitespace is removed; a URI built from a string gives that string
            // back from toString, so any parsable input returns its trimmed text.
            return new URI(uri.trim()).toString();
        } catch (URISyntaxException e) {
            // The error carries the untrimmed input.
            throw new AdfException.InvalidURI(attrKey, uri, e);
        }
    }

    /**
     * Converts through toString, so URL and URI inputs get the same trim and syntax check.
     */
    public static String cleanUri(URL url, String attrKey) {
        return cleanUri(url.toString(), attrKey);
    }

    public static String cleanUri(URI uri, String attrKey) {
        return cleanUri(uri.toString(), attrKey);
    }

    private ParserSupport() { }
}
