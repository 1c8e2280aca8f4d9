/*
 * Tries, on create, to hand the user straight to an installed host automation app, first one
 * package and then a second, and shows its own info screen only when neither can be launched. That
 * screen formats the app label into its title and description and offers buttons that open either
 * host's store page. The options menu covers logging, a help email, the apps list and about, and
 * onStart records a screen view on every start.
 */
package com.synoria.automationcore.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.synoria.automationcore.Constants;
import com.synoria.automationcore.SynoriaApplication;
import com.synoria.automationcore.R;
import com.synoria.automationcore.utility.LoggingUtils;
import com.synoria.automationcore.utility.NavigationUtils;

/**
 * Displays information about locale to allow installation of Locale app if not currently installed.
 */
public class InfoActivity extends ActionBase
{
	/**
	 * Store pages for the two host apps, opened by the info screen's buttons.
	 */
	private static final String LOCALE_URL = "https://play.google.com/store/apps/details?id=com.twofortyfouram.locale";
	private static final String TASKER_URL = "https://play.google.com/store/apps/details?id=net.dinglisch.android.taskerm";
	private Menu mMenu;

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		PackageManager manager = getPackageManager();

		try
		{
			// Attempt to open Tasker, if installed.
			Intent taskerIntent = manager.getLaunchIntentForPackage("net.dinglisch.android.taskerm");
			// NEW_TASK starts the host in its own task rather than on this activity's stack.
			taskerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(taskerIntent);
		}
		catch (Exception e)
		{
			try
			{
				// Attempt to open Locale, if installed.
				Intent localeIntent = manager.getLaunchIntentForPackage("com.twofortyfouram.locale");
				localeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(localeIntent);

			}
			catch (Exception e2)
			{
				// Reached only when neither host could be started; this is the only path that
				// inflates a layout, so in the other cases the activity shows no content of its
				// own.
				setContentView(R.layout.info);

				// The app name comes from the application label resource and is formatted into
				// both the title and description strings.
				int stringId = getApplicationInfo().labelRes;
				String appName = getResources().getString(stringId);
				String title = String.format(getResources().getString(R.string.info_title), appName);

				setupToolbar(this, title);

				LoggingUtils.debug("Locale-compatible package is not installed");

				final TextView description = findViewById(R.id.info_description);
				description.setText(String.format(getResources().getString(R.string.info_description), appName));

				final Button localeButton = findViewById(R.id.locale_store_listing);
				final Button taskerButton = findViewById(R.id.tasker_store_listing);
				localeButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public final void onClick(final View view)
					{
						openStore(LOCALE_URL);
					}
				});
				taskerButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public final void onClick(final View view)
					{
						openStore(TASKER_URL);
					}
				});
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.info, menu);
		mMenu = menu;
		// Only the about item is initialised here.
		NavigationUtils.initAboutMenuItem(this, mMenu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean returnValue = true;

		// Handle item selection
		int itemId = item.getItemId();
		if (itemId == R.id.enable_logging)
		{
			NavigationUtils.toggleLogging(this, item);
		}
		else if (itemId == R.id.contact_button)
		{
			sendHelp();
		}
		else if (itemId == R.id.synoria_apps_button)
		{
			NavigationUtils.viewSynoriaApps(this);
		}
		else if (itemId == R.id.about_button)
		{
			NavigationUtils.viewAbout(this);
		}
		else
		{
			returnValue = super.onOptionsItemSelected(item);
		}

		return returnValue;
	}

	private void sendHelp()
	{
		// Get app name
		String appName = "";
		try
		{
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			appName = getPackageManager().getApplicationLabel(info.applicationInfo).toString();
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// Ignore error, better something than nothing.
		}

		String subject = "Help request for " + appName;
		// Unlike the edit screen's help email, this one carries only recipient and subject, with
		// no attachments or body text.
		Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		sendIntent.setType("multipart/mixed");
		sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@vendor.example"});
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

		// Tags the crash-reporting session with this screen before the chooser opens.
		Crashlytics.getInstance().core.setString("Activity", "Info");
		startActivity(Intent.createChooser(sendIntent, "Send Email"));
	}

	private void openStore(final String url)
	{
		//Setup general intent
		try
		{
			// Any launch failure, such as nothing being able to open the URL, is logged rather
			// than thrown.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		}
		catch (Exception e)
		{
			LoggingUtils.error("Error launching Activity", e);
		}
	}

	@Override
	public final void onStart()
	{
		super.onStart();

		// Sends a screen view without custom dimensions on each start, including the starts that
		// only hand off to a host app.
		Tracker tracker = ((SynoriaApplication) getApplication()).getTracker();
		tracker.setScreenName(Constants.SCREEN_NAME_INFO);
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	public final void onStop()
	{
		super.onStop();
	}
}
