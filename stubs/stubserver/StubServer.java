/*
 * Stand-in for the app's server, which can't be had here: the form-encoded POST {base}/ApiV1/ API
 * (operation chosen by the "method" field, XML answers), the error-report upload
 * (/api/debug/upload), the beacon-settings download and beacon upload, and a plain sign-in page in
 * place of the web (AD) login. Its state is held in memory, loaded at start from data.xml beside
 * this class; uploads are written to a directory. Start: java -cp target/classes
 * stubserver.StubServer <port, 0 = free> [upload dir]; in a test: new StubServer(dir).start(0).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class StubServer {

    /** Detail lists sent only by "alarmformated", not in the "alarms" list. */
    private static final List<String> DETAILS = Arrays.asList("alarmview", "userview", "logview", "reasonalternatives",
            "actionalternatives", "transferalternatives", "replyalternatives", "contacts");

    /** The calls that act on one alarm and leave a line in its log. */
    private static final List<String> ALARM_CALLS = Arrays.asList("acceptalarm", "clearalarm", "callrespondentdelivered",
            "callrespondentanswer", "takecall", "transferalarm", "registeraction", "registerreason", "registercall",
            "registercameraviewed", "operatorinformation", "command");

    private final DocumentBuilder builder;
    private final Document db;
    private final File uploads;
    private final Map<String, Element> tokens = new HashMap<>();
    private final Map<String, String> signInTokens = new HashMap<>();
    private HttpServer http;
    private String url;
    private String lastPush = now();
    private int seq;

    /** Holds an HTTP status and the Error reply the app reads (code, msg). */
    static class Fail extends RuntimeException {
        final int status;
        final String code;
        final String additional;

        Fail(int status, String code, String msg) {
            this(status, code, msg, null);
        }

        Fail(int status, String code, String msg, String additional) {
            super(msg);
            this.status = status;
            this.code = code;
            this.additional = additional;
        }
    }

    public StubServer(File uploadDir) throws Exception {
        builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        try (InputStream in = StubServer.class.getResourceAsStream("data.xml")) {
            db = builder.parse(in);
        }
        strip(db.getDocumentElement());
        uploads = uploadDir;
    }

    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer(new File(args.length > 1 ? args[1] : "target/stub-uploads"));
        System.out.println(server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
        System.out.println("uploads: " + server.uploadDir().getAbsolutePath());
    }

    /** Listens on 127.0.0.1 (port 0 picks a free one) and returns the base URL. */
    public synchronized String start(int port) throws IOException {
        uploads.mkdirs();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
        url = "http://127.0.0.1:" + http.getAddress().getPort();
        return url;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    public String url() {
        return url;
    }

    public File uploadDir() {
        return uploads;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("/+$", "");
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = "text/xml; charset=utf-8";
        String out;
        int status = 200;
        synchronized (db) {
            try {
                if (path.endsWith("/ApiV1")) {
                    out = xml(api(form(new String(body, StandardCharsets.UTF_8))));
                } else if (path.equals("/api/debug/upload")) {
                    out = xml(result("ok", "saved " + saveParts(ex.getRequestHeaders().getFirst("Content-Type"), body,
                            "errorreport-" + (++seq) + "-" + ex.getRequestHeaders().getFirst("Skyresponse-Username"))));
                } else if (path.equals("/beacons/settings")) {
                    type = "application/json";
                    out = text(db.getDocumentElement(), "beaconsettings");
                } else if (path.startsWith("/beacons/upload/")) {
                    Files.write(upload("beacons-" + path.substring(16) + ".json"), body);
                    out = "";
                } else if (path.equals("/adlogin")) {
                    Map<String, String> f = form(ex.getRequestURI().getRawQuery() + "&" + new String(body, StandardCharsets.UTF_8));
                    Element user = user(f.get("user"));
                    if (user != null && user.getAttribute("password").equals(f.get("password"))) {
                        String token = UUID.randomUUID().toString();
                        signInTokens.put(token, f.get("user"));
                        ex.getResponseHeaders().set("Location", url + "/adlogin/done?token=" + token + "&user="
                                + URLEncoder.encode(f.get("user"), "UTF-8") + "&userpool=stub&adminid=1");
                        status = 302;
                    }
                    type = "text/html; charset=utf-8";
                    out = "<html><body><form method=\"post\">User <input name=\"user\" value=\"" + f.getOrDefault("user", "")
                            + "\"> Password <input name=\"password\" type=\"password\"> <input type=\"submit\"></form></body></html>";
                } else if (path.equals("/adlogin/done")) {
                    type = "text/html; charset=utf-8";
                    out = "<html><body>Signed in</body></html>";
                } else {
                    throw new Fail(404, "ERROR", "no such path " + path);
                }
            } catch (Fail f) {
                status = f.status;
                Element e = root("error");
                add(e, "code", f.code);
                add(e, "msg", f.getMessage());
                add(e, "text", f.getMessage());
                if (f.additional != null) {
                    add(e, "additional", f.additional);
                    add(e, "twofactorauthtype", "sms");
                }
                out = xml(e);
            } catch (Exception e) {
                e.printStackTrace();
                status = 500;
                out = "";
            }
        }
        byte[] bytes = out.replace("{base}", url).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** Answers one ApiV1 call from the state and the request's fields. */
    private Element api(Map<String, String> f) throws Exception {
        String method = f.getOrDefault("method", "");
        if (method.equals("checklogin")) {
            Element r = root("result");
            Element user = user(f.get("userid"));
            boolean ad = user != null && user.hasAttribute("ad");
            add(r, "aduser", ad);
            if (ad) {
                add(r, "link", url + "/adlogin?user=" + URLEncoder.encode(f.get("userid"), "UTF-8"));
            }
            return r;
        }
        if (method.equals("logintoken") || method.equals("cognitologin")) {
            Element user;
            if (method.equals("logintoken")) {
                user = user(f.get("userid"));
                if (user == null || !user.getAttribute("password").equals(f.get("password"))) {
                    throw new Fail(403, "ERROR_BADCREDENTIALS", "Wrong user name or password");
                }
                if (user.hasAttribute("code") && !user.getAttribute("code").equals(f.get("devicetoken"))) {
                    throw new Fail(403, "ERROR_BADCREDENTIALS", "Two-factor code required", "TWO_FACTOR_REQUIRED");
                }
            } else {
                String name = signInTokens.remove(String.valueOf(f.get("token")));
                user = user(f.get("cognitouser"));
                if (name == null || !name.equals(f.get("cognitouser"))) {
                    throw new Fail(403, "ERROR_BADCREDENTIALS", "Sign-in token not valid");
                }
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, user);
            Element me = respondent(user.getAttribute("respondent"));
            set(me, "loggedin", true);
            if (f.get("telephonenumber") != null) {
                set(me, "telephone", f.get("telephonenumber"));
            }
            Element r = root("token");
            r.setTextContent(token);
            return r;
        }

        Element user = tokens.get(String.valueOf(f.get("authtoken")));
        if (user == null) {
            throw new Fail(403, "ERROR_INVALIDTOKEN", "Missing or unknown token");
        }
        String myId = user.getAttribute("respondent");
        Element me = respondent(myId);
        Element r = root("result");
        switch (method) {
            case "logout":
                tokens.remove(f.get("authtoken"));
                set(me, "loggedin", tokens.containsValue(user));
                return result("ok", null);
            case "getappsettings":
                copy(r, section("appsettings"));
                return r;
            case "registerforpush":
                user.setAttribute("pushtoken", need(f, "devicetoken"));
                return result("ok", null);
            case "myself":
                add(r, "administrationurl", text(db.getDocumentElement(), "administrationurl"));
                return r;
            case "getrespondent": {
                String id = f.get("respondent");
                Element resp = id == null ? me : respondent(id);
                if (resp == null) {
                    throw new Fail(400, "ERROR_BADPARAMETERS", "No respondent " + id);
                }
                return own(resp);
            }
            case "getrespondentgroups": {
                Element list = add(r, "respondentgroups", null);
                for (Element g : kids(section("respondentgroups"), null)) {
                    Element c = copy(list, g);
                    List<String> members = split(g.getAttribute("members"));
                    int active = 0;
                    for (String m : members) {
                        Element resp = respondent(m);
                        if (resp != null && text(resp, "loggedin").equals("true") && selected(resp).contains(text(g, "id"))) {
                            active++;
                        }
                    }
                    add(c, "selected", selected(me).contains(text(g, "id")));
                    add(c, "activerespondents", active);
                    add(c, "totalrespondents", members.size());
                }
                return r;
            }
            case "getrespondents": {
                Element g = find("respondentgroups", "id", f.get("respondentgroup"));
                if (g == null) {
                    throw new Fail(400, "ERROR_BADPARAMETERS", "No respondent group " + f.get("respondentgroup"));
                }
                Element list = add(r, "respondents", null);
                for (String m : split(g.getAttribute("members"))) {
                    copy(list, respondent(m));
                }
                return r;
            }
            case "setrespondentgroups":
                for (String id : split(f.getOrDefault("respondentgroups", ""))) {
                    if (find("respondentgroups", "id", id) == null) {
                        throw new Fail(400, "ERROR_BADPARAMETERS", "No respondent group " + id);
                    }
                }
                me.setAttribute("groups", f.getOrDefault("respondentgroups", ""));
                return result("ok", null);
            case "setavailable":
            case "setbusy":
            case "setstatus":
                set(me, "busy", method.equals("setbusy"));
                set(me, "status", method.equals("setstatus") ? need(f, "info") : method.equals("setbusy") ? "Busy" : "Available");
                return result("ok", null);
            case "alarms": {
                Element list = add(r, "alarms", null);
                for (Element a : kids(section("alarms"), null)) {
                    if (!"true".equals(f.get("onlyactive")) || text(a, "active").equals("true")) {
                        alarm(list, a, myId, false);
                    }
                }
                add(r, "lastpush", lastPush);
                return r;
            }
            case "alarmformated":
                return alarm(null, alarm(f), myId, true);
            case "report":
            case "reportlocation": {
                Element loc = kid(me, "location");
                if (loc == null) {
                    loc = add(me, "location", null);
                }
                if (f.get("latitude") != null) {
                    set(loc, "lat", f.get("latitude"));
                }
                if (f.get("longitude") != null) {
                    set(loc, "lon", f.get("longitude"));
                }
                set(loc, "locationtext", f.getOrDefault("location", f.getOrDefault("text", "")));
                set(loc, "locationtimestamp", now());
                if (method.equals("report")) {
                    add(r, "result", "ok");
                    add(r, "lastpush", lastPush);
                    return r;
                }
                add(r, "result", "ok");
                Element list = add(r, "alarms", null);
                for (Element a : kids(section("alarms"), null)) {
                    if (text(a, "active").equals("true") && a.getAttribute("location").equals(f.get("location"))) {
                        add(list, "alarmid", text(a, "alarmid"));
                    }
                }
                return r;
            }
            case "msg":
            case "pushdeliveryreport":
                System.out.println(method + " from " + user.getAttribute("name") + ": " + f.get("text"));
                return result("ok", null);
            case "getuploadurl":
                add(r, "success", true);
                add(r, "link", url + "/beacons/upload/" + (++seq));
                return r;
            case "objects":
            case "resources":
            case "responsecentermenu": {
                Element list = copy(r, section(method));
                if (method.equals("responsecentermenu")) {
                    r.getOwnerDocument().renameNode(list, null, "items");
                }
                return r;
            }
            case "cameracommand":
            case "cameraconfigurepreset":
            case "cameragotopreset":
            case "viewcamera":
                return camera(method, f, alarm(f), me);
            case "createusernote":
            case "usernotes":
                return notes(method, f, alarm(f), me);
            default:
                if (!ALARM_CALLS.contains(method)) {
                    throw new Fail(400, "ERROR_BADPARAMETERS", "Unknown method " + method);
                }
                return alarmCall(method, f, alarm(f), me);
        }
    }

    /** The calls that change an alarm; each leaves a line in its log. */
    private Element alarmCall(String method, Map<String, String> f, Element a, Element me) {
        String myId = text(me, "respondentid");
        List<String> called = split(a.getAttribute("called"));
        String info = f.get("info") == null ? "" : ": " + f.get("info");
        boolean active = text(a, "active").equals("true");
        String log;
        Element r = result("ok", null);
        switch (method) {
            case "acceptalarm":
                notAllowedUnless(active && (a.getAttribute("responder").isEmpty() || a.getAttribute("responder").equals(myId)));
                a.setAttribute("responder", myId);
                called.remove(myId);
                log = "Accepted";
                break;
            case "clearalarm":
                notAllowedUnless(active && !text(a, "allowclear").equals("false"));
                set(a, "active", false);
                Element time = kid(a, "deactivationtime");
                set(time == null ? add(a, "deactivationtime", null) : time, "utc", now());
                log = "Cleared";
                break;
            case "callrespondentdelivered":
                log = "Call-out delivered";
                break;
            case "callrespondentanswer": {
                String reply = need(f, "time");
                boolean positive = false;
                for (Element item : kids(kid(a, "replyalternatives"), null)) {
                    if (reply.equals(text(item, "text")) || reply.equals(text(item, "value"))) {
                        positive = text(item, "positive").equals("true");
                    }
                }
                notAllowedUnless(active);
                called.remove(myId);
                if (positive) {
                    a.setAttribute("responder", myId);
                }
                log = "Reply: " + reply;
                break;
            }
            case "takecall":
                notAllowedUnless(active);
                if (a.hasAttribute("dtmf")) {
                    add(r, "dtmfcommands", a.getAttribute("dtmf"));
                }
                log = "Call taken";
                break;
            case "transferalarm":
                notAllowedUnless(active);
                if (f.get("info") == null && text(a, "requiretransfercomment").equals("true")) {
                    throw new Fail(400, "ERROR_BADPARAMETERS", "A comment is required");
                }
                a.setAttribute("responder", "");
                log = "Transferred to " + need(f, "option") + info;
                break;
            case "registeraction":
            case "registerreason":
            case "registercall":
            case "registercameraviewed":
                if ("true".equals(f.get("returnalarm"))) {
                    a.setAttribute("responder", "");
                }
                log = "Registered " + method.substring(8) + info;
                break;
            case "command": {
                Element cmd = null;
                for (Element c : kids(kid(a, "commands"), null)) {
                    if (text(c, "commandid").equals(f.get("commandid"))) {
                        cmd = c;
                    }
                }
                if (cmd == null) {
                    throw new Fail(400, "ERROR_BADPARAMETERS", "No command " + f.get("commandid"));
                }
                notAllowedUnless(active);
                log = "Command " + text(cmd, "triggeridentifier") + (f.get("message") == null ? "" : ": " + f.get("message"));
                add(r, "message", log + " sent");
                break;
            }
            default:
                log = "Information" + info;
        }
        a.setAttribute("called", String.join(",", called));
        log(a, me, log);
        return r;
    }

    /** Adds a line to the alarm's log, signed by the caller. */
    private void log(Element a, Element me, String log) {
        Element logView = kid(a, "logview");
        Element entry = add(logView == null ? add(a, "logview", null) : logView, "alarmlogentry", null);
        add(entry, "iconref", "1");
        add(entry, "iconreffallback", "1");
        add(entry, "initials", text(me, "initials"));
        add(entry, "utc", now());
        add(entry, "value", log + " (" + text(me, "name") + ")");
        lastPush = now();
    }

    /** Camera view data, and camera commands and presets; each command leaves a line in the alarm's log. */
    private Element camera(String method, Map<String, String> f, Element a, Element me) {
        String id = f.getOrDefault("cameraid", a.getAttribute("camera"));
        Element cam = find("cameras", "id", id);
        if (cam == null) {
            throw new Fail(400, "ERROR_BADPARAMETERS", "No camera " + id);
        }
        if (method.equals("viewcamera")) {
            return own(cam);
        }
        boolean preset = !method.equals("cameracommand");
        for (Element c : kids(kid(cam, preset ? "presets" : "commands"), null)) {
            if (text(c, preset ? "camerapresetid" : "commandid").equals(f.get("commandid"))) {
                notAllowedUnless(!method.equals("cameraconfigurepreset") || text(c, "allowconfigure").equals("true"));
                if (method.equals("cameragotopreset")) {
                    cam.setAttribute("preset", f.get("commandid"));
                }
                log(a, me, "Camera " + method.substring(6) + " " + text(c, "titlekey"));
                return result("ok", null);
            }
        }
        throw new Fail(400, "ERROR_BADPARAMETERS", "No command or preset " + f.get("commandid"));
    }

    private Element notes(String method, Map<String, String> f, Element a, Element me) {
        String userId = text(kid(a, "user"), "userid");
        if (method.equals("createusernote")) {
            Element n = add(section("usernotes"), "usernote", null);
            add(n, "adminid", text(me, "respondentid"));
            add(n, "adminname", text(me, "name"));
            add(n, "note", need(f, "note"));
            add(n, "created", now());
            add(n, "lastupdated", now());
            add(n, "uid", "n" + kids(section("usernotes"), null).size());
            add(n, "userid", userId);
            return result("ok", null);
        }
        Element r = result("ok", null);
        Element list = add(r, "usernotes", null);
        for (Element n : kids(section("usernotes"), null)) {
            if (text(n, "userid").equals(userId)) {
                copy(list, n);
            }
        }
        return r;
    }

    /** Copies an alarm with the caller's view of who answers it. */
    private Element alarm(Element parent, Element a, String myId, boolean full) {
        Element c = parent == null ? own(a) : copy(parent, a);
        if (!full) {
            for (String name : DETAILS) {
                for (Element k : kids(c, name)) {
                    c.removeChild(k);
                }
            }
        }
        String responder = a.getAttribute("responder");
        List<String> called = split(a.getAttribute("called"));
        Element info = add(c, "respondentinfo", null);
        Element resp = responder.isEmpty() ? null : respondent(responder);
        if (resp != null) {
            add(info, "id", responder);
            add(info, "name", text(resp, "name"));
            add(info, "initials", text(resp, "initials"));
        }
        add(info, "own", responder.equals(myId));
        add(info, "called", called.contains(myId));
        add(c, "respondentscount", called.size() + (resp == null ? 0 : 1));
        return c;
    }

    private void notAllowedUnless(boolean allowed) {
        if (!allowed) {
            throw new Fail(400, "ERROR_NOTALLOWED", "Not allowed in the alarm's state");
        }
    }

    private String need(Map<String, String> f, String name) {
        if (f.get(name) == null) {
            throw new Fail(400, "ERROR_BADPARAMETERS", "Missing " + name);
        }
        return f.get(name);
    }

    private Element alarm(Map<String, String> f) {
        Element a = find("alarms", "alarmid", need(f, "alarmid"));
        if (a == null) {
            throw new Fail(404, "ERROR_ALARMNOTFOUND", "No alarm " + f.get("alarmid"));
        }
        return a;
    }

    private Element user(String name) {
        for (Element u : kids(section("users"), null)) {
            if (u.getAttribute("name").equals(name)) {
                return u;
            }
        }
        return null;
    }

    private Element respondent(String id) {
        return find("respondents", "respondentid", id);
    }

    private static List<String> selected(Element respondent) {
        return split(respondent.getAttribute("groups"));
    }

    private Element section(String name) {
        return kid(db.getDocumentElement(), name);
    }

    private Element find(String section, String idName, String id) {
        for (Element e : kids(section(section), null)) {
            if (text(e, idName).equals(id)) {
                return e;
            }
        }
        return null;
    }

    /** Writes each part of a multipart body to its own file, named by the part's name. */
    private int saveParts(String contentType, byte[] body, String prefix) throws IOException {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = contentType == null || !contentType.contains("boundary=") ? null
                : "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        if (boundary == null) {
            Files.write(upload(prefix), body);
            return 1;
        }
        int count = 0;
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String name = head.replaceAll("(?s).*?name=\"([^\"]*)\".*", "$1");
            String data = part.substring(split + 4).replaceAll("\r\n$", "");
            Files.write(upload(prefix + "-" + (++count) + "-" + name), data.getBytes(StandardCharsets.ISO_8859_1));
        }
        return count;
    }

    private java.nio.file.Path upload(String name) {
        return new File(uploads, name.replaceAll("[^\\w.-]", "_")).toPath();
    }

    // --- small XML and form helpers ---

    private Element result(String value, String message) {
        Element r = root("result");
        add(r, "result", value);
        if (message != null) {
            add(r, "message", message);
        }
        return r;
    }

    private Element root(String name) {
        Document d = builder.newDocument();
        Element e = d.createElement(name);
        d.appendChild(e);
        return e;
    }

    /** Appends a deep copy of src without its attributes (server-only state) to parent. */
    private static Element copy(Element parent, Element src) {
        Element c = (Element) parent.getOwnerDocument().importNode(src, true);
        parent.appendChild(c);
        dropAttributes(c);
        return c;
    }

    /** A copy of src as the root ("result") of a new reply. */
    private Element own(Element src) {
        Element r = root("result");
        for (Element k : kids(src, null)) {
            copy(r, k);
        }
        return r;
    }

    private static void dropAttributes(Element e) {
        while (e.getAttributes().getLength() > 0) {
            e.removeAttribute(e.getAttributes().item(0).getNodeName());
        }
        for (Element k : kids(e, null)) {
            dropAttributes(k);
        }
    }

    private static Element add(Element parent, String name, Object value) {
        Element e = parent.getOwnerDocument().createElement(name);
        if (value != null) {
            e.setTextContent(String.valueOf(value));
        }
        parent.appendChild(e);
        return e;
    }

    private static void set(Element parent, String name, Object value) {
        Element e = kid(parent, name);
        if (e == null) {
            add(parent, name, value);
        } else {
            e.setTextContent(String.valueOf(value));
        }
    }

    private static List<Element> kids(Element parent, String name) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (name == null || n.getNodeName().equals(name))) {
                list.add((Element) n);
            }
        }
        return list;
    }

    private static Element kid(Element parent, String name) {
        List<Element> list = kids(parent, name);
        return list.isEmpty() ? null : list.get(0);
    }

    private static String text(Element parent, String name) {
        Element e = kid(parent, name);
        return e == null ? "" : e.getTextContent().trim();
    }

    private static List<String> split(String list) {
        List<String> out = new ArrayList<>();
        for (String s : list.split(",")) {
            if (!s.trim().isEmpty()) {
                out.add(s.trim());
            }
        }
        return out;
    }

    /** Drops the layout whitespace and comments of the data file. */
    private static void strip(Node node) {
        for (Node n = node.getFirstChild(); n != null; ) {
            Node next = n.getNextSibling();
            if (n.getNodeType() == Node.COMMENT_NODE || n.getNodeType() == Node.TEXT_NODE && n.getNodeValue().trim().isEmpty()) {
                node.removeChild(n);
            } else {
                strip(n);
            }
            n = next;
        }
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> map = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static String xml(Element e) {
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter w = new StringWriter();
            t.transform(new DOMSource(e), new StreamResult(w));
            return w.toString();
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    private static String now() {
        return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
    }
}
