// Part of the rosjava replacement (stubs/rosjava): the host this node's services are reached at and the master.
package org.ros.node;

import java.net.URI;

public class NodeConfiguration {
    final String host;
    URI masterUri;

    private NodeConfiguration(String host) {
        this.host = host;
    }

    public static NodeConfiguration newPublic(String host) {
        return new NodeConfiguration(host);
    }

    public void setMasterUri(URI masterUri) {
        this.masterUri = masterUri;
    }
}
