/*
 * Shows a screen saying the trial can no longer be used, with one button that opens an email
 * chooser pre-filled with a help subject and header and another that opens the paid app's URL from
 * a string resource. onCreate inflates the layout, sets up the toolbar through the base class and
 * records a screen view before wiring each button to its private handler. Pressing back records
 * RESULT_OK as the activity result.
 */
package com.synoria.automationcore.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ShareCompat;
import android.view.View;
import android.widget.Button;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.synoria.automationcore.Constants;
import com.synoria.automationcore.SynoriaApplication;
import com.synoria.automationcore.R;
import com.synoria.automationcore.utility.HelpUtils;
import com.synoria.automationcore.utility.LoggingUtils;
import com.synoria.automationcore.utility.PluginUtils;

/**
 * Displayed when a free trial has been disabled
 */
public class DeadTrialActivity extends ActionBase
{
	@Override
	protected final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dead_trial);
		setupToolbar(this);
		trackView();

		Button contact = findViewById(R.id.contact_button);
		contact.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				contactMe();
			}
		});

		Button viewPaidApp = findViewById(R.id.view_paid_app_button);
		viewPaidApp.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				viewPaidApp();
			}
		});
	}

	private void contactMe()
	{
		// Get app name
		String appName = "";
		try
		{
			// Looks up this package's own label so the subject names the app; if the lookup fails,
			// the name stays empty and the email still opens.
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			appName = getPackageManager().getApplicationLabel(info.applicationInfo).toString();
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// Ignore error, better something than nothing.
		}

		String subject = "Discontinued Trial Help for: " + appName;

		// Tags the crash-reporting session with this screen before control passes to the email
		// app.
		Crashlytics.getInstance().core.setString("Activity", "DeadTrial");
		ShareCompat.IntentBuilder share = ShareCompat.IntentBuilder.from(this);
		// The message/rfc822 type steers the chooser toward email apps.
		share.setType("message/rfc822");
		share.addEmailTo("support@vendor.example");
		share.setSubject(subject);
		share.setHtmlText(HelpUtils.getEmailHeader(this) + "<p><b>Have you previously unlocked this trial?</b></p>");
		share.setChooserTitle("Send Email");
		share.startChooser();
	}

	private void trackView()
	{
		Tracker tracker = ((SynoriaApplication) getApplication()).getTracker();
		tracker.setScreenName(Constants.SCREEN_NAME_DEAD_TRIAL);
		String callingApp = PluginUtils.getHostApp(this);

		// Dimension 2 is always "purchase", while dimension 1 gets the host app only when the
		// lookup returned something other than "unknown", compared case-insensitively.
		HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
				.setCustomDimension(2, "purchase");

		if (!callingApp.equalsIgnoreCase("unknown"))
		{
			builder.setCustomDimension(1, callingApp);
		}
		tracker.send(builder.build());

	}

	private void viewPaidApp()
	{
		//Setup general intent
		try
		{
			String url = getString(R.string.paid_app_url);
			// Any launch failure, such as no app being able to open the URL, is logged instead of
			// crashing this screen.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		}
		catch (Exception e)
		{
			LoggingUtils.error("Error launching Activity", e);
		}
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		setResult(Activity.RESULT_OK);
	}
}
