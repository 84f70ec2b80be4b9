// Part of the rosjava replacement (stubs/rosjava).
package org.ros.node.service;

public interface ServiceResponseBuilder<T, S> {
    void build(T request, S response);
}
