/*
 * Exposes a ROS service that speaks a text on the robot with eye color and motion, caching each
 * synthesized voice as a WAV file named after the text's hash. A request first looks for the
 * cached file and plays it through SotaUtils.sayFile if the robot connects. Otherwise it runs one
 * of four text-to-speech engines, chosen by the request's engine type, to write that file, then
 * checks for it again and plays it. The engine methods return nothing, so the final existence
 * check decides success.
 */
package org.calvenix.sota.ros_services;

import com.google.cloud.texttospeech.v1.AudioConfig;
import com.google.cloud.texttospeech.v1.AudioEncoding;
import com.google.cloud.texttospeech.v1.SsmlVoiceGender;
import com.google.cloud.texttospeech.v1.SynthesisInput;
import com.google.cloud.texttospeech.v1.SynthesizeSpeechResponse;
import com.google.cloud.texttospeech.v1.TextToSpeechClient;
import com.google.cloud.texttospeech.v1.VoiceSelectionParams;
import com.google.protobuf.ByteString;
import com.ibm.cloud.sdk.core.service.security.IamOptions;
import com.ibm.watson.text_to_speech.v1.TextToSpeech;
import com.ibm.watson.text_to_speech.v1.model.SynthesizeOptions;
import com.ibm.watson.text_to_speech.v1.util.WaveUtils;

import java.awt.Color;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import jp.vstone.RobotLib.CRobotMem;
import jp.vstone.RobotLib.CRobotUtil;
import jp.vstone.RobotLib.CSotaMotion;
import jp.vstone.sotatalk.TextToSpeechSota;

import org.apache.commons.codec.digest.DigestUtils;
import org.calvenix.sota.ServiceServerMain;
import org.calvenix.sota.utils.SotaUtils;
import org.calvenix.sota.utils.StringToColorMap;
import org.ros.exception.RemoteException;
import org.ros.exception.RosRuntimeException;
import org.ros.exception.ServiceNotFoundException;
import org.ros.namespace.GraphName;
import org.ros.node.AbstractNodeMain;
import org.ros.node.ConnectedNode;
import org.ros.node.service.ServiceClient;
import org.ros.node.service.ServiceResponseListener;

import calvenix_sota_modules.GenerateVoiceFromTextRequest;
import calvenix_sota_modules.GenerateVoiceFromTextResponse;
import calvenix_sota_modules.SotaSpeakWithMotionRequest;
import calvenix_sota_modules.SotaSpeakWithMotionResponse;

public class SpeakWithMotionService extends AbstractNodeMain {
    /**
     * Built from the host name, so each robot serves its own path, for example
     * calvenix/sota/sota01/speak_with_motion.
     */
    private String serviceName = "calvenix/sota/" + SotaUtils.getHostName() + "/speak_with_motion";

    /**
     * These values are matched exactly, case included, against the request's engine type in
     * onStart.
     */
    private static final String TextToSpeechEngineGoogle = "Google";
    private static final String TextToSpeechEngineWatson = "Watson";
    private static final String TextToSpeechEngineOpenJTalk = "OpenJTalk";
    private static final String TextToSpeechEngineSotaCloud = "SotaCloud";

    /**
     * The leading slash makes this an absolute ROS name, unlike the relative service name above.
     */
    private static final String GENERATE_VOICE_FROM_TEXT_SERVICE = "/calvenix/speech/generate_voice_from_text";

    @Override
    public GraphName getDefaultNodeName() {
        // A random non-negative int is appended, so several launches of this node rarely share a
        // node name while the service name stays fixed.
        return GraphName.of(serviceName + (int) (Math.random() * Integer.MAX_VALUE));
    }

    private void textToSpeechByGoogle(String text, String language, String voiceWavFilePath) {
        // Japanese is the default: the Japanese word for Japanese also maps to ja-JP, any case of
        // "english" gives en-US, and any other language falls back to ja-JP.
        String languageCode = "ja-JP";
        if (language.equals("日本語")) {
            languageCode = "ja-JP";
        } else if (language.toLowerCase().equals("english")) {
            languageCode = "en-US";
        }
        // The client is closed by try-with-resources; an IOException while creating it or writing
        // the file is only printed, leaving no file for the caller to find.
        try (TextToSpeechClient textToSpeechClient = TextToSpeechClient.create()) {
            SynthesisInput input = SynthesisInput.newBuilder().setText(text).build();
            VoiceSelectionParams voice =
                    VoiceSelectionParams.newBuilder()
                            .setLanguageCode(languageCode)
                            .setSsmlGender(SsmlVoiceGender.FEMALE)
                            .build();
            // LINEAR16 = linear pulse code modulation (PCM)
            AudioConfig audioConfig = AudioConfig.newBuilder().setAudioEncoding(AudioEncoding.LINEAR16).build();

            SynthesizeSpeechResponse response =
                    textToSpeechClient.synthesizeSpeech(input, voice, audioConfig);
            ByteString audioContents = response.getAudioContent();
            // The LINEAR16 audio bytes are written unchanged as the cached WAV file.
            try (OutputStream out = new FileOutputStream(voiceWavFilePath)) {
                out.write(audioContents.toByteArray());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private void textToSpeechByWatson(String text, String language, String voiceWavFilePath) {
        // The API key is read from ServiceServerMain.sotaConfig.
        IamOptions options = new IamOptions.Builder()
                .apiKey(ServiceServerMain.sotaConfig.getWatson_text_to_speech_api_key())
                .build();
        String endPoint = "https://gateway-tok.watsonplatform.net/text-to-speech/api/";
        TextToSpeech textToSpeech = new TextToSpeech(options);
        textToSpeech.setEndPoint(endPoint);
        try {
            // Any language other than a case-insensitive "english" uses the Japanese voice model.
            String model = "ja-JP_EmiVoice";
            if (language.toLowerCase().equals("english")) {
                model = "en-US_AllisonVoice";
            }
            SynthesizeOptions synthesizeOptions = new SynthesizeOptions.Builder()
                    .text(text)
                    .accept("audio/wav")
                    .voice(model)
                    .build();
            InputStream inputStream = textToSpeech.synthesize(synthesizeOptions).execute().getResult();

            // The synthesized stream passes through reWriteWaveHeader before copying, so the saved
            // file carries the rewritten WAV header.
            InputStream in = WaveUtils.reWriteWaveHeader(inputStream);
            OutputStream out = new FileOutputStream(voiceWavFilePath);
            byte[] buffer = new byte[1024];
            int length;
            // Copies in 1024-byte chunks until read returns -1; a read of 0 would also end the
            // loop, which a blocking stream does not return for a non-empty buffer.
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
            out.close();
            in.close();
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks a remote service to generate the voice, then fetches it over HTTP with wget into the
     * cache path. The call is asynchronous, so this method polls for the file afterwards; wget writes
     * to a ".part" file that is moved into the cache path only when the download has ended well.
     */
    private void textToSpeechByOpenJTalk(ConnectedNode connectedNode, String text, String voiceId, String voiceURL, String voiceWavFilePath) {
        try {
            ServiceClient<GenerateVoiceFromTextRequest, GenerateVoiceFromTextResponse> serviceClient = connectedNode.newServiceClient(GENERATE_VOICE_FROM_TEXT_SERVICE, "calvenix_sota_modules/GenerateVoiceFromText");
            // The hash sent here is the same voiceId that names the file at the end of voiceURL,
            // built in onStart.
            GenerateVoiceFromTextRequest generateVoiceFromTextRequest = serviceClient.newMessage();
            generateVoiceFromTextRequest.setText(text);
            generateVoiceFromTextRequest.setHashValue(voiceId);
            serviceClient.call(generateVoiceFromTextRequest, new ServiceResponseListener<GenerateVoiceFromTextResponse>() {
                @Override
                public void onSuccess(GenerateVoiceFromTextResponse generateVoiceFromTextResponse) {
                    try {
                        String partFilePath = voiceWavFilePath + ".part";
                        // Arguments are passed as a list, not through a shell, and waitFor blocks
                        // this callback until wget exits.
                        Process process = new ProcessBuilder("wget", "-O", partFilePath, voiceURL).start();
                        // On a non-zero exit the .part file is left in place and the cache path
                        // never appears, so the wait below runs its full 30 seconds.
                        if (process.waitFor() == 0) {
                            Files.move(Paths.get(partFilePath), Paths.get(voiceWavFilePath), StandardCopyOption.REPLACE_EXISTING);
                        }
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    generateVoiceFromTextResponse.setIsSuccess(true);
                }

                @Override
                public void onFailure(RemoteException e) {
                    throw new RosRuntimeException(e);
                }
            });
            // Wait up to 30 seconds for the downloaded voice file to appear
            int sleepTime = 500;
            int maxSleepTime = sleepTime * 60;
            // i counts elapsed milliseconds: 60 sleeps of 500 give 30000. The loop leaves on the
            // first check that finds the complete file, or returns silently at the limit.
            for (int i = 0; i < maxSleepTime; i += sleepTime) {
                // Sleeping comes before the first check, so even a file that appears at once costs
                // 500 ms.
                Thread.sleep(sleepTime);
                if (Files.exists(Paths.get(voiceWavFilePath))) {
                    break;
                }
            }
        } catch (ServiceNotFoundException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void textToSpeechBySotaCloud(String text, String voiceWavFilePath) {
        try {
            // getTTSFile may return null; either that or a path that no longer exists leaves no
            // cached file, and the request then fails.
            String sotaCloudRecFilePath = TextToSpeechSota.getTTSFile(text);
            if (sotaCloudRecFilePath != null && Files.exists(Paths.get(sotaCloudRecFilePath))) {
                // Moves without REPLACE_EXISTING, so an already present target raises IOException,
                // which is printed.
                Files.move(Paths.get(sotaCloudRecFilePath), Paths.get(voiceWavFilePath));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart(ConnectedNode connectedNode) {
        connectedNode.newServiceServer(serviceName,
                "calvenix_sota_modules/SotaSpeakWithMotion",
                (SotaSpeakWithMotionRequest request, SotaSpeakWithMotionResponse response) -> {
                    CRobotUtil.Log(serviceName, "Start " + serviceName);
                    CRobotMem mem = new CRobotMem();
                    CSotaMotion motion = new CSotaMotion(mem);
                    //Colorオブジェクトに変換
                    String eyesColorName = request.getEyesColor();
                    // An unknown or missing color name falls back to black.
                    Color eyesColor = StringToColorMap.colorMap.getOrDefault(eyesColorName, Color.BLACK);

                    String text = request.getText();
                    // Hashes the text with SHA-1 into 40 hex characters, so the same text always
                    // maps to the same ./voice/<hash>.wav whatever engine or language is
                    // requested, and a cached voice is reused across both.
                    String voiceId = DigestUtils.shaHex(text);
                    String voiceFile = voiceId + ".wav";
                    String voiceWavFilePath = "./voice/" + voiceFile;
                    String language = request.getLanguage();
                    String engineType = request.getEngineType();
                    String motionType = request.getMotionType();
                    CRobotUtil.Log(serviceName, "Check Voice File: " + voiceWavFilePath);
                    // && short-circuits: a missing file skips Connect here, while a present file
                    // with a failed connection falls into the synthesis branch and regenerates it
                    // before trying to connect again.
                    if (Files.exists(Paths.get(voiceWavFilePath)) && mem.Connect()) {
                        CRobotUtil.Log(serviceName, "Voice File is found.: " + voiceWavFilePath);
                        SotaUtils.sayFile(serviceName, motion, eyesColor, motionType, voiceWavFilePath);
                        response.setIsSuccess(true);
                    } else {
                        // An engine type matching none of the cases synthesizes nothing, so the
                        // request then succeeds only if the file already exists and the second
                        // connection works.
                        switch (engineType) {
                            case TextToSpeechEngineSotaCloud:
                                textToSpeechBySotaCloud(text, voiceWavFilePath);
                                break;
                            case TextToSpeechEngineGoogle:
                                textToSpeechByGoogle(text, language, voiceWavFilePath);
                                break;
                            case TextToSpeechEngineWatson:
                                textToSpeechByWatson(text, language, voiceWavFilePath);
                                break;
                            case TextToSpeechEngineOpenJTalk:
                                // The download URL points at port 8085 on the ROS master host and
                                // ends with the same hash-based file name as the local cache path.
                                String voiceURL = "http://" + ServiceServerMain.sotaConfig.getRos_master_hostname() + ":8085/calvenix_sota_modules/voice/" + voiceFile;
                                textToSpeechByOpenJTalk(connectedNode, text, voiceId, voiceURL, voiceWavFilePath);
                                break;
                        }
                        // Checked again because the engine methods return no result, and a file
                        // exists only if one of them produced it or it was already cached.
                        if (Files.exists(Paths.get(voiceWavFilePath)) && mem.Connect()) {
                            CRobotUtil.Log(serviceName, "Play Voice File: " + voiceWavFilePath);
                            SotaUtils.sayFile(serviceName, motion, eyesColor, motionType, voiceWavFilePath);
                            response.setIsSuccess(true);
                        } else {
                            CRobotUtil.Log(serviceName, "Voice File is not found.: " + voiceWavFilePath);
                            response.setIsSuccess(false);
                        }
                    }
                });
    }
}
