package com.synoria.automationcore.utility;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.synoria.automationcore.SynoriaApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

/**
 * Help e-mail contents and help dialogs.
 */
public class HelpUtils {

    /**
     * The log files that LoggingUtils.configureLogging writes: the current one and the rolled
     * copies.
     */
    private static final String[] LOG_FILES = {"log.txt", "log.1.txt", "log.2.txt"};

    /**
     * Support code and app version, as HTML, for the top of a help e-mail.
     */
    public static String getEmailHeader(Context context) {
        String version = "Unknown";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Ignore error, better something than nothing.
        }

        return ("<p>" +
                "<b>Support Code: </b>" + SynoriaApplication.getDeviceId_2() + "<br>" +
                "<b>App Version: </b>" + version +
                "</p>");
    }

    /**
     * Adds a file Uri for each log file that exists.
     */
    public static void addLogFiles(List<Uri> uris) {
        String directory = SynoriaApplication.getFileDirectory(SynoriaApplication.getAppContext());
        for (String name : LOG_FILES) {
            File logFile = new File(directory, name);
            if (logFile.exists()) {
                uris.add(Uri.fromFile(logFile));
            }
        }
    }

    /**
     * Writes the cursor to name.csv in the external cache directory, which the editor empties on
     * exit: a header row of column names, then one row per record. The cursor is closed.
     */
    public static File ExportCursorToCSV(Cursor cursor, String name) {
        File csvFile = new File(SynoriaApplication.getAppContext().getExternalCacheDir(), name + ".csv");
        try (Cursor rows = cursor; PrintWriter writer = new PrintWriter(new FileWriter(csvFile))) {
            writer.println(TextUtils.join(",", rows.getColumnNames()));
            String[] values = new String[rows.getColumnCount()];
            while (rows.moveToNext()) {
                for (int i = 0; i < values.length; i++) {
                    values[i] = rows.getString(i);
                }
                writer.println(TextUtils.join(",", values));
            }
        } catch (IOException e) {
            LoggingUtils.error("Exporting " + name, e);
        }
        return csvFile;
    }

    /**
     * Shows the help text for a topic in a dialog. The text is the string resource named after
     * the topic.
     */
    public static void showHelp(Context context, String topic) {
        int textId = context.getResources().getIdentifier(topic, "string", context.getPackageName());
        new AlertDialog.Builder(context)
                .setMessage(textId)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
