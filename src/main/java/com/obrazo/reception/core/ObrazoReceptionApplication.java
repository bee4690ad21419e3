/*
 * Sets up process-wide services once, in onCreate, in a fixed order: it checks for missing
 * required splits, starts Firebase and Crashlytics, replaces the logback setup with a rolling file
 * appender, then gets LOG, starts an ANR watchdog and initializes ObrazoCore. The memory and
 * configuration callbacks only forward to the superclass and trace through LOG, so they rely on
 * onCreate assigning it on both of its paths. isApplicationReady reports whether the full setup
 * finished.
 */
package com.obrazo.reception.core;

import android.content.res.Configuration;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.TimeBasedRollingPolicy;
import ch.qos.logback.core.util.FileSize;
import ch.qos.logback.core.util.StatusPrinter;

import com.github.anrwatchdog.ANRError;
import com.github.anrwatchdog.ANRWatchDog;
import com.google.android.play.core.missingsplits.MissingSplitsManagerFactory;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obrazo.reception.business.BusinessLogicRules;
import com.obrazo.reception.log.ObrazoLogger;

import java.io.File;

import org.slf4j.LoggerFactory;

public class ObrazoReceptionApplication extends MultiDexApplication {

    /**
     * Set to true only as the last step of the full onCreate path; volatile makes that write
     * visible to threads that read the flag.
     */
    public volatile boolean isApplicationReady = false;

    /**
     * The callbacks below use it without a null check, so both onCreate paths must assign it.
     */
    private ObrazoLogger LOG;

    @Override
    public void onCreate() {

        // Runs before super.onCreate and all other setup, so an install missing required splits
        // initializes nothing but LOG, which the later callbacks use, and isApplicationReady stays
        // false.
        if (MissingSplitsManagerFactory.create(this).disableAppIfMissingRequiredSplits()) {
            Log.d("ReceptionApplication", "exit missing required splits");
            LOG = ObrazoLogger.getLogger(getClass());
            return;
        }

        super.onCreate();

        FirebaseApp firebaseApp = FirebaseApp.initializeApp(this);
        // A null result is only reported to logcat; setup goes on, and Crashlytics is still
        // enabled.
        if (firebaseApp == null){
            // the file logger is not configured yet at this point
            Log.d("ReceptionApplication", "something wrong with initialization firebase app");
        }
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

        // Must run before LOG is obtained and before ObrazoCore init, so their output goes to the
        // file appender configured here.
        configureLogbackDirectly();
        LOG = ObrazoLogger.getLogger(getClass());
        LOG.trace("ObrazoReceptionApplication onCreate:" + this);
        // Started only after LOG is assigned, because the listener writes through it.
        new ANRWatchDog().setANRListener(this::onAnrDetected).start();
        ObrazoCore.getInstance().init(this);
        FirebaseCrashlytics.getInstance().setUserId(BusinessLogicRules.getCurrentUserRespondentId());

        ObrazoCore.getInstance().startLog();

        isApplicationReady = true;
    }

    private void onAnrDetected(ANRError anrError) {
        if (anrError != null) {
            anrError.fillInStackTrace().printStackTrace();
            LOG.trace("ANR detected:" + anrError.fillInStackTrace());
            LOG.trace("ANR detected message:" + anrError.getMessage());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        LOG.trace("ObrazoReceptionApplication onConfigurationChanged:" + this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        LOG.trace("ObrazoReceptionApplication onLowMemory:" + this);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        LOG.trace("ObrazoReceptionApplication onTrimMemory:" + this + ",level:" + level);
    }

    /**
     * Components get the context and are started before they are attached: the policy before the
     * appender takes it, the encoder before the appender starts, and the appender before it joins
     * the root logger.
     */
    private void configureLogbackDirectly() {

        final String logFileMask = "/application-log.%d.log";
        final int daysLogMaxCount = 5;
        final int totalSizeMb = 20;

        LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
        // Reset drops the appenders and levels set up earlier, so the root logger then writes only
        // to the file appender added below.
        context.reset();

        final File logsDirectory = new File(getFilesDir(), "logs");
        String absolutePath = logsDirectory.getAbsolutePath();

        RollingFileAppender<ILoggingEvent> rollingFileAppender = new RollingFileAppender<>();
        rollingFileAppender.setAppend(true);
        rollingFileAppender.setContext(context);

        // remove old plain-text log files
        if (logsDirectory.exists()) {
            File[] files = logsDirectory.listFiles();
            if (files != null) {
                for (File file : files) {
                    // The match is on the whole absolute path, so .txt anywhere in it counts; a
                    // failed delete is ignored.
                    if (file.getAbsolutePath().contains(".txt")) {
                        file.delete();
                    }
                }
            }
        }

        TimeBasedRollingPolicy<ILoggingEvent> rollingPolicy = new TimeBasedRollingPolicy<>();
        // No file is set on the appender, so the current log file also takes its name from this
        // pattern.
        rollingPolicy.setFileNamePattern(absolutePath + logFileMask);
        rollingPolicy.setMaxHistory(daysLogMaxCount);
        // 20 * 1024 * 1024 = 20971520 bytes, the cap on all archived files together.
        rollingPolicy.setTotalSizeCap(new FileSize(totalSizeMb * 1024 * 1024));
        rollingPolicy.setParent(rollingFileAppender);
        rollingPolicy.setContext(context);
        rollingPolicy.start();

        rollingFileAppender.setRollingPolicy(rollingPolicy);

        PatternLayoutEncoder encoder = new PatternLayoutEncoder();
        encoder.setPattern("%d{HH:mm:ss.SSS} [%thread] %-5level %logger{36} - %msg%n");
        encoder.setContext(context);
        encoder.start();

        rollingFileAppender.setEncoder(encoder);
        rollingFileAppender.start();

        Logger ROOT_LOGGER = (Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME);
        ROOT_LOGGER.setLevel(Level.TRACE);
        ROOT_LOGGER.addAppender(rollingFileAppender);

        StatusPrinter.print(context);
    }
}
