// Part of the rosjava replacement (stubs/rosjava): builds a node configuration from ROS_HOSTNAME.
package org.ros.internal.loader;

import java.util.List;
import java.util.Map;

import org.ros.node.NodeConfiguration;

public class CommandLineLoader {
    private final Map<String, String> environment;

    public CommandLineLoader(List<String> argv, Map<String, String> environment) {
        this.environment = environment;
    }

    public NodeConfiguration build() {
        return NodeConfiguration.newPublic(environment.get("ROS_HOSTNAME"));
    }
}
