/*
 * Transcribes speech. It records for the requested time into one fixed WAV file in the record
 * folder. It then sends that file to IBM Watson Speech to Text, using the API key held in
 * ServiceServerMain.sotaConfig, and answers with the first transcript of the first result. A
 * failed recording, or any exception during the Watson step, gives a failed response.
 */
package org.calvenix.sota.ros_services;

import com.ibm.cloud.sdk.core.service.security.IamOptions;
import com.ibm.watson.speech_to_text.v1.SpeechToText;
import com.ibm.watson.speech_to_text.v1.model.RecognizeOptions;
import com.ibm.watson.speech_to_text.v1.model.SpeechRecognitionResults;

import java.io.File;

import jp.vstone.RobotLib.CRobotUtil;

import org.calvenix.sota.ServiceServerMain;
import org.calvenix.sota.utils.SotaConstants;
import org.calvenix.sota.utils.SotaUtils;
import org.ros.namespace.GraphName;
import org.ros.node.AbstractNodeMain;
import org.ros.node.ConnectedNode;

import calvenix_sota_modules.SotaSpeechToTextRequest;
import calvenix_sota_modules.SotaSpeechToTextResponse;

/**
 * Service node that records speech and transcribes it with Watson Speech to Text.
 */
public class SpeechToTextService extends AbstractNodeMain {
    private String serviceName = "calvenix/sota/" + SotaUtils.getHostName() + "/speech_to_text";

    @Override
    public GraphName getDefaultNodeName() {
        // The random suffix keeps apart the node names of instances on one host.
        return GraphName.of(serviceName + (int) (Math.random() * Integer.MAX_VALUE));
    }

    @Override
    public void onStart(ConnectedNode connectedNode) {
        connectedNode.newServiceServer(serviceName,
                "calvenix_sota_modules/SotaSpeechToText",
                (SotaSpeechToTextRequest request, SotaSpeechToTextResponse response) -> {
                    CRobotUtil.Log(serviceName, "Start " + serviceName);
                    // Every request records into this same file, overwriting the previous
                    // recording.
                    String recordFilePath = SotaConstants.RECORD_DIR + "speech_to_text.wav";
                    // A failed recording returns at once, before any network call is made.
                    if (!SotaUtils.record(serviceName, recordFilePath, request.getRecordingTime())) {
                        response.setIsSuccess(false);
                        return;
                    }
                    try {
                        // A new client is built on each request from the key in the shared config.
                        IamOptions options = new IamOptions.Builder()
                                .apiKey(ServiceServerMain.sotaConfig.getWatson_speech_to_text_api_key())
                                .build();
                        SpeechToText speechToText = new SpeechToText(options);
                        speechToText.setEndPoint("https://gateway-tok.watsonplatform.net/speech-to-text/api/");
                        // The Japanese model unless the language is a case-insensitive "english".
                        String model = "ja-JP_BroadbandModel";
                        // For example, "English" matches, but "en" does not and keeps the Japanese
                        // model.
                        if (request.getLanguage().toLowerCase().equals("english")) {
                            model = "en-US_BroadbandModel";
                        }
                        // The audio is declared as audio/wav, matching the .wav name of the
                        // recorded file.
                        RecognizeOptions recognizeOptions = new RecognizeOptions.Builder()
                                .audio(new File(recordFilePath))
                                .contentType("audio/wav")
                                .model(model)
                                .build();
                        SpeechRecognitionResults results = speechToText.recognize(recognizeOptions).execute().getResult();
                        // Only result 0 and its alternative 0 are used. An empty list throws
                        // IndexOutOfBoundsException, which the catch turns into a failed response.
                        response.setText(results.getResults().get(0).getAlternatives().get(0).getTranscript());
                        response.setIsSuccess(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                        response.setIsSuccess(false);
                    }
                });
    }
}
