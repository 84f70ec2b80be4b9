// Part of the rosjava replacement (stubs/rosjava).
package org.ros.node;

import org.ros.namespace.GraphName;

public interface NodeMain {
    GraphName getDefaultNodeName();

    void onStart(ConnectedNode connectedNode);
}
