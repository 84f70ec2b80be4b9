// Part of the rosjava replacement (stubs/rosjava).
package org.ros.node;

public interface NodeMainExecutor {
    void execute(NodeMain nodeMain, NodeConfiguration nodeConfiguration);

    void shutdown();
}
