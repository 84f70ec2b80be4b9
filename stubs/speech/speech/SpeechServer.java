// Stand-in for the ROS-side node that makes OpenJTalk voices: espeak-ng voices, and <folder> served on port 8085.
package speech;

import calvenix_sota_modules.GenerateVoiceFromTextRequest;
import calvenix_sota_modules.GenerateVoiceFromTextResponse;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.*;
import java.util.*;
import org.ros.internal.loader.CommandLineLoader;
import org.ros.namespace.GraphName;
import org.ros.node.*;

public class SpeechServer {
	public static void main(String[] args) throws Exception {
		Path root = Paths.get(args.length > 0 ? args[0] : "speech_server").toAbsolutePath().normalize();
		Path voice = Files.createDirectories(root.resolve("calvenix_sota_modules/voice"));
		Files.createDirectories(root.resolve("calvenix_sota_modules/sound"));
		HttpServer http = HttpServer.create(new InetSocketAddress(8085), 0);
		http.createContext("/", x -> {
			Path f = root.resolve(x.getRequestURI().getPath().substring(1)).normalize();
			byte[] b = f.startsWith(root) && Files.isRegularFile(f) ? Files.readAllBytes(f) : null;
			x.sendResponseHeaders(b == null ? 404 : 200, b == null || b.length == 0 ? -1 : b.length);
			if (b != null) x.getResponseBody().write(b);
			x.close();
		});
		http.start();
		Map<String, String> env = new HashMap<>();
		env.put("ROS_HOSTNAME", "localhost");
		NodeConfiguration config = new CommandLineLoader(Arrays.asList(""), env).build();
		config.setMasterUri(new URI(args.length > 1 ? args[1] : "http://localhost:11311"));
		NodeMainExecutor executor = DefaultNodeMainExecutor.newDefault();
		Runtime.getRuntime().addShutdownHook(new Thread(executor::shutdown));
		executor.execute(new AbstractNodeMain() {
			@Override
			public GraphName getDefaultNodeName() { return GraphName.of("calvenix/speech_server"); }

			@Override
			public void onStart(ConnectedNode node) {
				node.newServiceServer("/calvenix/speech/generate_voice_from_text", "calvenix_sota_modules/GenerateVoiceFromText",
						(GenerateVoiceFromTextRequest q, GenerateVoiceFromTextResponse r) -> {
							try {
								Process p = new ProcessBuilder("espeak-ng", "-w", voice.resolve(q.getHashValue() + ".wav").toString(), q.getText()).inheritIO().start();
								r.setIsSuccess(p.waitFor() == 0);
							} catch (Exception e) {
								e.printStackTrace();
							}
						});
			}
		}, config);
	}
}
