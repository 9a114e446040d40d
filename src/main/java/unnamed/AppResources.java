/*
 * Icon ids for the preferences and apps actions, copied from the generated R class.
 */
package unnamed;

public final class AppResources {

    public static final class IconIds {
        public static final int ic_action_pref = R.drawable.ic_action_pref;
        public static final int ic_action_apps = R.drawable.ic_action_apps;
    }
}
