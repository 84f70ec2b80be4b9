// Part of the rosjava replacement (stubs/rosjava).
package org.ros.node;

public abstract class AbstractNodeMain implements NodeMain {
}
