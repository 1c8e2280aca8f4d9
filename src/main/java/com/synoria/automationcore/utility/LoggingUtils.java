/*
 * Configures logback for the app and offers level-named wrappers over it. configureLogging resets
 * the shared LoggerContext, then attaches two appenders to the root logger. One writes a
 * size-rolled file in the app's file directory; the other writes to logcat with a tag built from
 * the app label. disableLogging stops that context, and a later configureLogging call resets and
 * rebuilds it. NavigationUtils.toggleLogging switches logging on and off this way.
 */
package com.synoria.automationcore.utility;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.android.LogcatAppender;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.rolling.FixedWindowRollingPolicy;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.SizeBasedTriggeringPolicy;
import ch.qos.logback.core.util.StatusPrinter;

import com.synoria.automationcore.SynoriaApplication;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static logging front end; every call goes through the logger named for SynoriaApplication, so
 * all messages share one logger and one level.
 */
public class LoggingUtils {
    /**
     * Each wrapper looks up the logger on every call rather than caching it.
     */
    public static void debug(String message) {
        Logger log = LoggerFactory.getLogger(SynoriaApplication.class);
        log.debug(message);
    }

    /**
     * Logs the text as "message: id".
     */
    public static void debug(String message, String id) {
        Logger log = LoggerFactory.getLogger(SynoriaApplication.class);
        log.debug(message + ": " + id);
    }

    public static void info(String message) {
        Logger log = LoggerFactory.getLogger(SynoriaApplication.class);
        log.info(message);
    }

    public static void info(String message, String id) {
        Logger log = LoggerFactory.getLogger(SynoriaApplication.class);
        log.info(message + ": " + id);
    }

    public static void warn(String message) {
        Logger log = LoggerFactory.getLogger(SynoriaApplication.class);
        log.warn(message);
    }

    public static void warn(String message, Throwable e) {
        Logger log = LoggerFactory.getLogger(SynoriaApplication.class);
        log.warn(message, e);
    }

    public static void error(String message) {
        Logger log = LoggerFactory.getLogger(SynoriaApplication.class);
        log.error(message);
    }

    public static void error(String message, Throwable e) {
        Logger log = LoggerFactory.getLogger(SynoriaApplication.class);
        log.error(message, e);
    }

    public static void disableLogging() {
        // Stopping the context silences every logger until configureLogging runs again.
        LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
        loggerContext.stop();
    }

    public static void configureLogging(Level level) {

        Context context = SynoriaApplication.getAppContext();

        String appName = "";
        // If the label lookup fails, appName stays empty and the tag is just "exampledev_".
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appName = context.getPackageManager().getApplicationLabel(pi.applicationInfo).toString();
        } catch (PackageManager.NameNotFoundException e) {
        }
        // For a label "Door Alarm Detection", removing "Detection" gives "Door Alarm ", trimming
        // gives "Door Alarm", and the space and case changes give the tag "exampledev_door_alarm".
        String tag = "exampledev_" + appName.replace("Detection", "").replace("Debug", "").trim().replace(" ", "_").toLowerCase(Locale.US);
        ch.qos.logback.classic.Logger rootLogger = (ch.qos.logback.classic.Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME);
        final LoggerContext loggerContext = rootLogger.getLoggerContext();

        // Reset drops the appenders from any earlier call, so calling this again does not
        // duplicate every message.
        loggerContext.reset();

        String fileDirectory = SynoriaApplication.getFileDirectory(context);

        RollingFileAppender<ILoggingEvent> rollingFileAppender = new RollingFileAppender<>();
        rollingFileAppender.setContext(loggerContext);
        // Appending keeps the existing log contents each time logging is reconfigured.
        rollingFileAppender.setAppend(true);
        rollingFileAppender.setFile(fileDirectory + "/log.txt");

        FixedWindowRollingPolicy rollingPolicy = new FixedWindowRollingPolicy();
        rollingPolicy.setContext(loggerContext);
        // When log.txt passes 100KB it rolls into log.1.txt, and log.1.txt moves to log.2.txt.
        // With maxIndex 2 the oldest file beyond that is dropped, so at most three files exist.
        rollingPolicy.setMaxIndex(2);
        rollingPolicy.setFileNamePattern(fileDirectory + "/log.%i.txt");
        // The policy needs its parent appender to know which active file to rename.
        rollingPolicy.setParent(rollingFileAppender);
        rollingPolicy.start();

        SizeBasedTriggeringPolicy<ILoggingEvent> triggeringPolicy = new SizeBasedTriggeringPolicy<>();
        triggeringPolicy.setMaxFileSize("100KB");
        triggeringPolicy.start();

        PatternLayoutEncoder fileEncoder = new PatternLayoutEncoder();
        fileEncoder.setContext(loggerContext);
        fileEncoder.setPattern("%d{MM-dd h:mm:ss} %level - %msg%n");
        fileEncoder.start();

        rollingFileAppender.setEncoder(fileEncoder);
        rollingFileAppender.setRollingPolicy(rollingPolicy);
        rollingFileAppender.setTriggeringPolicy(triggeringPolicy);
        // The encoder and both policies are started first; the appender starts only after all of
        // them are attached.
        rollingFileAppender.start();

        PatternLayoutEncoder logcatEncoder = new PatternLayoutEncoder();
        logcatEncoder.setContext(loggerContext);
        // Logcat lines carry only the message, without a date or level.
        logcatEncoder.setPattern("%msg%n");
        logcatEncoder.start();

        PatternLayoutEncoder tagEncode = new PatternLayoutEncoder();
        tagEncode.setContext(loggerContext);
        // The pattern is the fixed tag string, so every logcat line gets the same tag.
        tagEncode.setPattern(tag);
        tagEncode.start();

        final LogcatAppender logcatAppender = new LogcatAppender();
        logcatAppender.setContext(loggerContext);
        logcatAppender.setEncoder(logcatEncoder);
        logcatAppender.setTagEncoder(tagEncode);
        logcatAppender.start();

        // The level passed in filters every logger that inherits from root, including the one the
        // wrappers use.
        rootLogger.setLevel(level);
        rootLogger.addAppender(rollingFileAppender);
        rootLogger.addAppender(logcatAppender);

        // Prints logback's internal status messages, such as configuration errors.
        StatusPrinter.print(loggerContext);
    }

}
