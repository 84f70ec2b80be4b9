// Part of the rosjava replacement (stubs/rosjava): starts each node's onStart on its own thread.
package org.ros.node;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DefaultNodeMainExecutor implements NodeMainExecutor {
    private final List<ConnectedNode> nodes = new CopyOnWriteArrayList<>();

    public static NodeMainExecutor newDefault() {
        return new DefaultNodeMainExecutor();
    }

    @Override
    public void execute(NodeMain nodeMain, NodeConfiguration nodeConfiguration) {
        ConnectedNode node = new ConnectedNode(nodeMain.getDefaultNodeName().toString(), nodeConfiguration);
        nodes.add(node);
        new Thread(() -> nodeMain.onStart(node)).start();
    }

    @Override
    public void shutdown() {
        for (ConnectedNode node : nodes) {
            // Unlike rosjava, no onShutdown callback reaches the node mains.
            node.shutdown();
        }
    }
}
