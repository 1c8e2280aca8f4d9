/*
 * Copies the seven views of EditActivity's layout into its fields and clears them again. bind
 * looks up each id with findRequiredView, which throws with the quoted field description when the
 * view is absent, then castView converts it to the field's declared type. unbind nulls exactly the
 * same fields, so the activity stops holding references to its views.
 */
package com.synoria.movement_detection.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.synoria.movement_detection.R;

public class EditActivity$$ViewBinder<T extends com.synoria.movement_detection.ui.EditActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Every binding is required, so the layout must contain all seven ids before bind runs, or
    // binding fails on the first missing one.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.disable_delay_header, "field 'mDisableDelayHeader'");
    target.mDisableDelayHeader = finder.castView(view, R.id.disable_delay_header, "field 'mDisableDelayHeader'");
    view = finder.findRequiredView(source, R.id.disable_delay_display, "field 'mDisableDelayTimeDisplay'");
    target.mDisableDelayTimeDisplay = finder.castView(view, R.id.disable_delay_display, "field 'mDisableDelayTimeDisplay'");
    view = finder.findRequiredView(source, R.id.disable_delay, "field 'mDisableDelayTimeField'");
    target.mDisableDelayTimeField = finder.castView(view, R.id.disable_delay, "field 'mDisableDelayTimeField'");
    view = finder.findRequiredView(source, R.id.activity, "field 'mActivity'");
    target.mActivity = finder.castView(view, R.id.activity, "field 'mActivity'");
    view = finder.findRequiredView(source, R.id.confidence, "field 'mConfidence'");
    target.mConfidence = finder.castView(view, R.id.confidence, "field 'mConfidence'");
    view = finder.findRequiredView(source, R.id.motion_state, "field 'mInMovement'");
    target.mInMovement = finder.castView(view, R.id.motion_state, "field 'mInMovement'");
  }

  /**
   * Must null every field that bind assigns; a field added to one method needs adding to the
   * other.
   */
  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mDisableDelayHeader = null;
    target.mDisableDelayTimeDisplay = null;
    target.mDisableDelayTimeField = null;
    target.mActivity = null;
    target.mConfidence = null;
    target.mInMovement = null;
  }
}
