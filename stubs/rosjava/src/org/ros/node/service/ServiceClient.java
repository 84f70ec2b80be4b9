// Part of the rosjava replacement (stubs/rosjava): calls another node's service over TCPROS.
package org.ros.node.service;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.ros.exception.RemoteException;
import org.ros.internal.message.Messages;

public class ServiceClient<T, S> {
    private final String callerId;
    private final String service;
    private final URI serviceUri;
    private final Class<?> requestType;
    private final Class<?> responseType;

    public ServiceClient(String callerId, String service, String type, URI serviceUri) {
        this.callerId = callerId;
        this.service = service;
        this.serviceUri = serviceUri;
        this.requestType = Messages.classOf(type + "Request");
        this.responseType = Messages.classOf(type + "Response");
    }

    public T newMessage() {
        return Messages.newMessage(requestType);
    }

    /** Calls the service on a thread of its own and hands the answer to the listener. */
    public void call(T request, ServiceResponseListener<S> listener) {
        // Unlike rosjava's client, which keeps one TCPROS connection for its calls, this opens a
        // new connection and thread for each call.
        new Thread(() -> {
            byte[] body;
            int ok;
            try (Socket socket = new Socket(serviceUri.getHost(), serviceUri.getPort())) {
                DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                OutputStream out = socket.getOutputStream();
                Messages.writeHeader(out, "callerid=" + callerId, "service=" + service,
                        "md5sum=" + Messages.md5sum(requestType, responseType));
                Messages.readHeader(in);
                Messages.writeBlock(out, Messages.serialize(request));
                ok = in.read();
                body = Messages.readBlock(in);
            } catch (IOException e) {
                listener.onFailure(new RemoteException(e.toString()));
                return;
            }
            if (ok == 1) {
                listener.onSuccess(Messages.deserialize(responseType, body));
            } else {
                listener.onFailure(new RemoteException(new String(body, StandardCharsets.UTF_8)));
            }
        }).start();
    }
}
