/*
 * Holds a drawable resource id for each windmill part; subclasses fill them in.
 */
package unnamed;

public abstract class ThemeResources {

	public int bigPropeller;
	public int rod;
	public int smallPropeller;
	public int gradientPropeller;
	public int button;

}
