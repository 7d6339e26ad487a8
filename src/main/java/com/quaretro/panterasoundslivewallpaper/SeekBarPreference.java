/*
 * Binds a seek bar in its own layout to an int setting. The constructor reads the maximum from the
 * XML attributes, and onSetInitialValue loads or seeds currentValue. onBindView puts that value on
 * the bar and its label. Each move of the bar goes through the change listener before it is stored
 * and shown.
 */
package com.quaretro.panterasoundslivewallpaper;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

/**
 * A preference that shows a SeekBar from 0 to android:max and saves its value as an int.
 */
public class SeekBarPreference extends Preference implements OnSeekBarChangeListener {
	private int maxValue;
	private int currentValue;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Without android:max in the XML, the maximum is 100.
		maxValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", 100);
		setLayoutResource(R.layout.seek_bar_preference);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getInt(index, 0);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		// On restore, the fallback is currentValue's initial 0 when nothing has been persisted
		// yet.
		currentValue = restoreValue ? getPersistedInt(currentValue) : (Integer) defaultValue;
		// Writing the value back at once puts the default into the preferences, so readers of the
		// setting see it before the bar is ever touched.
		persistInt(currentValue);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		SeekBar seekBar = view.findViewById(R.id.seekBarPrefSeekBar);
		seekBar.setMax(maxValue);
		seekBar.setProgress(currentValue);
		seekBar.setOnSeekBarChangeListener(this);
		((TextView) view.findViewById(R.id.seekBarPrefValue)).setText(String.valueOf(currentValue));
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// If the change listener refuses the value, the bar is put back to currentValue and
		// nothing is stored.
		if (!callChangeListener(progress)) {
			seekBar.setProgress(currentValue);
			return;
		}
		currentValue = progress;
		// The label is reached through the bar's parent, so it must sit in the same view group as
		// the bar.
		persistInt(progress);
		((TextView) ((View) seekBar.getParent()).findViewById(R.id.seekBarPrefValue)).setText(String.valueOf(progress));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
