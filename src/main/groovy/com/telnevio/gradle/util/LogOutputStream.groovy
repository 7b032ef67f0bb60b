/*
 * Adapts a byte stream into a Gradle logger, collecting characters until a newline and then
 * logging the finished line at the configured level. close logs a last line that has no newline.
 */
package com.telnevio.gradle.util

import org.gradle.api.logging.Logger

class LogOutputStream extends OutputStream {

    private Logger logger

    private char lineSeparatorEnd = '\n'

    private StringBuffer buffer = new StringBuffer()

    /**
     * ['warn'・'info'・'error' etc.]
     * */
    private String level

    LogOutputStream(Logger logger, String level) {
        this.logger = logger
        this.level = level
    }

    @Override
    void write(int b) throws IOException {
        char ch = b as char
        buffer.append(ch)

        if (ch == lineSeparatorEnd) {
            String s = buffer.toString()
            if (s.indexOf(lineSeparatorEnd.toString()) != -1) {
                // The dynamic call picks the logger method by name, so level 'info' calls
                // logger.info, and the trailing newline is stripped.
                logger."${level}"(s.substring(0, s.length() - 1))
                buffer.setLength(0)
            }
        }
    }

    @Override
    void close() throws IOException {
        if (buffer.length() > 0) {
            logger."${level}"(buffer.toString())
            buffer.setLength(0)
        }
    }

}
