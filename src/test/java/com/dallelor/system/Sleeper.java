/*
 * Blocks its main thread for 60 seconds, long enough to be found running and ended.
 */
package com.dallelor.system;

/** A small program that JANOS.execute starts in the process test: it waits to be killed. */
public class Sleeper {
    public static void main(String[] args) throws InterruptedException {
        Thread.sleep(60000);
    }
}
