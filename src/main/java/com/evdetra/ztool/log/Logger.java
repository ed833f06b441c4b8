package com.evdetra.ztool.log;

/**
 * Plain Java logger writing to standard output.
 */
public class Logger {

    public void log(String message) {
        System.out.println(message);
    }
}
