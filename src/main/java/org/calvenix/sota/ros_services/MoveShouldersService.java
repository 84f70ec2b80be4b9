/*
 * Moves the shoulders by giving SotaUtils.playPose the left and right shoulder servo IDs with the
 * two requested positions. Its boolean is the success flag.
 */
package org.calvenix.sota.ros_services;

import jp.vstone.RobotLib.CRobotUtil;
import jp.vstone.RobotLib.CSotaMotion;

import org.calvenix.sota.utils.SotaUtils;
import org.ros.namespace.GraphName;
import org.ros.node.AbstractNodeMain;
import org.ros.node.ConnectedNode;

import calvenix_sota_modules.SotaMoveShouldersRequest;
import calvenix_sota_modules.SotaMoveShouldersResponse;

/**
 * Service node that moves both shoulders to the requested positions over 1000 ms.
 */
public class MoveShouldersService extends AbstractNodeMain {
    /**
     * The host name in the path separates robots.
     */
    private String serviceName = "calvenix/sota/" + SotaUtils.getHostName() + "/move_shoulders";

    @Override
    public GraphName getDefaultNodeName() {
        // The random suffix separates node names of instances on one host.
        return GraphName.of(serviceName + (int) (Math.random() * Integer.MAX_VALUE));
    }

    @Override
    public void onStart(ConnectedNode connectedNode) {
        connectedNode.newServiceServer(serviceName,
                "calvenix_sota_modules/SotaMoveShoulders",
                (SotaMoveShouldersRequest request, SotaMoveShouldersResponse response) -> {
                    CRobotUtil.Log(serviceName, "Start " + serviceName);
                    // The arrays pair by index, so the left position belongs with SV_L_SHOULDER
                    // and the right with SV_R_SHOULDER. Changing the order in only one array swaps
                    // the sides.
                    response.setIsSuccess(SotaUtils.playPose(serviceName,
                            new Byte[] {CSotaMotion.SV_L_SHOULDER, CSotaMotion.SV_R_SHOULDER},
                            new Short[] {request.getLeftPosition(), request.getRightPosition()}));
                });
    }
}
