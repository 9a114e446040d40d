/*
 * Looks up strings in a ResourceBundle by base name, following values that begin with "$" as
 * references to other keys, and returns "" when a bundle or key is missing.
 */
package unnamed;

import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Logger;

public class ResourceStrings {

    private static Logger LOGGER = Logger.getLogger(ResourceStrings.class.getName());

    public static String getString(String key, String fileName) {
        String str = lookupString(key, fileName);
        if (str == null) {
            str = "";
        }
        return str;
    }

    private static ResourceBundle getBundle(String fileName) {
        try {
            return ResourceBundle.getBundle(fileName);
        } catch (MissingResourceException e) {
            // A missing bundle is logged at CONFIG level, and lookupString then returns null.
            LOGGER.config("ResourceBundle not found : " + fileName);
            return null;
        }
    }

    private static String lookupString(String key, String fileName) {
        ResourceBundle bundle = getBundle(fileName);
        String result = null;
        if (bundle != null) {
            try {
                // A leading "$" is stripped from the key. If bundle "a" = "$b" and "b" = "x",
                // looking up "a" yields "$b", the recursion strips it to "b" and returns "x". If
                // "b" is absent, the "$b" reference itself is returned.
                result = (String) bundle.getObject(key.startsWith("$") ? key.substring(1) : key);
                if (result != null) {
                    if (result.startsWith("$")) {
                        result = lookupString(result, fileName);
                    }
                } else {
                    result = "";
                }
            } catch (MissingResourceException e) {
                if (key.startsWith("$")) {
                    return key;
                }
                // A plain missing key gives null, which getString turns into "".
                result = null;
                LOGGER.config("Key not found (" + fileName + "): " + key);
            }
        }
        return result;
    }

    /**
     * Same lookup in the bundle named "structure".
     */
    public static String getStructureString(String key) {
        return getString(key, "structure");
    }

}
