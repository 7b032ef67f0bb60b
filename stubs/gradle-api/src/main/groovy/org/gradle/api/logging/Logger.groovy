/*
 * Stand-in of Gradle's API: a logger with Gradle's levels and {} placeholders. Lines below the
 * launcher's level (lifecycle, or info with --info, debug with --debug) are not shown.
 */
package org.gradle.api.logging

import java.util.regex.Matcher

class Logger {

    static final int DEBUG = 0, INFO = 1, LIFECYCLE = 2, WARN = 3, QUIET = 4, ERROR = 5
    static int threshold = LIFECYCLE

    void debug(String message, Object... args) { log(DEBUG, message, args) }

    void info(String message, Object... args) { log(INFO, message, args) }

    void lifecycle(String message, Object... args) { log(LIFECYCLE, message, args) }

    void warn(String message, Object... args) { log(WARN, message, args) }

    void quiet(String message, Object... args) { log(QUIET, message, args) }

    void error(String message, Object... args) { log(ERROR, message, args) }

    void error(String message, Throwable failure) { log(ERROR, "${message}\n${failure}") }

    private static void log(int level, String message, Object... args) {
        if (level >= threshold) {
            args.each { message = message.replaceFirst('\\{}', Matcher.quoteReplacement(String.valueOf(it))) }
            (level == ERROR ? System.err : System.out).println(message)
        }
    }
}
