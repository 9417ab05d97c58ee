package com.mathworks.services.lmgr;

import java.io.IOException;
import java.util.List;

/**
 * Starts a process from a command line.
 */
public interface ProcessStarter {

    /**
     * Starting can fail with IOException; callers have to handle it.
     */
    Process startProcess(List<String> command) throws IOException;
}
