// Part of the rosjava replacement (stubs/rosjava): a ROS graph name.
package org.ros.namespace;

public class GraphName {
    private final String name;

    private GraphName(String name) {
        this.name = name;
    }

    public static GraphName of(String name) {
        return new GraphName(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
