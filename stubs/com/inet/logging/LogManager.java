// Stand-in for the report server's log manager.
package com.inet.logging;

public class LogManager {

    private static final Logger APPLICATION = new Logger();

    public static Logger getApplicationLogger() {
        return APPLICATION;
    }
}
