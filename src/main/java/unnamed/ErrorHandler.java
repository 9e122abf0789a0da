/*
 * Serves as a MINA ExceptionMonitor that logs any exception reported to it and then ends the JVM.
 */
package unnamed;

import org.apache.mina.common.ExceptionMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErrorHandler extends ExceptionMonitor {
    private static final Logger LOG =
        LoggerFactory.getLogger(ErrorHandler.class);

    public void exceptionCaught(Throwable throwable) {
        LOG.error("uncaught exception: " + throwable);
        // The exit is unconditional, so every reported exception stops the whole process with
        // status 1.
        System.exit(1);
    }
}
