// Stands in for rosjava's message generation: turns <package>/msg/*.msg and <package>/srv/*.srv into
// Java interfaces with _TYPE, _DEFINITION and a getter and setter per field. Run at generate-sources.
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GenerateMessages {
    private static final Map<String, String> JAVA_TYPES = new HashMap<>();

    static {
        String[] pairs = {"bool", "boolean", "int16", "short", "int32", "int", "int64", "long", "float64", "double",
                "string", "String", "int16[]", "short[]", "string[]", "java.util.List<String>"};
        for (int i = 0; i < pairs.length; i += 2) {
            JAVA_TYPES.put(pairs[i], pairs[i + 1]);
        }
    }

    public static void main(String[] args) throws IOException {
        Path in = Paths.get(args[0]);
        String pkg = in.getFileName().toString();
        Path out = Files.createDirectories(Paths.get(args[1], pkg));
        for (String kind : new String[] {"msg", "srv"}) {
            try (DirectoryStream<Path> files = Files.newDirectoryStream(in.resolve(kind))) {
                for (Path file : files) {
                    String name = file.getFileName().toString().replaceFirst("\\.\\w+$", "");
                    String[] parts = new String(Files.readAllBytes(file), StandardCharsets.UTF_8).split("(?m)^---$", 2);
                    if (kind.equals("msg")) {
                        write(out, pkg, name, parts[0]);
                    } else {
                        write(out, pkg, name + "Request", parts[0]);
                        write(out, pkg, name + "Response", parts[1]);
                    }
                }
            }
        }
    }

    private static void write(Path out, String pkg, String name, String text) throws IOException {
        // The interface extends nothing, while rosjava's generated message interfaces extend
        // org.ros.internal.message.Message.
        StringBuilder java = new StringBuilder("package " + pkg + ";\n\npublic interface " + name + " {\n");
        List<String> lines = new ArrayList<>();
        for (String line : text.split("\n")) {
            line = line.replaceAll("#.*", "").trim();
            if (line.isEmpty()) {
                continue;
            }
            String[] field = line.split("\\s+");
            lines.add(field[0] + " " + field[1]);
            // Other built-in arrays, such as float64[], become java.util.List<float64>, whereas
            // rosjava gives double[].
            String type = JAVA_TYPES.getOrDefault(field[0],
                    field[0].endsWith("[]") ? "java.util.List<" + field[0].replace("[]", ">") : field[0]);
            String camel = "";
            for (String word : field[1].split("_")) {
                camel += Character.toUpperCase(word.charAt(0)) + word.substring(1);
            }
            java.append("    " + type + " get" + camel + "();\n\n    void set" + camel + "(" + type + " value);\n\n");
        }
        // _DEFINITION holds only "type name" lines with comments dropped, unlike rosjava, which
        // embeds the full message text.
        java.append("    String _TYPE = \"" + pkg + "/" + name + "\";\n    String _DEFINITION = \""
                + String.join("\\n", lines) + "\";\n}\n");
        Files.write(out.resolve(name + ".java"), java.toString().getBytes(StandardCharsets.UTF_8));
    }
}
