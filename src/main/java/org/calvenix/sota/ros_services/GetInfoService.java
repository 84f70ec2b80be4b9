/*
 * Reports the host name, IP address and platform as SotaUtils gives them, and opens no robot
 * connection.
 */
package org.calvenix.sota.ros_services;

import jp.vstone.RobotLib.CRobotUtil;

import org.calvenix.sota.utils.SotaUtils;
import org.ros.namespace.GraphName;
import org.ros.node.AbstractNodeMain;
import org.ros.node.ConnectedNode;

import calvenix_sota_modules.SotaGetInfoRequest;
import calvenix_sota_modules.SotaGetInfoResponse;

/**
 * Service node that answers the host name, IP address and platform.
 */
public class GetInfoService extends AbstractNodeMain {
    /**
     * The host name in the path separates robots, e.g. calvenix/sota/sota1/get_info.
     */
    private String serviceName = "calvenix/sota/" + SotaUtils.getHostName() + "/get_info";

    @Override
    public GraphName getDefaultNodeName() {
        // The random suffix keeps the node names of several instances apart.
        return GraphName.of(serviceName + (int) (Math.random() * Integer.MAX_VALUE));
    }

    @Override
    public void onStart(ConnectedNode connectedNode) {
        connectedNode.newServiceServer(serviceName,
                "calvenix_sota_modules/SotaGetInfo",
                (SotaGetInfoRequest request, SotaGetInfoResponse response) -> {
                    CRobotUtil.Log(serviceName, "Start " + serviceName);
                    response.setHostName(SotaUtils.getHostName());
                    response.setIp(SotaUtils.getIp());
                    response.setPlatform(SotaUtils.getPlatform());
                });
    }
}
