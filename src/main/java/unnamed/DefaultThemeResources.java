/*
 * Default theme that assigns a drawable resource id to each of the five windmill parts.
 */
package unnamed;

public final class DefaultThemeResources extends ThemeResources {

	public DefaultThemeResources() {
		bigPropeller = R.drawable.ic_big_propeller_1;
		rod = R.drawable.ic_rod_1;
		smallPropeller = R.drawable.ic_propeller_1;
		gradientPropeller = R.drawable.ic_gradient_1;
		button = R.drawable.ic_button_1;
	}

}
