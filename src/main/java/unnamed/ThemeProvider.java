/*
 * Returns the one shared default theme instance to every caller.
 */
package unnamed;

public final class ThemeProvider {

	private static final ThemeResources DEFAULT_THEME = new DefaultThemeResources();

	public static ThemeResources getTheme() {
		return DEFAULT_THEME;
	}

}
