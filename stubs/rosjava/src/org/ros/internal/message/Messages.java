// Part of the rosjava replacement: message instances (proxies over the generated interfaces), ROS 1
// serialisation, md5sums and TCPROS connection headers.
package org.ros.internal.message;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.ros.exception.RosRuntimeException;

public final class Messages {

    /** The field values of one message, keyed by the camel-cased field name. */
    private static class Values extends HashMap<String, Object> implements InvocationHandler {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            String name = method.getName();
            if (name.startsWith("set")) {
                put(name.substring(3), args[0]);
                return null;
            } else if (name.startsWith("get")) {
                return get(name.substring(3));
            }
            return name.equals("equals") ? proxy == args[0] : name.equals("hashCode") ? System.identityHashCode(proxy) : toString();
        }
    }

    public static Class<?> classOf(String rosType) {
        try {
            return Class.forName(rosType.replace('/', '.'));
        } catch (ClassNotFoundException e) {
            throw new RosRuntimeException(e);
        }
    }

    private static List<String[]> fields(Class<?> type) {
        List<String[]> fields = new ArrayList<>();
        try {
            for (String line : ((String) type.getField("_DEFINITION").get(null)).split("\n")) {
                if (!line.isEmpty()) {
                    String[] field = line.split(" ");
                    String camel = "";
                    for (String word : field[1].split("_")) {
                        camel += Character.toUpperCase(word.charAt(0)) + word.substring(1);
                    }
                    fields.add(new String[] {field[0], field[1], camel});
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new RosRuntimeException(e);
        }
        return fields;
    }

    /** A message type named in a field is in the package of the message that names it. */
    private static Class<?> nested(Class<?> owner, String type) {
        return classOf(owner.getPackage().getName() + "." + type.replace("[]", ""));
    }

    @SuppressWarnings("unchecked")
    public static <T> T newMessage(Class<?> type) {
        Values values = new Values();
        for (String[] field : fields(type)) {
            Object value;
            // Only bool, int16, int32, int64, float64, string and arrays are built in here; other
            // ROS 1 built-ins, such as uint8, float32 or time, fall to the default branch, are
            // looked up as message classes, and end in a RosRuntimeException.
            switch (field[0]) {
                case "bool": value = false; break;
                case "int16": value = (short) 0; break;
                case "int32": value = 0; break;
                case "int64": value = 0L; break;
                case "float64": value = 0.0; break;
                case "string": value = ""; break;
                case "int16[]": value = new short[0]; break;
                default: value = field[0].endsWith("[]") ? new ArrayList<>() : newMessage(nested(type, field[0]));
            }
            values.put(field[2], value);
        }
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, values);
    }

    public static String md5sum(Class<?>... types) {
        String text = "";
        for (Class<?> type : types) {
            List<String> lines = new ArrayList<>();
            for (String[] field : fields(type)) {
                boolean builtIn = Character.isLowerCase(field[0].charAt(0));
                lines.add((builtIn ? field[0] : md5sum(nested(type, field[0]))) + " " + field[1]);
            }
            text += String.join("\n", lines);
        }
        return DigestUtils.md5Hex(text);
    }

    public static byte[] serialize(Object message) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, message.getClass().getInterfaces()[0], message);
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, Class<?> type, Object message) {
        Values values = (Values) Proxy.getInvocationHandler(message);
        for (String[] field : fields(type)) {
            writeValue(out, type, field[0], values.get(field[2]));
        }
    }

    private static void writeValue(ByteArrayOutputStream out, Class<?> owner, String type, Object value) {
        ByteBuffer buffer = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
        if (value instanceof short[]) {
            short[] array = (short[]) value;
            buffer.putInt(array.length);
            out.write(buffer.array(), 0, 4);
            for (short element : array) {
                writeValue(out, owner, "int16", element);
            }
            return;
        } else if (value instanceof List) {
            buffer.putInt(((List<?>) value).size());
            out.write(buffer.array(), 0, 4);
            for (Object element : (List<?>) value) {
                writeValue(out, owner, type.replace("[]", ""), element);
            }
            return;
        }
        switch (type) {
            case "bool": buffer.put((byte) ((Boolean) value ? 1 : 0)); break;
            case "int16": buffer.putShort((Short) value); break;
            case "int32": buffer.putInt((Integer) value); break;
            case "int64": buffer.putLong((Long) value); break;
            case "float64": buffer.putDouble((Double) value); break;
            case "string":
                byte[] text = ((String) value).getBytes(StandardCharsets.UTF_8);
                buffer.putInt(text.length);
                out.write(buffer.array(), 0, 4);
                out.write(text, 0, text.length);
                return;
            default:
                write(out, nested(owner, type), value);
                return;
        }
        out.write(buffer.array(), 0, buffer.position());
    }

    public static <T> T deserialize(Class<?> type, byte[] body) {
        return read(ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN), type);
    }

    private static <T> T read(ByteBuffer in, Class<?> type) {
        T message = newMessage(type);
        Values values = (Values) Proxy.getInvocationHandler(message);
        for (String[] field : fields(type)) {
            values.put(field[2], readValue(in, type, field[0]));
        }
        return message;
    }

    private static Object readValue(ByteBuffer in, Class<?> owner, String type) {
        if (type.equals("int16[]")) {
            short[] array = new short[in.getInt()];
            for (int i = 0; i < array.length; i++) {
                array[i] = in.getShort();
            }
            return array;
        } else if (type.endsWith("[]")) {
            List<Object> list = new ArrayList<>();
            for (int i = in.getInt(); i > 0; i--) {
                list.add(readValue(in, owner, type.replace("[]", "")));
            }
            return list;
        }
        switch (type) {
            case "bool": return in.get() != 0;
            case "int16": return in.getShort();
            case "int32": return in.getInt();
            case "int64": return in.getLong();
            case "float64": return in.getDouble();
            case "string":
                byte[] text = new byte[in.getInt()];
                in.get(text);
                return new String(text, StandardCharsets.UTF_8);
            default: return read(in, nested(owner, type));
        }
    }

    /** Reads one length-prefixed block: a connection header, a request or a response body. */
    public static byte[] readBlock(DataInputStream in) throws IOException {
        byte[] block = new byte[Integer.reverseBytes(in.readInt())];
        in.readFully(block);
        return block;
    }

    public static void writeBlock(OutputStream out, byte[] block) throws IOException {
        out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(block.length).array());
        out.write(block);
        out.flush();
    }

    public static Map<String, String> readHeader(DataInputStream in) throws IOException {
        ByteBuffer block = ByteBuffer.wrap(readBlock(in)).order(ByteOrder.LITTLE_ENDIAN);
        Map<String, String> header = new HashMap<>();
        while (block.hasRemaining()) {
            String field = (String) readValue(block, null, "string");
            header.put(field.substring(0, field.indexOf('=')), field.substring(field.indexOf('=') + 1));
        }
        return header;
    }

    public static void writeHeader(OutputStream out, String... fields) throws IOException {
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        for (String field : fields) {
            writeValue(header, null, "string", field);
        }
        writeBlock(out, header.toByteArray());
    }
}
