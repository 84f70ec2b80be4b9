// Part of the rosjava replacement (stubs/rosjava): a service call that the server answered with an error.
package org.ros.exception;

public class RemoteException extends RosRuntimeException {
    public RemoteException(String message) {
        super(message);
    }
}
