/*
 * Holds one SLF4J logger for the whole library and builds marked messages. error and warn put a
 * symbol and two spaces before the text, and header frames it between two ruled lines.
 */
package com.dorbefen.locationmanager.logger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The library's logger, and the marks that set an error, a warning or a header line apart.
 */
public class TSLog {
    public static final Logger logger = LoggerFactory.getLogger(TSLog.class);

    public static String error(String msg) {
        return "‼️  " + msg;
    }

    public static String warn(String msg) {
        return "⚠️  " + msg;
    }

    public static String header(String msg) {
        // The leading newline starts the box on its own line, after whatever prefix the logger
        // writes.
        return "\n╔═════════════════════════════════════════════\n║ " + msg
                + "\n╚═════════════════════════════════════════════";
    }
}
