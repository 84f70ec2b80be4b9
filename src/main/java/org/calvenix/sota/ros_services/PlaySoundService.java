/*
 * Plays a sound. It asks SotaUtils.fetchSound for the requested file, connects to the robot and
 * turns the servos on. It then plays the file from the sound folder with CPlayWave and turns the
 * servos off.
 */
package org.calvenix.sota.ros_services;

import jp.vstone.RobotLib.CPlayWave;
import jp.vstone.RobotLib.CRobotMem;
import jp.vstone.RobotLib.CRobotUtil;
import jp.vstone.RobotLib.CSotaMotion;

import org.calvenix.sota.utils.SotaConstants;
import org.calvenix.sota.utils.SotaUtils;
import org.ros.namespace.GraphName;
import org.ros.node.AbstractNodeMain;
import org.ros.node.ConnectedNode;

import calvenix_sota_modules.SotaPlaySoundRequest;
import calvenix_sota_modules.SotaPlaySoundResponse;

/**
 * Service node that plays a sound file.
 */
public class PlaySoundService extends AbstractNodeMain {
    private String serviceName = "calvenix/sota/" + SotaUtils.getHostName() + "/play_sound";

    @Override
    public GraphName getDefaultNodeName() {
        return GraphName.of(serviceName + (int) (Math.random() * Integer.MAX_VALUE));
    }

    @Override
    public void onStart(ConnectedNode connectedNode) {
        connectedNode.newServiceServer(serviceName,
                "calvenix_sota_modules/SotaPlaySound",
                (SotaPlaySoundRequest request, SotaPlaySoundResponse response) -> {
                    CRobotUtil.Log(serviceName, "Start " + serviceName);
                    String name = request.getSoundFileName();
                    CRobotMem mem = new CRobotMem();
                    CSotaMotion motion = new CSotaMotion(mem);
                    // fetchSound runs first and short-circuits. If it returns false, no connection
                    // is tried and the call reports failure.
                    if (SotaUtils.fetchSound(name) && mem.Connect()) {
                        motion.InitRobot_Sota();
                        CRobotUtil.Log(serviceName, "Servo On");
                        motion.ServoOn();
                        // The same name given to fetchSound is joined to SOUND_DIR here, so both
                        // steps refer to one file. Success is set only after PlayWave returns.
                        CPlayWave.PlayWave(SotaConstants.SOUND_DIR + name);
                        CRobotUtil.Log(serviceName, "Servo Off");
                        motion.ServoOff();
                        response.setIsSuccess(true);
                    } else {
                        response.setIsSuccess(false);
                    }
                });
    }
}
