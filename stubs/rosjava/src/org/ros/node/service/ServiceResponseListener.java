// Part of the rosjava replacement (stubs/rosjava).
package org.ros.node.service;

import org.ros.exception.RemoteException;

public interface ServiceResponseListener<S> {
    void onSuccess(S response);

    void onFailure(RemoteException e);
}
