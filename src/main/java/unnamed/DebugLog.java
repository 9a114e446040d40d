package unnamed;

/**
 * The app's debug flag: the "debug" property of {@link PropertiesConfig}.
 */
public final class DebugLog {

	public static boolean isEnabled() {
		return PropertiesConfig.getInstance().getBoolean("debug");
	}
}
