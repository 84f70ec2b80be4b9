/*
 * Serves a ROS request that connects to the robot and turns the servos on. It then saves one still
 * camera picture into the image folder under the requested file name and turns the servos off.
 * Success is reported only when the memory connection was made.
 */
package org.calvenix.sota.ros_services;

import jp.vstone.RobotLib.CRobotMem;
import jp.vstone.RobotLib.CRobotUtil;
import jp.vstone.RobotLib.CSotaMotion;
import jp.vstone.camera.CRoboCamera;

import org.calvenix.sota.utils.SotaConstants;
import org.calvenix.sota.utils.SotaUtils;
import org.ros.namespace.GraphName;
import org.ros.node.AbstractNodeMain;
import org.ros.node.ConnectedNode;

import calvenix_sota_modules.SotaCaptureImageRequest;
import calvenix_sota_modules.SotaCaptureImageResponse;

/**
 * Service node that takes a still picture.
 */
public class CaptureImageService extends AbstractNodeMain {
    /**
     * The host name in the path gives each robot its own service, e.g. host sota1 gives
     * calvenix/sota/sota1/capture_image.
     */
    private String serviceName = "calvenix/sota/" + SotaUtils.getHostName() + "/capture_image";

    @Override
    public GraphName getDefaultNodeName() {
        // A random suffix from 0 to Integer.MAX_VALUE - 1 keeps apart the node names of instances
        // that share a host.
        return GraphName.of(serviceName + (int) (Math.random() * Integer.MAX_VALUE));
    }

    @Override
    public void onStart(ConnectedNode connectedNode) {
        connectedNode.newServiceServer(serviceName,
                "calvenix_sota_modules/SotaCaptureImage",
                (SotaCaptureImageRequest request, SotaCaptureImageResponse response) -> {
                    CRobotUtil.Log(serviceName, "Start " + serviceName);
                    // A new memory link, motion object and camera are built on every call, and the
                    // camera is given that motion object.
                    CRobotMem mem = new CRobotMem();
                    CSotaMotion motion = new CSotaMotion(mem);
                    CRoboCamera cam = new CRoboCamera("/dev/video0", motion);
                    if (mem.Connect()) {
                        motion.InitRobot_Sota();
                        CRobotUtil.Log(serviceName, "Servo On");
                        motion.ServoOn();
                        cam.StillPictureCapture(SotaConstants.IMAGE_DIR + request.getImageFileName());
                        CRobotUtil.Log(serviceName, "Servo Off");
                        motion.ServoOff();
                        response.setIsSuccess(true);
                    } else {
                        response.setIsSuccess(false);
                    }
                });
    }
}
