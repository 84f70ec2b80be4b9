/*
 * Forwards the requested position for servo SV_HEAD_Y to SotaUtils.playPose and returns that
 * call's boolean as the success flag.
 */
package org.calvenix.sota.ros_services;

import jp.vstone.RobotLib.CRobotUtil;
import jp.vstone.RobotLib.CSotaMotion;

import org.calvenix.sota.utils.SotaUtils;
import org.ros.namespace.GraphName;
import org.ros.node.AbstractNodeMain;
import org.ros.node.ConnectedNode;

import calvenix_sota_modules.SotaMoveHeadYRequest;
import calvenix_sota_modules.SotaMoveHeadYResponse;

/**
 * Service node that moves the head (yaw) to the requested position over 1000 ms.
 */
public class MoveHeadYService extends AbstractNodeMain {
    /**
     * The host name in the path gives each robot a distinct service.
     */
    private String serviceName = "calvenix/sota/" + SotaUtils.getHostName() + "/move_head_y";

    @Override
    public GraphName getDefaultNodeName() {
        // The random suffix keeps node names apart when several instances start.
        return GraphName.of(serviceName + (int) (Math.random() * Integer.MAX_VALUE));
    }

    @Override
    public void onStart(ConnectedNode connectedNode) {
        connectedNode.newServiceServer(serviceName,
                "calvenix_sota_modules/SotaMoveHeadY",
                (SotaMoveHeadYRequest request, SotaMoveHeadYResponse response) -> {
                    CRobotUtil.Log(serviceName, "Start " + serviceName);
                    // The ID and position arrays hold one entry each and line up by index, the
                    // same form playPose takes for many servos.
                    response.setIsSuccess(SotaUtils.playPose(serviceName,
                            new Byte[] {CSotaMotion.SV_HEAD_Y}, new Short[] {request.getPosition()}));
                });
    }
}
