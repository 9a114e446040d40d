/*
 * Two drawable ids, ic_action_share and ic_action_facebook, copied from R.
 */
package unnamed;

public final class LibraryResources {

	public static final class IconIds {

		public static final int ic_action_share = R.drawable.ic_action_share;

		public static final int ic_action_facebook = R.drawable.ic_action_facebook;
	}
}
