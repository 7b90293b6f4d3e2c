/*
 * Runs under Robolectric so a Host can be built in the emulated Android runtime, then hands each
 * line of the calls file to Host.run in file order. Host reports through the println consumer it
 * was given. Without -Dcalls, the path samples/calls.txt is read relative to the working
 * directory, and the whole file is loaded before any call is played.
 */
package com.example.signal.start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start: builds MainActivity under Robolectric and plays the Dart calls of the file given as
 * -Dcalls=FILE, one a line, printing every reply, event and activity start.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        Host host = new Host(System.out::println);
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "samples/calls.txt")))) {
            host.run(line);
        }
    }
}
