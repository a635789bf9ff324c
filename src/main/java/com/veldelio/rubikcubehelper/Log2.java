/*
 * Wraps a log4j Logger named after the given class, configured to write both to a size-limited
 * text file under the app root and to logcat; each instance reconfigures log4j when it is built.
 */
package com.veldelio.rubikcubehelper;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.File;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class Log2 {

    private Logger log4j;
    private Class clazz;

    public Log2(Class cl) {
        this.clazz = cl;
        setLog4j();
    }

    private void setLog4j() {

        final LogConfigurator logConfigurator = new LogConfigurator();

        // The log file path is <app root>/logs/log4j.txt.
        logConfigurator.setFileName(Config.getAppRoot().toString() + File.separator + "logs" + File.separator + "log4j.txt");
        logConfigurator.setUseFileAppender(true);
        logConfigurator.setUseLogCatAppender(true);
        logConfigurator.setRootLevel(Level.DEBUG);
        logConfigurator.setLevel("org.apache", Level.ERROR);
        logConfigurator.setFilePattern("%d %-5p [%c{2}]-[%L] %m%n");
        // 1024 * 1024 * 1 bytes, so 1 MiB.
        logConfigurator.setMaxFileSize(1024 * 1024 * 1);
        logConfigurator.setImmediateFlush(true);
        logConfigurator.configure();

        log4j = Logger.getLogger(clazz);

    }

    public void i(String info) {
        // Passing Log2's own class name as the caller class makes log4j skip this frame, so %L
        // reports the caller's line.
        log4j.log(getClass().getName(), Level.INFO, info, null);

    }

    public void e(String error) {
        log4j.log(getClass().getName(), Level.ERROR, error, null);

    }
}
