// Stand-in for the report server's logger: writes to standard error.
package com.inet.logging;

public class Logger {

    public void error(String message) {
        System.err.println("ERROR " + message);
    }

    public void error(String message, Throwable error) {
        error(message);
        error.printStackTrace();
    }
}
