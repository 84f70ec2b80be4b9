// Part of the rosjava replacement (stubs/rosjava).
package org.ros.exception;

public class RosRuntimeException extends RuntimeException {
    public RosRuntimeException(String message) {
        super(message);
    }

    public RosRuntimeException(Throwable cause) {
        super(cause);
    }
}
