/*
 * Moves the elbows by passing the left and right elbow servo IDs and the two requested positions
 * to SotaUtils.playPose. Its boolean becomes the success flag.
 */
package org.calvenix.sota.ros_services;

import jp.vstone.RobotLib.CRobotUtil;
import jp.vstone.RobotLib.CSotaMotion;

import org.calvenix.sota.utils.SotaUtils;
import org.ros.namespace.GraphName;
import org.ros.node.AbstractNodeMain;
import org.ros.node.ConnectedNode;

import calvenix_sota_modules.SotaMoveElbowsRequest;
import calvenix_sota_modules.SotaMoveElbowsResponse;

/**
 * Service node that moves both elbows to the requested positions over 1000 ms.
 */
public class MoveElbowsService extends AbstractNodeMain {
    /**
     * The host name in the path separates robots.
     */
    private String serviceName = "calvenix/sota/" + SotaUtils.getHostName() + "/move_elbows";

    @Override
    public GraphName getDefaultNodeName() {
        return GraphName.of(serviceName + (int) (Math.random() * Integer.MAX_VALUE));
    }

    @Override
    public void onStart(ConnectedNode connectedNode) {
        connectedNode.newServiceServer(serviceName,
                "calvenix_sota_modules/SotaMoveElbows",
                (SotaMoveElbowsRequest request, SotaMoveElbowsResponse response) -> {
                    CRobotUtil.Log(serviceName, "Start " + serviceName);
                    // The two arrays are matched by index, so the left position must stay paired
                    // with SV_L_ELBOW and the right with SV_R_ELBOW. Reordering only one array
                    // crosses the sides.
                    response.setIsSuccess(SotaUtils.playPose(serviceName,
                            new Byte[] {CSotaMotion.SV_L_ELBOW, CSotaMotion.SV_R_ELBOW},
                            new Short[] {request.getLeftPosition(), request.getRightPosition()}));
                });
    }
}
