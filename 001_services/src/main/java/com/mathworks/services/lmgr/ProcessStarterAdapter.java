/*
 * Runs the command list, program first and then its arguments, as a new process with
 * ProcessBuilder's defaults.
 */
package com.mathworks.services.lmgr;

import java.io.IOException;
import java.util.List;

/**
 * Starts processes with a ProcessBuilder.
 */
public final class ProcessStarterAdapter implements ProcessStarter {

    public Process startProcess(List<String> command) throws IOException {
        return new ProcessBuilder(command).start();
    }
}
