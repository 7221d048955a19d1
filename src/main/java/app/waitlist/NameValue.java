/*
 * Implements the Apache HttpClient NameValuePair interface with a serializable name and value, and
 * adds static helpers that find or change a value by case-insensitive name in an array of pairs.
 * The value setter is private, so after construction a value changes only through setValueByName.
 */
package app.waitlist;

import java.io.Serializable;

import org.apache.http.NameValuePair;

public class NameValue implements NameValuePair, Serializable
{
    private String name  = "";
    private String value = "";

    public NameValue() {}

    public NameValue(final String name, final String value)
    {
        this();
        this.name = name;
        this.value = value;
    }

    /**
     * Scans the array in order and returns the first match, or null when nothing matches; a pair
     * with a null name throws.
     */
    public static String findValue(NameValue[] pairs, final String key) {
        for (NameValue pair : pairs) {
            if (pair.getName().equalsIgnoreCase(key)) {
                return pair.getValue();
            }
        }
        return null;
    }

    private void setValue(final String value)
    {
        this.value = value;
    }

    /**
     * Updates only the first pair whose name matches and reports whether one was found; later
     * pairs with the same name keep their values.
     */
    public static boolean setValueByName(NameValue[] pairs, final String key, String value)
    {
        for (NameValue pair : pairs) {
            if (pair.getName().equalsIgnoreCase(key)) {
                pair.setValue(value);
                return true;
            }
        }
        return false;
    }

    public String getName()
    {
        return name;
    }

    public String getValue()
    {
        return value;
    }

    @Override
    public String toString()
    {
        return name + "=" + value;
    }
}
