// Part of the rosjava replacement (stubs/rosjava): a node that registers its services with the ROS master
// (XML-RPC) and serves them over TCPROS.
package org.ros.node;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;
import org.ros.exception.RosRuntimeException;
import org.ros.exception.ServiceNotFoundException;
import org.ros.internal.message.Messages;
import org.ros.node.service.ServiceClient;
import org.ros.node.service.ServiceResponseBuilder;

public class ConnectedNode {
    private final String nodeName;
    private final NodeConfiguration configuration;
    private final XmlRpcClient master = new XmlRpcClient();
    private final Map<String, Object[]> services = new ConcurrentHashMap<>();
    private final ServerSocket serverSocket;
    private final String serviceApi;

    ConnectedNode(String nodeName, NodeConfiguration configuration) {
        this.nodeName = resolve(nodeName);
        this.configuration = configuration;
        XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
        try {
            config.setServerURL(configuration.masterUri.toURL());
            serverSocket = new ServerSocket(0);
        } catch (IOException e) {
            throw new RosRuntimeException(e);
        }
        master.setConfig(config);
        serviceApi = "rosrpc://" + configuration.host + ":" + serverSocket.getLocalPort();
        new Thread(() -> {
            try {
                while (true) {
                    Socket socket = serverSocket.accept();
                    new Thread(() -> serve(socket)).start();
                }
            } catch (IOException e) {
                // closed by shutdown
            }
        }).start();
    }

    /** A name without a leading slash is resolved against the root namespace. */
    private static String resolve(String name) {
        // Unlike rosjava, which resolves a relative name against the node's own namespace, this
        // ignores the namespace in the node name.
        return name.startsWith("/") ? name : "/" + name;
    }

    private Object[] callMaster(String method, Object... params) {
        try {
            return (Object[]) master.execute(method, params);
        } catch (XmlRpcException e) {
            throw new RosRuntimeException(e);
        }
    }

    /**
     * Unlike rosjava, where this returns a ServiceServer, the stub returns nothing.
     */
    public <T, S> void newServiceServer(String name, String type, ServiceResponseBuilder<T, S> builder) {
        String service = resolve(name);
        services.put(service, new Object[] {type, builder});
        // The caller API given to the master is the address of this TCPROS socket, since unlike
        // rosjava the stub runs no XML-RPC slave server of its own.
        callMaster("registerService", nodeName, service, serviceApi, "http://" + configuration.host + ":" + serverSocket.getLocalPort() + "/");
    }

    /** Answers one TCPROS connection: the header names the service, then each request gets its response. */
    @SuppressWarnings("unchecked")
    private void serve(Socket socket) {
        try (Socket connection = socket) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(connection.getInputStream()));
            OutputStream out = connection.getOutputStream();
            Map<String, String> header = Messages.readHeader(in);
            Object[] entry = services.get(header.get("service"));
            String type = (String) entry[0];
            ServiceResponseBuilder<Object, Object> builder = (ServiceResponseBuilder<Object, Object>) entry[1];
            Class<?> requestType = Messages.classOf(type + "Request");
            Class<?> responseType = Messages.classOf(type + "Response");
            Messages.writeHeader(out, "callerid=" + nodeName, "md5sum=" + Messages.md5sum(requestType, responseType),
                    "type=" + type, "request_type=" + type + "Request", "response_type=" + type + "Response");
            if ("1".equals(header.get("probe"))) {
                return;
            }
            while (true) {
                Object request = Messages.deserialize(requestType, Messages.readBlock(in));
                Object response = Messages.newMessage(responseType);
                byte[] body;
                try {
                    builder.build(request, response);
                    body = Messages.serialize(response);
                    out.write(1);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
                    out.write(0);
                }
                Messages.writeBlock(out, body);
            }
        } catch (IOException e) {
            // the client closed the connection
        }
    }

    public <T, S> ServiceClient<T, S> newServiceClient(String name, String type) throws ServiceNotFoundException {
        String service = resolve(name);
        Object[] answer = callMaster("lookupService", nodeName, service);
        if (!Integer.valueOf(1).equals(answer[0])) {
            throw new ServiceNotFoundException(service + ": " + answer[1]);
        }
        return new ServiceClient<>(nodeName, service, type, URI.create((String) answer[2]));
    }

    /** Unregisters every service of this node and closes its socket. */
    void shutdown() {
        for (String service : services.keySet()) {
            callMaster("unregisterService", nodeName, service, serviceApi);
        }
        try {
            serverSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
