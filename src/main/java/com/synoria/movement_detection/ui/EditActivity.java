/*
 * Provides the settings screen for a movement condition: an activity type, a minimum confidence,
 * whether the user must or must not be in that movement, and a disable delay. onCreate inflates
 * the child layout into the base class placeholder, binds the views, sets a default confidence and
 * offers the Play services error dialog when the service is missing, disabled or outdated. When an
 * earlier bundle is supplied, onPostCreateWithPreviousResult maps its stored values back to
 * spinner positions through resource arrays, and getResultBundle reads the same arrays to turn
 * positions back into values. getResultBlurb builds the short summary text from a bundle.
 */
package com.synoria.movement_detection.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.synoria.automationcore.Constants;
import com.synoria.automationcore.bundle.AutomationBundle;
import com.synoria.automationcore.ui.EditActivityBase;
import com.synoria.automationcore.utility.EditUtils;
import com.synoria.automationcore.utility.HelpUtils;
import com.synoria.movement_detection.BundleValues;
import com.synoria.movement_detection.MovementApplication;
import com.synoria.movement_detection.R;
import com.synoria.movement_detection.data.DatabaseHandler;
import com.synoria.movement_detection.utility.MovementUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class EditActivity extends EditActivityBase {
    /**
     * Null for a new condition; set from the previous bundle when editing and passed into the
     * generated bundle.
     */
    private UUID mProfileId;
    @Bind(R.id.activity) Spinner mActivity;
    @Bind(R.id.confidence) Spinner mConfidence;
    @Bind(R.id.motion_state) CheckBox mInMovement;
    @Bind(R.id.disable_delay_header) TextView mDisableDelayHeader;
    @Bind(R.id.disable_delay_display) TextView mDisableDelayTimeDisplay;
    @Bind(R.id.disable_delay) SeekBar mDisableDelayTimeField;
    @Bind(R.id.toolbar) Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final ScrollView placeholder = getPlaceholderView();
        if(null != placeholder) {
            // Inflation has to come before ButterKnife.bind below, because every binding there is
            // required and fails when its view is absent.
            getLayoutInflater().inflate(R.layout.edit_child, placeholder, true);
        }

        ButterKnife.bind(this);


        EditUtils.initDisableDelay(this, mDisableDelayHeader, mDisableDelayTimeDisplay, mDisableDelayTimeField);
        EditUtils.tintHelpIcons(this);

        // Position 2 of the confidence spinner is the default for a new condition; an edit
        // overwrites it only when the stored value matches an array entry.
        mConfidence.setSelection(2);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //If google play services not available, prompt user to install it
        int playServicesResult = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // Only these three codes open the dialog, with request code 1; success and any other code
        // show nothing.
        if (playServicesResult == ConnectionResult.SERVICE_MISSING
                || playServicesResult == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                || playServicesResult == ConnectionResult.SERVICE_DISABLED) {
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(playServicesResult,
                    this, 1);
            dialog.show();
        }
    }

    @Override
    protected List<File> getExtraEmailAttachments() {
        List<File> files = new ArrayList<>();

        //Get database dump
        files.add(HelpUtils.ExportCursorToCSV(DatabaseHandler.getInstance(MovementApplication.getAppContext()).getDataDump(), "movement_database"));

        return files;
    }

    @Override
    public boolean isBundleValid(@NonNull Bundle bundle) {
        return BundleValues.isBundleValid(bundle);
    }

    @Override
    public void onPostCreateWithPreviousResult(@NonNull Bundle bundle, @NonNull String previousBlurb) {
        if(isBundleValid(bundle)) {
            mIsEdit = true;
            mProfileId = AutomationBundle.getBundleId(bundle);

            final int activityType = BundleValues.getActivityType(bundle);
            // Stored values are turned into spinner positions by a linear search, for example a
            // stored type equal to the third array entry selects position 2; if nothing matches,
            // the spinner keeps its current selection.
            final int[] activities = getResources().getIntArray(R.array.activity_type_values);
            for(int i = 0; i < activities.length; i++) {
                final int activity = activities[i];
                if(activity == activityType) {
                    mActivity.setSelection(i);

                    break;
                }
            }

            final int confidenceValue = BundleValues.getConfidence(bundle);
            // Matching follows the same rule as the activity type, so an unmatched stored
            // confidence leaves the default position 2 set in onCreate.
            final int[] confidences = getResources().getIntArray(R.array.min_confidence_values);
            for(int i = 0; i < confidences.length; i++) {
                final int confidence = confidences[i];
                if(confidenceValue == confidence) {
                    mConfidence.setSelection(i);

                    break;
                }
            }

            final boolean inMovement = BundleValues.getInMovementState(bundle);
            mInMovement.setChecked(inMovement);

            final long delayLength = BundleValues.getDisableDelay(bundle);
            EditUtils.setDelayForEdit(this, delayLength, mDisableDelayTimeField, mDisableDelayTimeDisplay);
        }
    }

    @Override
    @Nullable
    public Bundle getResultBundle() {
        final int activity = EditUtils.getSelectedValue(this, mActivity, R.array.activity_type_values);
        final int confidence = EditUtils.getSelectedValue(this, mConfidence, R.array.min_confidence_values);
        final boolean inMovement = mInMovement.isChecked();
        // The seek bar's progress is used directly as an index into DISABLE_DELAY_VALUES, so its
        // maximum must stay within that array's bounds.
        final long delay = Constants.DISABLE_DELAY_VALUES[mDisableDelayTimeField.getProgress()];

        // mProfileId is passed through unchanged, so an edited condition keeps its id while a new
        // one passes null.
        final Bundle resultBundle = BundleValues.generateBundle(getApplicationContext(), activity, inMovement, confidence, delay, mProfileId);

        addTaskerVars(this, resultBundle);

        return resultBundle;
    }

    @Override
    @NonNull
    public String getResultBlurb(@NonNull Bundle bundle) {
        String result;
        if(isBundleValid(bundle)) {
            final StringBuilder blurb = new StringBuilder();

            final int activityType = BundleValues.getActivityType(bundle);
            final boolean inMovement = BundleValues.getInMovementState(bundle);

            // The prefix is added when the stored in-movement flag is false, producing "Not "
            // followed by the activity name.
            if(!inMovement) {
                blurb.append("Not ");
            }

            blurb.append(MovementUtils.getName(this, activityType));

            long delay = BundleValues.getDisableDelay(bundle);
            EditUtils.addDelayToBlurb(this, delay, blurb);

            // The save is tracked with the finished blurb each time a valid bundle is summarised.
            trackSave(this, blurb.toString());

            result = blurb.toString();
        } else {
            // An invalid bundle yields an empty string rather than null, keeping the NonNull
            // return contract.
            result = "";
        }

        return result;
    }
}
