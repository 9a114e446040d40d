/*
 * Builds the settings screen and offers static accessors that read the same preference keys, with
 * the same defaults, for other code such as PropellerView. buildPreferences adds sharing actions,
 * vibration, colour, flash, toggle and gradient options, then a blow category only when a
 * microphone exists, then misc entries and a reset button. Switching on the gradient disables the
 * small-propeller, big-propeller and button colour options. Blowing is enabled only after record
 * permission is granted. The toggle and flash switches are unchecked while camera permission is
 * missing.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.preference.TwoStatePreference;
import android.widget.TextView;

import com.dorlavia.android.util.camera.flash.FlashMode;

public class SettingsFragment extends PreferenceFragmentBase {

	/**
	 * Can be null after addTogglePreference, so each later use checks for null first.
	 */
	private TwoStatePreference togglePreference;

	@Override
	public boolean supportsBlow() {
		return true;
	}

	private ColorPreference backgroundColorPreference;

	/**
	 * Each default colour is a primary colour passed through ColorHelper.adjust with 0.35, the
	 * same factor given to its ColorPreference.
	 */
	public static final int DEFAULT_ROD_COLOR = ColorHelper.adjust(0xFFFFFF00, 0.35f);

	public static final int DEFAULT_SMALL_PROPELLER_COLOR = ColorHelper.adjust(0xFF0000FF, 0.35f);

	public static final int DEFAULT_BIG_PROPELLER_COLOR = ColorHelper.adjust(0xFFFF0000, 0.35f);

	public static final int DEFAULT_BUTTON_COLOR = ColorHelper.adjust(0xFF00FF00, 0.35f);

	public static final FlashMode DEFAULT_FLASH_MODE = FlashMode.FLASH;

	private TwoStatePreference flashPreference;

	public static void setSound(SharedPreferences preferences, int sound) {
		// Stores the sound encoded against SoundEffects.IDS; getSound decodes with the same table,
		// so both must use it. commit writes synchronously.
		preferences.edit().putInt("sound", SoundMapper.encode(SoundEffects.IDS, sound)).commit();
	}

	public static void setBlowActivated(SharedPreferences preferences, boolean activated) {
		preferences.edit().putBoolean("blow.activate", activated).commit();
	}

	public static boolean isBlowActivated(SharedPreferences preferences, Context context) {
		// Blowing counts as active only when the switch, which defaults to on, is set and the
		// device has a microphone.
		return preferences.getBoolean("blow.activate", true) && AudioRecorder.hasMicrophone(context);
	}

	public static boolean isVibrationEnabled(SharedPreferences preferences) {
		return preferences.getBoolean("vibrator", true);
	}

	public static int getBackgroundColor(SharedPreferences preferences) {
		return preferences.getInt("background.color", 0xFFFFFFFF);
	}

	public static int getRodColor(SharedPreferences preferences) {
		return preferences.getInt("rod.color", DEFAULT_ROD_COLOR);
	}

	public static int getButtonColor(SharedPreferences preferences) {
		return preferences.getInt("button.color", DEFAULT_BUTTON_COLOR);
	}

	public static int getSmallPropellerColor(SharedPreferences preferences) {
		return preferences.getInt("small.propeller.color", DEFAULT_SMALL_PROPELLER_COLOR);
	}

	public static int getBigPropellerColor(SharedPreferences preferences) {
		return preferences.getInt("big.propeller.color", DEFAULT_BIG_PROPELLER_COLOR);
	}

	public static boolean isGradientPropeller(SharedPreferences preferences) {
		return preferences.getBoolean("gradient.propeller", true);
	}

	public static boolean isFlashOn(SharedPreferences preferences) {
		// True only for the FLASH mode; because FLASH is also the default, an unset preference
		// counts as on.
		return PreferenceBinder.getFlashMode(preferences, DEFAULT_FLASH_MODE) == DEFAULT_FLASH_MODE;
	}

	public static boolean isSoundActive(SharedPreferences preferences) {
		return PreferenceBinder.isSoundActive(preferences, true);
	}

	public static int getBlowThreshold(SharedPreferences preferences) {
		// The slider stores negative values from -25 to -5, so this returns them as positive: the
		// default -13 gives 13 and -25 gives 25.
		return preferences.getInt("blow.threshold", -13) * -1;
	}

	public static int getSound(SharedPreferences preferences) {
		int sound = preferences.getInt("sound", 0);
		return SoundMapper.decode(SoundEffects.IDS, sound);
	}

	@Override
	public void buildPreferences() {
		setPreferenceScreen(getPreferenceManager().createPreferenceScreen(this));

		Preference shareButton = addActionPreference("share", LibraryResources.IconIds.ic_action_share);
		shareButton.setOnPreferenceClickListener(new ShareClickListener(this));
		// Negative orders sort these two actions before preferences with non-negative orders.
		shareButton.setOrder(-4);

		Preference followUsButton = addActionPreference("follow.us", LibraryResources.IconIds.ic_action_facebook);
		followUsButton.setOnPreferenceClickListener(new FollowUsClickListener(this));
		followUsButton.setOrder(-3);

		getPreferenceScreen().addPreference(PreferenceFactory.createSwitch(this, "vibrator", true));

		backgroundColorPreference = new ColorPreference(this, "background.color");
		ColorPreference smallPropellerColorPreference = new ColorPreference(this, "small.propeller.color",
				DEFAULT_SMALL_PROPELLER_COLOR, 0.35f);
		ColorPreference bigPropellerColorPreference = new ColorPreference(this, "big.propeller.color",
				DEFAULT_BIG_PROPELLER_COLOR, 0.35f);
		ColorPreference buttonColorPreference = new ColorPreference(this, "button.color", DEFAULT_BUTTON_COLOR, 0.35f);
		// Only these three follow the gradient switch; the background and rod colours stay enabled
		// in either mode.
		final ColorPreference[] colorPreferences = new ColorPreference[] { smallPropellerColorPreference,
				bigPropellerColorPreference, buttonColorPreference };

		flashPreference = PreferenceBinder.addFlashPreference(this, preferences, getPreferenceScreen(),
				DEFAULT_FLASH_MODE);
		togglePreference = PreferenceBinder.addTogglePreference(this, getPreferenceScreen());

		TwoStatePreference gradientPropellerPreference = PreferenceFactory.createSwitch(this, "gradient.propeller",
				true);
		gradientPropellerPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Enabled unless the new value is Boolean true: turning the gradient on disables
				// the colours, turning it off enables them.
				boolean enable = !(newValue instanceof Boolean) || !(Boolean) newValue;
				for (ColorPreference colorPreference : colorPreferences) {
					colorPreference.setEnabled(enable);
				}
				return true;
			}

		});
		getPreferenceScreen().addPreference(gradientPropellerPreference);

		// Sets the initial state, because the listener fires only on a change.
		for (int i = 0; i < colorPreferences.length; i++) {
			colorPreferences[i].setEnabled(!gradientPropellerPreference.isChecked());
		}

		PreferenceCategory colorCategory = getColorCategory();
		// Kept to add the reset button at the top level after the categories.
		PreferenceScreen parent = getPreferenceScreen();
		colorCategory.addPreference(backgroundColorPreference);
		colorCategory.addPreference(smallPropellerColorPreference);
		colorCategory.addPreference(bigPropellerColorPreference);
		colorCategory.addPreference(buttonColorPreference);
		colorCategory.addPreference(new ColorPreference(this, "rod.color", DEFAULT_ROD_COLOR, 0.35f));
		colorCategory.setTitle(StringResources.getString("colors"));

		if (AudioRecorder.hasMicrophone(this)) {
			final TwoStatePreference blowPreference = PreferenceFactory.createSwitch(this, "blow.activate", true);
			// Range -25 to -5 with default -13; the min end is labelled easy and the max end hard.
			final ThresholdPreference thresholdPreference = new ThresholdPreference(this, "blow.threshold", -25, -5,
					-13) {

				@Override
				protected void initMinLabel(TextView textView) {
					textView.setText(StringResources.getString("easy"));
				}

				@Override
				protected void initMaxLabel(TextView textView) {
					textView.setText(StringResources.getString("hard"));
				}

				@Override
				protected void initValueLabel(TextView textView) {
					// The numeric value label and the summary appear only when the debug property
					// is true.
					if (PropertiesConfig.getInstance().getBoolean("debug")) {
						super.initValueLabel(textView);
					}
				}

				@Override
				public void setSummary(CharSequence summary) {
					if (PropertiesConfig.getInstance().getBoolean("debug")) {
						super.setSummary(summary);
					}
				}

			};

			blowPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				@Override
				public boolean onPreferenceChange(Preference preference, final Object newValue) {
					// A switch preference passes its new state as a Boolean.
					Boolean isOn = (Boolean) newValue;
					if (isOn && !PermissionHelper.hasRecordPermission(SettingsFragment.this)) {
						// Turns blowing on only once the permission has been granted.
						PermissionHelper.requestRecordPermission(SettingsFragment.this, new ResultCallback() {

							@Override
							public void onResult(String permission, boolean granted) {
								if (granted) {
									blowPreference.setChecked(true);
									// newValue is true in this branch, so the slider becomes
									// enabled together with the switch.
									thresholdPreference.setEnabled((Boolean) newValue);
								}
							}
						});
						// Rejects the change for now; the permission callback checks the switch
						// later, and because setChecked does not call this listener it also
						// enables the slider itself.
						return false;
					}
					thresholdPreference.setEnabled(isOn);
					return true;
				}
			});

			thresholdPreference.setTitle(StringResources.getString("blow.threshold"));
			PreferenceCategory blowCategory = addCategory(StringResources.getString("blow.title"));
			blowCategory.addPreference(blowPreference);
			blowCategory.addPreference(thresholdPreference);
			// Sets the slider's initial state, as the listener runs only on later changes.
			thresholdPreference.setEnabled(blowPreference.isChecked());
		}
		PreferenceCategory miscCategory = getMiscCategory();

		miscCategory.addPreference(new SoundTestPreference(this, preferences));
		miscCategory.addPreference(new VolumePreference(this));

		Preference resetButton = PreferenceFactory.createButton(this);
		resetButton.setTitle(StringResources.getString("preference.reset.title"));
		resetButton.setOnPreferenceClickListener(new ResetClickListener(this));
		parent.addPreference(resetButton);

		if (togglePreference != null) {
			togglePreference.setOnPreferenceChangeListener(
					new ToggleChangeListener(this, togglePreference, flashPreference));
			togglePreference.isChecked();
		}
		// Without camera permission the toggle is shown unchecked whatever value was stored.
		if (!PermissionHelper.hasCameraPermission(this) && togglePreference != null) {
			togglePreference.setChecked(false);
		}
		if (flashPreference != null) {
			flashPreference.setOnPreferenceChangeListener(new CameraSwitchListener(this, flashPreference));
			flashPreference.isChecked();
		}
		// Flash also needs camera permission, so it is unchecked the same way.
		if (!PermissionHelper.hasCameraPermission(this) && flashPreference != null) {
			flashPreference.setChecked(false);
		}
	}
}
