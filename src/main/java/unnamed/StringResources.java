package unnamed;

/**
 * The app's texts, looked up by key in the "structure" resource bundle that ships with the app.
 */
public final class StringResources {

    public static String getString(String key) {
        return ResourceStrings.getStructureString(key);
    }
}
