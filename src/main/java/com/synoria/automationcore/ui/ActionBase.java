package com.synoria.automationcore.ui;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.synoria.automationcore.R;

/**
 * Base of the plain screens: each makes the Toolbar of its layout the support action bar.
 */
public abstract class ActionBase extends AppCompatActivity
{
	/**
	 * The title is the plug-in's name.
	 */
	protected void setupToolbar(Activity activity)
	{
		setupToolbar(activity, activity.getString(R.string.plugin_name));
	}

	protected void setupToolbar(Activity activity, String title)
	{
		Toolbar toolbar = activity.findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(title);
	}
}
