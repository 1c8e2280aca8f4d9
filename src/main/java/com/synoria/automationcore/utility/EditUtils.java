/*
 * Helpers shared by the plugin's edit screens: ButterKnife actions that hide or show groups of
 * views, a spinner-to-value lookup, and the disable-delay control. The delay control ties a
 * SeekBar to a label. The SeekBar's progress is an index into Constants.DISABLE_DELAY_VALUES, and
 * setDisableDelayTimeDisplay turns that index into seconds and then into formatted text.
 * initDisableDelay sets up a fresh screen at index 0, setDelayForEdit moves both bar and label to
 * a saved delay, and addDelayToBlurb appends the same delay to a summary string.
 */
package com.synoria.automationcore.utility;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.synoria.automationcore.Constants;
import com.synoria.automationcore.R;
import com.synoria.movement_detection.utility.MovementUtils;

import java.util.Arrays;

public class EditUtils {

    public static final ButterKnife.Action<View> HIDE = new ButterKnife.Action<View>() {
        @Override
        public void apply(View view, int index) {
            view.setVisibility(View.GONE);
        }
    };

    public static final ButterKnife.Action<View> SHOW = new ButterKnife.Action<View>() {
        @Override
        public void apply(View view, int index) {
            view.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Maps the spinner's selected position to the entry at the same index of the int-array
     * resource, so the array needs an entry for every spinner row. With nothing selected the
     * position is -1 and the array index fails.
     */
    public static int getSelectedValue(Context context, Spinner spinner, int array) {
        int position = spinner.getSelectedItemPosition();
        return context.getResources().getIntArray(array)[position];
    }

    public static void tintHelpIcons(Context context) {

        // Wraps the help drawable with DrawableCompat so the tint is set through the support
        // library on every API level.
        Drawable normalDrawable = context.getResources().getDrawable(R.drawable.ic_action_help);
        Drawable wrapDrawable = DrawableCompat.wrap(normalDrawable);
        DrawableCompat.setTint(wrapDrawable, context.getResources().getColor(R.color.secondary_text));

    }

    public static void initDisableDelay(final Context context, final View header, final TextView label, final SeekBar delay) {
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The help topic is the clicked header's tag as a string, so each header needs a
                // non-null tag.
                HelpUtils.showHelp(context, v.getTag().toString());
            }
        });
        // Starts the label at the first table entry; setDelayForEdit later moves both bar and
        // label to a saved value.
        setDisableDelayTimeDisplay(context, label, 0);
        delay.setOnSeekBarChangeListener(getSeekBarChangeListener(context, label));
    }

    @NonNull
    public static SeekBar.OnSeekBarChangeListener getSeekBarChangeListener(final Context context, final TextView label) {
        return new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags update the label, and programmatic setProgress calls skip it.
                // This is why setDelayForEdit sets the label itself.
                if (fromUser) {
                    EditUtils.setDisableDelayTimeDisplay(context, label, progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        };
    }

    public static void setDisableDelayTimeDisplay(Context context, TextView label, int delayIndex) {
        // delayIndex must lie within the table, and the values stored there are seconds.
        long delayInSeconds = Constants.DISABLE_DELAY_VALUES[delayIndex];
        String timeDisplay = MovementUtils.getFormattedDelayTime(context, delayInSeconds, false);
        label.setText(timeDisplay);
    }

    public static void setDelayForEdit(Context context, long delayLength, SeekBar delay, TextView label) {
        // binarySearch needs the table sorted in ascending order, with delayLength present in it.
        // For example, with a table {0, 30, 60} a saved 60 gives index 2, which becomes both the
        // SeekBar progress and the label's value.
        int delayIndex = Arrays.binarySearch(Constants.DISABLE_DELAY_VALUES, delayLength);
        delay.setProgress(delayIndex);
        EditUtils.setDisableDelayTimeDisplay(context, label, delayIndex);
    }

    public static void addDelayToBlurb(Context context, long delay, StringBuilder blurb) {
        // A zero or negative delay leaves the blurb untouched. Otherwise a space is appended, then
        // the blurb string with the formatted time filled into its placeholder.
        if (delay > 0) {
            String formattedTimeString = MovementUtils.getFormattedDelayTime(context, delay, true);
            blurb.append(" ").append(String.format(context.getResources().getString(R.string.blurb), formattedTimeString));
        }
    }
}
