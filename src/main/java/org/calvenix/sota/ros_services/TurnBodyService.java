/*
 * Offers a ROS service that moves the SV_BODY_Y servo to the requested position by handing a
 * one-servo pose to SotaUtils.playPose, answering with the boolean that playPose returns.
 */
package org.calvenix.sota.ros_services;

import jp.vstone.RobotLib.CRobotUtil;
import jp.vstone.RobotLib.CSotaMotion;

import org.calvenix.sota.utils.SotaUtils;
import org.ros.namespace.GraphName;
import org.ros.node.AbstractNodeMain;
import org.ros.node.ConnectedNode;

import calvenix_sota_modules.SotaTurnBodyRequest;
import calvenix_sota_modules.SotaTurnBodyResponse;

/**
 * Service node that moves the body to the requested position over 1000 ms.
 */
public class TurnBodyService extends AbstractNodeMain {
    private String serviceName = "calvenix/sota/" + SotaUtils.getHostName() + "/turn_body";

    @Override
    public GraphName getDefaultNodeName() {
        // A random suffix keeps node names apart when several processes run on one host; the
        // service name itself stays fixed.
        return GraphName.of(serviceName + (int) (Math.random() * Integer.MAX_VALUE));
    }

    @Override
    public void onStart(ConnectedNode connectedNode) {
        connectedNode.newServiceServer(serviceName,
                "calvenix_sota_modules/SotaTurnBody",
                (SotaTurnBodyRequest request, SotaTurnBodyResponse response) -> {
                    CRobotUtil.Log(serviceName, "Start " + serviceName);
                    // The two arrays are parallel, so index 0 pairs the servo id with the
                    // requested position, and playPose gets exactly one servo to move.
                    response.setIsSuccess(SotaUtils.playPose(serviceName,
                            new Byte[] {CSotaMotion.SV_BODY_Y}, new Short[] {request.getPosition()}));
                });
    }
}
