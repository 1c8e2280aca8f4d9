/*
 * Base class for a plug-in edit screen: subclasses fill the placeholder scroll view and may supply
 * extra help-email attachments, while this class handles trial lockout, the toolbar, the options
 * menu, analytics and cache cleanup. onCreate checks the stored license key and may start
 * DeadTrialActivity with request code 700, and onActivityResult closes this screen when that
 * returns RESULT_CANCELED. onStart records a screen view and onDestroy empties the external cache
 * directory. Static track helpers send edit events that subclasses call on save or cancel.
 */
package com.synoria.automationcore.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ShareCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ScrollView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.synoria.automationcore.Constants;
import com.synoria.automationcore.SynoriaApplication;
import com.synoria.automationcore.R;
import com.synoria.automationcore.utility.HelpUtils;
import com.synoria.automationcore.utility.LoggingUtils;
import com.synoria.automationcore.utility.NavigationUtils;
import com.synoria.automationcore.utility.PluginUtils;
import com.synoria.automationcore.utility.TaskerPlugin;
import com.twofortyfouram.locale.sdk.client.ui.activity.AbstractAppCompatPluginActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

/**
 * This is the "Edit" activity for a Locale Plug-in.
 */
public abstract class EditActivityBase extends AbstractAppCompatPluginActivity
{
	protected boolean mIsEdit = false;
	private Menu mMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The default "no_license" marks that no key is stored. Lockout applies only to the trial
		// flavor with a stored key that differs from the second device ID; for example, flavor
		// "trial" with no key passes, while "trial" with another device's key is blocked.
		String licenseKey = SynoriaApplication.getLicensePreferences().getString("key", "no_license");
		if (SynoriaApplication.getFlavor().equalsIgnoreCase("trial") &&
				!licenseKey.equals(SynoriaApplication.getDeviceId_2())
				&& !licenseKey.equals("no_license"))
		{
			Intent trialKillIntent = new Intent(SynoriaApplication.getAppContext(), DeadTrialActivity.class);
			trialKillIntent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			// Layout setup below still runs; whether this screen closes depends on the result
			// delivered to onActivityResult for request code 700.
			startActivityForResult(trialKillIntent, 700);
		}

		setContentView(R.layout.edit);
		Toolbar toolbar = findViewById(R.id.toolbar);
		if (toolbar != null)
		{
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			getSupportActionBar().setTitle(getString(R.string.plugin_name));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 700 with RESULT_CANCELED ends the editor; any other result leaves it open.
		if (requestCode == 700 && resultCode == Activity.RESULT_CANCELED)
		{
			finish();
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		trackPageView();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// Clear the external cache dir on exit.
		File outputDir = SynoriaApplication.getAppContext().getExternalCacheDir();
		if (outputDir != null)
		{
			File[] tempFiles = outputDir.listFiles();
			if (tempFiles != null)
			{
				if (tempFiles.length != 0)
				{
					for (File file : outputDir.listFiles())
					{
						file.delete();
					}
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.edit, menu);
		mMenu = menu;

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// The checkbox shows the saved logging preference, or the forced-logging check when the
		// preference is off, the same decision sendHelp uses for attaching logs.
		boolean isLoggingEnabled = sharedPref.getBoolean(Constants.LOGGING_ENABLED, false);

		// Logging may also be forced
		if (!isLoggingEnabled)
		{
			isLoggingEnabled = SynoriaApplication.forceLogging(this);
		}

		MenuItem enableLogging = mMenu.findItem(R.id.enable_logging);
		enableLogging.setChecked(isLoggingEnabled);
		NavigationUtils.initAboutMenuItem(this, mMenu);
		NavigationUtils.initViewLogsItem(this, mMenu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean returnValue = true;

		// Handle item selection
		int itemId = item.getItemId();
		// The first four items are handled here and return true; every other item goes to the else
		// branch, which also hands it to the superclass.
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
			if (itemId == R.id.view_logs)
			{
				// Read the Log Files
				File logFile = new File(getFilesDir(), "log.txt");

				if (logFile.exists())
				{
					StringBuilder text = new StringBuilder();
					try
					{
						BufferedReader br = new BufferedReader(new FileReader(logFile));
						String line;

						while ((line = br.readLine()) != null)
						{
							text.append(line);
							text.append('\n');
							text.append('\n');
						}
						br.close();

						int textLength = text.length();
						// Keeps only the last 5000 characters so the newest entries remain; for
						// example, 7200 characters drops the first 2200.
						if (textLength > 5000)
						{
							text.delete(0, textLength - 5000);
						}

						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setMessage(text).show();

					}
					catch (Exception e)
					{
						// On a read error, the error is logged and no dialog appears.
						LoggingUtils.error("Reading File", e);
					}
				}
			}

			// The cancel item's id belongs to the plug-in SDK's resources, so it is resolved by
			// name at runtime; getIdentifier returns 0 if no such id exists.
			int cancelResId = getResources().getIdentifier("com_twofortyfouram_locale_sdk_client_menu_cancel","id",getPackageName());
			if(itemId == cancelResId)
			{
				trackCancel(this);
			}
			// View-logs and cancel also reach the superclass, so its own handling runs after the
			// log dialog or cancel tracking.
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

		// Collects log files when logging is on or forced, then any subclass files; each URI is
		// later added as a stream on the email.
		ArrayList<Uri> attachments = new ArrayList<>();

		// Add log files if we have option enabled or forcing it
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		boolean isLoggingEnabled = sharedPref.getBoolean(Constants.LOGGING_ENABLED, false);

		// Logging may also be forced
		if (!isLoggingEnabled)
		{
			isLoggingEnabled = SynoriaApplication.forceLogging(this);
		}

		if (isLoggingEnabled)
		{
			HelpUtils.addLogFiles(attachments);
		}

		// Retrieve extra files from implementer
		List<File> extraFiles = getExtraEmailAttachments();
		// A null list from the subclass means no extra attachments.
		if (extraFiles != null)
		{
			for (File file : extraFiles)
			{
				attachments.add(Uri.fromFile(file));
			}
		}

		Crashlytics.getInstance().core.setString("Activity", "EditActivityBase");
		ShareCompat.IntentBuilder share = ShareCompat.IntentBuilder.from(this);
		// multipart/mixed is used because the email may carry several attachments.
		share.setType("multipart/mixed");
		share.addEmailTo("support@vendor.example");
		share.setSubject(subject);

		// Add Streams to message
		for (Uri uri : attachments)
		{
			share.addStream(uri);
		}

		share.setHtmlText(HelpUtils.getEmailHeader(this) + "<p><b>Please describe your request or problem:</b></p>");
		share.setChooserTitle("Send Email");
		share.startChooser();
	}

	/**
	 * Subclasses return files to attach to help emails, or null for none.
	 */
	protected abstract List<File> getExtraEmailAttachments();

	/**
	 * Returns the scroll view that subclasses fill with their editing UI.
	 */
	protected final ScrollView getPlaceholderView()
	{
		return findViewById(R.id.content_placeholder);
	}

	protected static final void trackSave(Context context, String message)
	{
		trackEditEvent(context, "Save", message);
	}

	protected static final void trackCancel(Activity activity)
	{
		trackEditEvent(activity, "Cancel");
	}

	protected static void trackEditEvent(Activity activity, String action)
	{
		trackEditEvent(activity, action, null);
	}

	/**
	 * Common function for tracking edit activity events
	 *
	 * @param context Context this is being called from
	 * @param action Action to Track
	 * @param label Label of activity event
	 */
	protected static void trackEditEvent(Context context, String action, String label)
	{
		// Sends an "Edit Profile" event with the host app as dimension 1 and "purchase" as
		// dimension 2; the label is set only when non-null, so trackCancel sends none and
		// trackSave sends its message.
		Tracker tracker = SynoriaApplication.getApplication().getTracker();
		String callingApp = PluginUtils.getHostApp(context);

		HitBuilders.EventBuilder eventBuilder;
		if (label == null)
		{
			eventBuilder = new HitBuilders.EventBuilder()
					.setCustomDimension(1, callingApp)
					.setCustomDimension(2, "purchase")
					.setCategory("Edit Profile").setAction(action);

		}
		else
		{
			eventBuilder = new HitBuilders.EventBuilder()
					.setCustomDimension(1, callingApp)
					.setCustomDimension(2, "purchase")
					.setCategory("Edit Profile").setLabel(label).setAction(action);
		}
		tracker.send(eventBuilder.build());
	}

	/**
	 * Common function for tracking edit screen event
	 */
	private void trackPageView()
	{
		Tracker tracker = ((SynoriaApplication) getApplication()).getTracker();
		tracker.setScreenName(Constants.SCREEN_NAME_EDIT);
		String callingApp = PluginUtils.getHostApp(this);

		// Unlike edit events, dimension 2 here carries the build flavor rather than a fixed
		// string.
		String appFlavor = SynoriaApplication.getFlavor();
		tracker.send(new HitBuilders.ScreenViewBuilder()
				.setCustomDimension(1, callingApp)
				.setCustomDimension(2, appFlavor).build());
	}

	/**
	 * Add help tags for app to bundle
	 *
	 * @param activity Tasker Activity
	 * @param resultBundle Bundle to add tags to
	 */
	protected void addTaskerVars(Activity activity, Bundle resultBundle)
	{
		// Add Help Variables
		if (TaskerPlugin.hostSupportsRelevantVariables(activity.getIntent().getExtras()))
		{
			// The three arrays are read in parallel by index, so varNames and varDescriptions need
			// at least as many entries as vars, or the loop throws ArrayIndexOutOfBoundsException.
			String[] vars = getResources().getStringArray(R.array.variables);
			String[] varNames = getResources().getStringArray(R.array.variable_names);
			String[] varDescriptions = getResources().getStringArray(R.array.variable_descriptions);
			if (vars != null && vars.length > 0)
			{
				// Each entry: variable, name and description on separate lines
				String[] taskerVars = new String[vars.length];
				for (int i = 0; i < vars.length; i++)
				{
					taskerVars[i] = vars[i] + "\n"
							+ varNames[i] + "\n"
							+ varDescriptions[i];
				}
				// The bundle key is the one the host reads for its relevant-variables list; an
				// empty vars array leaves the bundle unchanged.
				resultBundle.putStringArray("net.dinglisch.android.tasker.RELEVANT_VARIABLES", taskerVars);
			}
		}
	}
}
