// Stand-in for the Wi-Fi camera (a device that can't be had here), for tests and the start command.
package camerastub;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The protocol words both sides share: the app's string resources, read by name from its
 * strings.xml so that the camera and the app use one table. The path defaults to
 * src/main/res/values/strings.xml under the working directory; the system property
 * camerastub.strings overrides it.
 */
public final class Strings {
    public static final String PATH_PROPERTY = "camerastub.strings";
    public static final String DEFAULT_PATH = "src/main/res/values/strings.xml";

    private final Map<String, String> values = new HashMap<String, String>();

    private Strings() {
    }

    public static Strings load() throws IOException {
        return load(new File(System.getProperty(PATH_PROPERTY, DEFAULT_PATH)));
    }

    public static Strings load(File file) throws IOException {
        if (!file.isFile()) {
            throw new IOException("string table not found: " + file.getPath());
        }
        Strings s = new Strings();
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setExpandEntityReferences(false);
            NodeList list = f.newDocumentBuilder().parse(file).getElementsByTagName("string");
            for (int i = 0; i < list.getLength(); i++) {
                Element e = (Element) list.item(i);
                s.values.put(e.getAttribute("name"), unescape(e.getTextContent()));
            }
        } catch (Exception e) {
            throw new IOException("cannot read string table " + file.getPath() + ": " + e, e);
        }
        return s;
    }

    /** The value of the named string; a missing name is an error, never a guess. */
    public String get(String name) {
        String v = values.get(name);
        if (v == null) {
            throw new IllegalStateException("string table has no entry " + name);
        }
        return v;
    }

    public boolean has(String name) {
        return values.containsKey(name);
    }

    /** Shorthands for the families of names the protocol uses. */
    public String setting(String id) {
        return get("ambarella_setting_id_" + id);
    }

    public String option(String id) {
        return get("ambarella_setting_option_" + id);
    }

    public String notification(String type) {
        return get("ambarella_notification_" + type);
    }

    public String status(String key) {
        return get("ambarella_get_status_" + key);
    }

    /** Android resource text rules: quotes group, backslash escapes, other whitespace runs fold. */
    static String unescape(String raw) {
        StringBuilder out = new StringBuilder();
        boolean quoted = false;
        boolean space = false;
        String t = raw.trim();
        for (int i = 0; i < t.length(); i++) {
            char c = t.charAt(i);
            if (c == '\\' && i + 1 < t.length()) {
                char n = t.charAt(++i);
                space = false;
                switch (n) {
                    case 'n': out.append('\n'); break;
                    case 't': out.append('\t'); break;
                    case 'u':
                        if (i + 4 < t.length()) {
                            out.append((char) Integer.parseInt(t.substring(i + 1, i + 5), 16));
                            i += 4;
                        }
                        break;
                    default: out.append(n); break;
                }
            } else if (c == '"') {
                quoted = !quoted;
            } else if (!quoted && Character.isWhitespace(c)) {
                if (!space) {
                    out.append(' ');
                }
                space = true;
            } else {
                out.append(c);
                space = false;
            }
        }
        return out.toString();
    }
}
