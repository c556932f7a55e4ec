package avk.logperspective.wc4;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Test helper: starts the standalone server in this JVM once (LogPerspective.main, home = the
 * working directory, with a new configuration) and acts as one browser session. It posts mainForm the way wscripts.js does:
 * the page's fields, the trigger field of what is clicked and _target.
 */
public class WebSession {

    /** The server's port; a test that starts a server of its own sets it first. */
    static int port;

    private String cookie;
    /** The HTML of the window in use. */
    public String page;
    /** Every alert the pages asked for, in order. */
    public final List<String> alerts = new ArrayList<String>();
    /** Windows that the pages opened, as their URIs. */
    public final List<String> openedWindows = new ArrayList<String>();

    public WebSession() throws Exception {
        startServer();
    }

    public static synchronized int startServer() throws Exception {
        if (port == 0) {
            new File("config.xml").delete();
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            Thread server = new Thread(() -> LogPerspective.main(new String[] {"-port", "" + port}));
            server.setDaemon(true);
            server.start();
            for (int i = 0; i < 100; i++) {
                try (Socket probe = new Socket("localhost", port)) {
                    break;
                } catch (Exception e) {
                    Thread.sleep(100);
                }
            }
        }
        return port;
    }

    /** Loads the main window (or a window opened by the page, given its URI). */
    public String open(String argUri) throws Exception {
        page = request(argUri, null);
        return page;
    }

    public String open() throws Exception {
        return open("/");
    }

    public String get(String argUri) throws Exception {
        return request(argUri, null);
    }

    /** Gets argUri in this session as bytes (an image, a served file). */
    public byte[] getBytes(String argUri) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + port + argUri).openConnection();
        if (cookie != null) {
            connection.setRequestProperty("Cookie", cookie);
        }
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }

    /** Sets the input, text area or select that follows the label text on the page. */
    public void set(String argLabel, String argValue) {
        set(argLabel, 0, argValue);
    }

    /** Sets the field that follows the n-th (from 0) label showing that text, e.g. a nested editor's. */
    public void set(String argLabel, int argIndex, String argValue) {
        String name = fieldAfter(argLabel, argIndex);
        Matcher select = Pattern.compile("<select[^>]*name='" + name + "'.*?</select>", Pattern.DOTALL).matcher(page);
        if (select.find()) {
            Matcher option = Pattern.compile("<option value='(\\d+)'[^>]*>" + Pattern.quote(argValue) + "<").matcher(select.group());
            if (!option.find()) {
                throw new IllegalArgumentException("No option " + argValue + " in " + select.group());
            }
            argValue = option.group(1);
        }
        overrides.put(name, argValue);
    }

    /** Ticks or clears the check box that follows the label text. */
    public void check(String argLabel, boolean argChecked) {
        overrides.put(fieldAfter(argLabel), argChecked ? "on" : null);
    }

    /** Ticks or clears the check box of the grid row showing argRowText (the box before the text). */
    public void tick(String argRowText, boolean argChecked) {
        int at = page.indexOf(">" + argRowText + "<");
        Matcher m = Pattern.compile("<input[^>]*type='checkbox'[^>]*name='([^']*)'").matcher(page.substring(0, Math.max(at, 0)));
        String name = null;
        while (m.find()) {
            name = m.group(1);
        }
        if (at < 0 || name == null) {
            throw new IllegalArgumentException("No check box before " + argRowText);
        }
        overrides.put(name, argChecked ? "on" : null);
    }

    /**
     * Clicks the button, link, tab or grid cell showing argText (the n-th one, from 0) and runs
     * its client function's submit.
     */
    public String click(String argText, int argIndex) throws Exception {
        Matcher m = Pattern.compile("(?:value='" + Pattern.quote(argText) + "'[^>]*onClick='([^']*)'"
            + "|onClick='([^']*)'[^>]*>" + Pattern.quote(argText) + "<)").matcher(page);
        for (int i = 0; i <= argIndex; i++) {
            if (!m.find()) {
                throw new IllegalArgumentException("Nothing to click showing " + argText);
            }
        }
        String call = decode(m.group(1) != null ? m.group(1) : m.group(2));
        List<String> args = new ArrayList<String>();
        Matcher a = Pattern.compile("'([^']*)'|\"([^\"]*)\"|([\\w.-]+)").matcher(call.substring(call.indexOf('(') + 1));
        while (a.find()) {
            args.add(a.group(1) != null ? a.group(1) : a.group(2) != null ? a.group(2) : a.group(3));
        }
        String function = call.substring(0, call.indexOf('('));
        String target = null;
        if (function.equals("WButton_onClick")) {
            overrides.put(args.get(0), "1");
            target = args.get(1);
        } else if (function.equals("WTabBox_onClick")) {
            overrides.put(args.get(0), args.get(1));
        } else if (function.equals("WGrid_onClick")) {
            overrides.put(args.get(0), args.get(1));
            overrides.put(args.get(2), args.get(3));
            target = args.get(4);
        } else if (function.equals("WPageBar_onClick")) {
            overrides.put(args.get(0), args.get(1));
            target = args.get(2);
        } else {
            throw new IllegalArgumentException("Unknown client function " + call);
        }
        return submit("null".equals(target) ? null : target);
    }

    public String click(String argText) throws Exception {
        return click(argText, 0);
    }

    /**
     * Posts the form to target: null renders this window again; a submit into "xframe" leaves
     * the window and the response (with its alerts) is returned.
     */
    public String submit(String argTarget) throws Exception {
        Map<String, String> form = fields();
        form.putAll(overrides);
        overrides.clear();
        form.put("_target", argTarget == null ? "" : argTarget);
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> field : form.entrySet()) {
            if (field.getValue() != null) {
                body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(field.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(field.getValue(), "UTF-8"));
            }
        }
        String response = request("/", body.toString());
        if (argTarget == null) {
            page = response;
        }
        return response;
    }

    private final Map<String, String> overrides = new LinkedHashMap<String, String>();

    private Map<String, String> fields() {
        Map<String, String> form = new LinkedHashMap<String, String>();
        Matcher input = Pattern.compile("<input([^>]*)>").matcher(page);
        while (input.find()) {
            String tag = input.group(1);
            String name = attribute(tag, "name");
            if (name == null || ("checkbox".equals(attribute(tag, "type")) && !tag.contains(" checked"))) {
                continue;
            }
            String value = attribute(tag, "value");
            form.put(name, value == null ? "on" : value);
        }
        Matcher area = Pattern.compile("<textarea[^>]*name='([^']*)'[^>]*>(.*?)</textarea>", Pattern.DOTALL).matcher(page);
        while (area.find()) {
            form.put(area.group(1), decode(area.group(2)));
        }
        Matcher select = Pattern.compile("<select[^>]*name='([^']*)'(.*?)</select>", Pattern.DOTALL).matcher(page);
        while (select.find()) {
            Matcher selected = Pattern.compile("<option value='([^']*)' selected").matcher(select.group(2));
            Matcher first = Pattern.compile("<option value='([^']*)'").matcher(select.group(2));
            form.put(select.group(1), selected.find() ? selected.group(1) : first.find() ? first.group(1) : "");
        }
        return form;
    }

    private String fieldAfter(String argLabel) {
        return fieldAfter(argLabel, 0);
    }

    private String fieldAfter(String argLabel, int argIndex) {
        int at = page.indexOf(">" + argLabel);
        for (int i = 0; i < argIndex && at >= 0; i++) {
            at = page.indexOf(">" + argLabel, at + 1);
        }
        if (at < 0) {
            throw new IllegalArgumentException("No label " + argLabel);
        }
        Matcher m = Pattern.compile("<(?:input|textarea|select)(?![^>]*type='hidden')[^>]*name='([^']*)'").matcher(page);
        if (!m.find(at)) {
            throw new IllegalArgumentException("No field after " + argLabel);
        }
        return m.group(1);
    }

    private static String attribute(String argTag, String argName) {
        Matcher m = Pattern.compile("\\b" + argName + "='([^']*)'").matcher(argTag);
        return m.find() ? decode(m.group(1)) : null;
    }

    private static String decode(String argText) {
        return argText.replace("&#39;", "'").replace("&quot;", "\"").replace("&lt;", "<")
            .replace("&gt;", ">").replace("&amp;", "&");
    }

    private String request(String argUri, String argBody) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + port + argUri).openConnection();
        if (cookie != null) {
            connection.setRequestProperty("Cookie", cookie);
        }
        if (argBody != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(argBody.getBytes("UTF-8"));
            }
        }
        String setCookie = connection.getHeaderField("Set-Cookie");
        if (setCookie != null) {
            cookie = setCookie.split(";")[0];
        }
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            if (in != null) {
                in.transferTo(data);
            }
        }
        String response = data.toString("UTF-8");
        Matcher alert = Pattern.compile("alert\\('((?:[^'\\\\]|\\\\.)*)'\\)").matcher(response);
        while (alert.find()) {
            alerts.add(alert.group(1).replace("\\n", "\n").replace("\\'", "'").replace("\\\\", "\\"));
        }
        Matcher window = Pattern.compile("window\\.open\\('([^']+)'").matcher(response);
        while (window.find()) {
            openedWindows.add(window.group(1).startsWith("/") ? window.group(1) : "/" + window.group(1));
        }
        return response;
    }
}
