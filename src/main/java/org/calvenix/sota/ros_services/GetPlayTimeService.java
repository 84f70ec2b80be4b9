/*
 * Answers the play length of a sound. It opens the requested file in the sound folder with Java
 * Sound and divides the frame count by the frame rate.
 */
package org.calvenix.sota.ros_services;

import java.io.File;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import jp.vstone.RobotLib.CRobotUtil;

import org.calvenix.sota.utils.SotaConstants;
import org.calvenix.sota.utils.SotaUtils;
import org.ros.namespace.GraphName;
import org.ros.node.AbstractNodeMain;
import org.ros.node.ConnectedNode;

import calvenix_sota_modules.SotaGetPlayTimeRequest;
import calvenix_sota_modules.SotaGetPlayTimeResponse;

/**
 * Service node that answers the length in seconds of a sound file.
 */
public class GetPlayTimeService extends AbstractNodeMain {
    private String serviceName = "calvenix/sota/" + SotaUtils.getHostName() + "/get_play_time";

    @Override
    public GraphName getDefaultNodeName() {
        // The random suffix separates the node names of instances on one host.
        return GraphName.of(serviceName + (int) (Math.random() * Integer.MAX_VALUE));
    }

    @Override
    public void onStart(ConnectedNode connectedNode) {
        connectedNode.newServiceServer(serviceName,
                "calvenix_sota_modules/SotaGetPlayTime",
                (SotaGetPlayTimeRequest request, SotaGetPlayTimeResponse response) -> {
                    CRobotUtil.Log(serviceName, "Start " + serviceName);
                    File file = new File(SotaConstants.SOUND_DIR + request.getSoundFileName());
                    // try-with-resources closes the stream. A missing, unreadable or unsupported
                    // file lands in the catch, which reports failure.
                    try (AudioInputStream stream = AudioSystem.getAudioInputStream(file)) {
                        // For example, 88200 frames at 44100 frames per second give 2.0 s. The
                        // double cast keeps the fractional part.
                        response.setPlayTime(stream.getFrameLength() / (double) stream.getFormat().getFrameRate());
                        response.setIsSuccess(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                        response.setIsSuccess(false);
                    }
                });
    }
}
