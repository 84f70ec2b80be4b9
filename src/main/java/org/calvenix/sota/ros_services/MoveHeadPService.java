/*
 * Sends one requested position for servo SV_HEAD_P to SotaUtils.playPose and returns its boolean
 * as the success flag.
 */
package org.calvenix.sota.ros_services;

import jp.vstone.RobotLib.CRobotUtil;
import jp.vstone.RobotLib.CSotaMotion;

import org.calvenix.sota.utils.SotaUtils;
import org.ros.namespace.GraphName;
import org.ros.node.AbstractNodeMain;
import org.ros.node.ConnectedNode;

import calvenix_sota_modules.SotaMoveHeadPRequest;
import calvenix_sota_modules.SotaMoveHeadPResponse;

/**
 * Service node that moves the head (pitch) to the requested position over 1000 ms.
 */
public class MoveHeadPService extends AbstractNodeMain {
    /**
     * The host name in the path gives each robot its own service.
     */
    private String serviceName = "calvenix/sota/" + SotaUtils.getHostName() + "/move_head_p";

    @Override
    public GraphName getDefaultNodeName() {
        // The random suffix keeps the node names of several instances apart.
        return GraphName.of(serviceName + (int) (Math.random() * Integer.MAX_VALUE));
    }

    @Override
    public void onStart(ConnectedNode connectedNode) {
        connectedNode.newServiceServer(serviceName,
                "calvenix_sota_modules/SotaMoveHeadP",
                (SotaMoveHeadPRequest request, SotaMoveHeadPResponse response) -> {
                    CRobotUtil.Log(serviceName, "Start " + serviceName);
                    // The ID and the position go in as one-element arrays matched by index, which
                    // is the form playPose takes for any number of servos.
                    response.setIsSuccess(SotaUtils.playPose(serviceName,
                            new Byte[] {CSotaMotion.SV_HEAD_P}, new Short[] {request.getPosition()}));
                });
    }
}
