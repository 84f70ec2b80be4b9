/*
 * Passes the requested level to SotaUtils.setVolume and answers with its boolean result. It opens
 * no robot connection of its own.
 */
package org.calvenix.sota.ros_services;

import jp.vstone.RobotLib.CRobotUtil;

import org.calvenix.sota.utils.SotaUtils;
import org.ros.namespace.GraphName;
import org.ros.node.AbstractNodeMain;
import org.ros.node.ConnectedNode;

import calvenix_sota_modules.SotaSetVolumeRequest;
import calvenix_sota_modules.SotaSetVolumeResponse;

/**
 * Service node that sets the speaker volume.
 */
public class SetVolumeService extends AbstractNodeMain {
    /**
     * The host name in the path gives each robot its own volume service.
     */
    private String serviceName = "calvenix/sota/" + SotaUtils.getHostName() + "/set_volume";

    @Override
    public GraphName getDefaultNodeName() {
        // The random suffix separates the node names of instances on one host.
        return GraphName.of(serviceName + (int) (Math.random() * Integer.MAX_VALUE));
    }

    @Override
    public void onStart(ConnectedNode connectedNode) {
        connectedNode.newServiceServer(serviceName,
                "calvenix_sota_modules/SotaSetVolume",
                (SotaSetVolumeRequest request, SotaSetVolumeResponse response) -> {
                    CRobotUtil.Log(serviceName, "Start " + serviceName);
                    // The level is forwarded exactly as it arrived in the request.
                    response.setIsSuccess(SotaUtils.setVolume(request.getLevel()));
                });
    }
}
