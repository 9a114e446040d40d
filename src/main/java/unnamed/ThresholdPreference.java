/*
 * Shows an integer setting as a slider dialog and saves it as an int preference. The slider's
 * progress runs from 0 to maxValue - minValue and is shifted by minValue, so each slider move sets
 * value to progress + minValue and updates the summary and the value label. OK persists the
 * current value; any other close reloads the persisted one and discards the drag. Subclasses only
 * fill in the two end labels.
 */
package unnamed;

import android.content.Context;
import android.preference.DialogPreference;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A slider from minValue to maxValue in a dialog, with a label at each end and a value label
 * above; OK stores the value as an int under the key.
 */
public abstract class ThresholdPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {
    /**
     * Current value shown in the summary; slider moves change it, but storage is only written by
     * saveValue or onSetInitialValue.
     */
    protected int value;
    protected int minValue;
    protected int maxValue;
    /**
     * Created in onCreateDialogView; onValueChanged needs it to exist, which holds for slider
     * callbacks because they come from that same view.
     */
    private TextView valueLabel;

    /**
     * Leaves minValue, maxValue and value at 0, so a subclass using this constructor must set them
     * before the dialog is built, or the slider has a range of zero.
     */
    public ThresholdPreference(Context context, String key) {
        super(context, null);
        setKey(key);
    }

    public ThresholdPreference(Context context, String key, int minValue, int maxValue, int defaultValue) {
        this(context, key);
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.value = defaultValue;
        // Registers the default so that onSetInitialValue receives it when nothing has been
        // persisted yet.
        setDefaultValue(defaultValue);
    }

    public void setValue(int value) {
        this.value = value;
        setSummary(String.valueOf(value));
    }

    protected void saveValue() {
        persistInt(value);
    }

    protected void onValueChanged() {
        initValueLabel(valueLabel);
    }

    protected abstract void initMinLabel(TextView textView);

    protected abstract void initMaxLabel(TextView textView);

    protected void initValueLabel(TextView textView) {
        textView.setText(String.valueOf(value));
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // Restoring reads the stored int and falls back to the current value; otherwise the
        // default is cast to Integer. Persisting straight afterwards writes the default on first
        // use, so later reads find it.
        setValue(restorePersistedValue ? getPersistedInt(value) : (Integer) defaultValue);
        persistInt(value);
    }

    @Override
    protected View onCreateDialogView() {
        Context context = getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        valueLabel = new TextView(context);
        initValueLabel(valueLabel);
        layout.addView(valueLabel);

        SeekBar seekBar = new SeekBar(context);
        // Progress is offset by minValue: with min 10, max 90 and value 30, the bar has max 80 and
        // starts at 20.
        seekBar.setMax(maxValue - minValue);
        seekBar.setProgress(value - minValue);
        seekBar.setOnSeekBarChangeListener(this);
        layout.addView(seekBar);

        LinearLayout labels = new LinearLayout(context);
        TextView minLabel = new TextView(context);
        initMinLabel(minLabel);
        // Zero width with weight 1 gives the min label all spare width, which pushes the max label
        // to the right end.
        labels.addView(minLabel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        TextView maxLabel = new TextView(context);
        initMaxLabel(maxLabel);
        labels.addView(maxLabel);
        layout.addView(labels);
        return layout;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            saveValue();
        } else {
            // Cancel reverts value and summary to the stored int, because dragging has already
            // changed them.
            setValue(getPersistedInt(value));
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress 20 with minValue 10 gives value 30; fromUser is ignored.
        setValue(progress + minValue);
        onValueChanged();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
