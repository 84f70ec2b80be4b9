/*
 * Resets the pose by asking getDefaultIDs for the servo ID list, building a zero position for each
 * ID and sending both to SotaUtils.playPose. Its boolean is returned as the success flag.
 */
package org.calvenix.sota.ros_services;

import java.util.Arrays;

import jp.vstone.RobotLib.CRobotMem;
import jp.vstone.RobotLib.CRobotUtil;
import jp.vstone.RobotLib.CSotaMotion;

import org.calvenix.sota.utils.SotaUtils;
import org.ros.namespace.GraphName;
import org.ros.node.AbstractNodeMain;
import org.ros.node.ConnectedNode;

import calvenix_sota_modules.SotaResetRequest;
import calvenix_sota_modules.SotaResetResponse;

/**
 * Service node that moves every servo to 0 over 1000 ms.
 */
public class ResetService extends AbstractNodeMain {
    private String serviceName = "calvenix/sota/" + SotaUtils.getHostName() + "/reset";

    @Override
    public GraphName getDefaultNodeName() {
        return GraphName.of(serviceName + (int) (Math.random() * Integer.MAX_VALUE));
    }

    @Override
    public void onStart(ConnectedNode connectedNode) {
        connectedNode.newServiceServer(serviceName,
                "calvenix_sota_modules/SotaReset",
                (SotaResetRequest request, SotaResetResponse response) -> {
                    CRobotUtil.Log(serviceName, "Start " + serviceName);
                    // This CSotaMotion is used only to read the ID list. It is never connected,
                    // and playPose receives just the IDs.
                    Byte[] ids = new CSotaMotion(new CRobotMem()).getDefaultIDs();
                    Short[] positions = new Short[ids.length];
                    // The positions array is sized from the ID array so the two match by index. n
                    // IDs give n zeros.
                    Arrays.fill(positions, (short) 0);
                    response.setIsSuccess(SotaUtils.playPose(serviceName, ids, positions));
                });
    }
}
