// Part of the rosjava replacement (stubs/rosjava): the master knows no such service.
package org.ros.exception;

public class ServiceNotFoundException extends Exception {
    public ServiceNotFoundException(String message) {
        super(message);
    }
}
