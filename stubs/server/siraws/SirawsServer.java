/*
 * Stand-in for the operator's siraws REST server, which cannot be had here. A small HTTP server
 * (JDK com.sun.net.httpserver) on 127.0.0.1 that serves the paths the app calls under
 * /siraws/rest/ and answers {"status","error","payload"} from its own state (agents, profiles and
 * privileges, SIM cards, contracts, SMS codes, signatures), seeded from /siraws-seed.json.
 * Dates go as epoch milliseconds. Tests and the start run it in-process.
 */
package siraws;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SirawsServer {

    private static final String ROOT = "/siraws/rest/";
    private static final String PREFIX = "8924101";
    private static final String[] FILES = {"firstFile", "secondFile", "photoFile", "signatureFile"};
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** One answer: HTTP code and the three fields of the body. */
    private record Reply(int code, String status, String error, JsonElement payload) {
    }

    /** A contract the server holds: the ContratVo as the app sent it, and its SMS code state. */
    private static final class Held {
        JsonObject vo;
        String sms;
        long smsDate;
        int attempts;
        boolean verified;
    }

    private final JsonObject seed;
    private final List<Held> contrats = new ArrayList<>();
    private final Map<String, byte[]> signatures = new HashMap<>();
    private final Random random = new Random();
    private final HttpServer http;

    private SirawsServer() throws IOException {
        try (Reader r = new InputStreamReader(SirawsServer.class.getResourceAsStream("/siraws-seed.json"), UTF_8)) {
            seed = JsonParser.parseReader(r).getAsJsonObject();
        }
        for (JsonElement c : seed.getAsJsonArray("contrats")) {
            Held h = new Held();
            h.vo = c.getAsJsonObject();
            h.verified = true;
            contrats.add(h);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        http.createContext(ROOT, this::handle);
        http.start();
    }

    /** Starts a server with fresh state from the seed, on an ephemeral port of 127.0.0.1. */
    public static SirawsServer start() {
        try {
            return new SirawsServer();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + ROOT;
    }

    public void stop() {
        http.stop(0);
    }

    /** The contract held under this code (a copy), or null. */
    public synchronized JsonObject contrat(String codeContrat) {
        Held h = byCode(codeContrat);
        return h == null ? null : h.vo.deepCopy();
    }

    /** Copies of the contracts held on this call number, oldest first. */
    public synchronized List<JsonObject> contrats(String callNumber) {
        List<JsonObject> list = new ArrayList<>();
        for (Held h : contrats) {
            if (callNumber.equals(number(h.vo))) list.add(h.vo.deepCopy());
        }
        return list;
    }

    /** The SMS code last sent for this contract, or null. */
    public synchronized String smsCode(String codeContrat) {
        Held h = byCode(codeContrat);
        return h == null ? null : h.sms;
    }

    /** The signature stored for this user, or null. */
    public synchronized byte[] signature(String userCode) {
        return signatures.get(userCode);
    }

    /** The SIM card with this serial (serieNumber, callNumber, status), a copy, or null. */
    public synchronized JsonObject simCard(String serieNumber) {
        JsonObject sim = simBySerial(serieNumber);
        return sim == null ? null : sim.deepCopy();
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String[] p = ex.getRequestURI().getPath().substring(ROOT.length()).split("/");
            String arg = p.length > 2 ? p[2] : "";
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            switch (p[0] + "/" + (p.length > 1 ? p[1] : "")) {
                case "auth/authenticateUser": reply = authenticate(json(body)); break;
                case "auth/findUser": reply = findUser(arg); break;
                case "auth/checkUserSignature": reply = ok(new JsonPrimitive(signatures.containsKey(arg))); break;
                case "auth/saveUserSignature": reply = saveSignature(json(body)); break;
                case "permissionServices/findMobilePrivileges": reply = privileges(arg); break;
                case "simcardServices/verifySimCard": reply = verifySimCard(ex, body); break;
                case "simcardServices/initAcquisition": reply = initAcquisition(json(body)); break;
                case "contratServices/verifyContrat": reply = verifyContrat(arg); break;
                case "contratServices/verifyContratReconstruction": reply = verifyReconstruction(arg); break;
                case "contratServices/createContrat":
                case "contratServices/contratReconstruction":
                case "contratServices/editContratWithFiles": reply = saveContrat(p[1], multipart(type, body)); break;
                case "contratServices/mobileContratReport": reply = report(arg, p.length > 3 ? p[3] : ""); break;
                case "contratmobicashServices/checkSmsCode": reply = checkSms(arg, p.length > 3 ? p[3] : ""); break;
                case "contratmobicashServices/resendSmsCode": reply = resendSms(arg); break;
                default: reply = new Reply(404, "NOK", "Service inconnu", null);
            }
        } catch (RuntimeException e) {
            reply = new Reply(500, "NOK", String.valueOf(e), null);
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", reply.status());
        o.addProperty("error", reply.error());
        o.add("payload", reply.payload());
        byte[] out = GSON.toJson(o).getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(reply.code(), out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    // ---------------------------------------------------------------- agents

    private Reply authenticate(JsonObject credential) {
        JsonObject agent = find("agents", "login", str(credential, "login"));
        if (agent == null || !str(agent, "password").equals(str(credential, "password")))
            return new Reply(404, "NOK", "Identifiants incorrects", null);
        return ok(user(agent));
    }

    private Reply findUser(String userCode) {
        JsonObject agent = find("agents", "userCode", userCode);
        return agent == null ? new Reply(404, "NOK", "Utilisateur inconnu", null) : ok(user(agent));
    }

    /** The agent as a UtilisateurVo: profile {code, libelle}, distributor and contact inside. */
    private JsonObject user(JsonObject agent) {
        JsonObject u = new JsonObject();
        for (String k : new String[] {"userCode", "firstName", "lastName", "login", "status", "contact"})
            u.add(k, agent.get(k));
        JsonObject profil = find("profils", "code", str(agent, "profil"));
        JsonObject p = new JsonObject();
        p.add("code", profil.get("code"));
        p.add("libelle", profil.get("libelle"));
        u.add("profil", p);
        u.add("distributeur", find("distributeurs", "codeDistributeur", str(agent, "distributeur")));
        return u;
    }

    /** The app asks by the profile's libelle at sign-in and by its code at start. */
    private Reply privileges(String profile) {
        for (JsonElement e : seed.getAsJsonArray("profils")) {
            JsonObject p = e.getAsJsonObject();
            if (profile.equals(str(p, "code")) || profile.equals(str(p, "libelle"))) return ok(p.get("privileges"));
        }
        return nok("Profil inconnu : " + profile);
    }

    private Reply saveSignature(JsonObject vo) {
        String userCode = str(vo, "userCode");
        JsonArray a = vo.has("signature") && vo.get("signature").isJsonArray() ? vo.getAsJsonArray("signature") : new JsonArray();
        if (find("agents", "userCode", userCode) == null || a.size() == 0)
            return new Reply(200, "NOK", "Signature non enregistree", new JsonPrimitive(false));
        byte[] bytes = new byte[a.size()];
        for (int i = 0; i < bytes.length; i++) bytes[i] = a.get(i).getAsByte();
        signatures.put(userCode, bytes);
        return ok(new JsonPrimitive(true));
    }

    // ---------------------------------------------------------------- SIM cards

    /** POST of a ContratVo (numeroSerie) from the main screen; GET ?serieNumber= from the reconstruction. */
    private Reply verifySimCard(HttpExchange ex, byte[] body) {
        boolean post = "POST".equals(ex.getRequestMethod());
        JsonObject contrat = post ? json(body) : null;
        String serial = post ? str(contrat, "numeroSerie") : query(ex.getRequestURI().getRawQuery()).get("serieNumber");
        JsonObject sim = simBySerial(serial);
        if (sim == null) return nok("Numero de serie inconnu : " + serial);
        if (!"Envente".equals(str(sim, "status")))
            return nok("La carte SIM " + str(sim, "serieNumber") + " n'est pas disponible a la vente");
        if (!post) return ok(sim.deepCopy());
        contrat.add("serieNumber", sim.get("serieNumber"));
        contrat.add("numeroSerie", sim.get("serieNumber"));
        contrat.add("callNumber", sim.get("callNumber"));
        contrat.add("simcard", sim.deepCopy());
        return ok(contrat);
    }

    /** POST of a SimcardVo (callNumber, distributeur): the number must be a SIM for sale. */
    private Reply initAcquisition(JsonObject simcard) {
        String callNumber = str(simcard, "callNumber");
        JsonObject sim = simByNumber(callNumber);
        if (sim == null || !"Envente".equals(str(sim, "status")) || sim != simBySerial(str(simcard, "serieNumber")))
            return new Reply(404, "NOK", "Le numero " + callNumber + " n'est pas disponible pour une acquisition", null);
        return ok(new JsonPrimitive(true));
    }

    // ---------------------------------------------------------------- contracts

    /**
     * The SIM status picks the dialog; for an active SIM the payload is its Moov Money contract
     * (else its GSM one) with codeContratMobicash, and codeContratGSM only when the GSM contract
     * is held under another name.
     */
    private Reply verifyContrat(String callNumber) {
        JsonObject sim = simByNumber(callNumber);
        if (!eligible(sim)) return nok("Ce numero n'est pas eligible a l'identification");
        JsonObject c = new JsonObject();
        if ("Actif".equals(str(sim, "status"))) {
            Held gsm = last(callNumber, "GSM");
            Held mm = last(callNumber, "MOBICASH");
            if (mm != null || gsm != null) c = (mm != null ? mm : gsm).vo.deepCopy();
            c.remove("codeContratGSM");
            c.remove("codeContratMobicash");
            if (mm != null) c.add("codeContratMobicash", mm.vo.get("codeContrat"));
            if (gsm != null && mm != null && !holder(gsm).equalsIgnoreCase(holder(mm)))
                c.add("codeContratGSM", gsm.vo.get("codeContrat"));
            if (str(c, "statut") == null) c.addProperty("statut", "Actif");
        }
        c.addProperty("callNumber", callNumber);
        c.addProperty("new", false);
        c.add("simcard", sim.deepCopy());
        return ok(c);
    }

    /** The contract held on the number (GSM first) with its SIM card, whose status the screen reads. */
    private Reply verifyReconstruction(String callNumber) {
        JsonObject sim = simByNumber(callNumber);
        if (!eligible(sim)) return nok("Aucun contrat actif pour le numero " + callNumber);
        Held h = last(callNumber, "GSM");
        if (h == null) h = last(callNumber, "MOBICASH");
        JsonObject c = h == null ? new JsonObject() : h.vo.deepCopy();
        c.addProperty("callNumber", callNumber);
        c.add("simcard", sim.deepCopy());
        return ok(c);
    }

    /**
     * createContrat, contratReconstruction (moves the number from the old SIM to the new one) and
     * editContratWithFiles (replaces the contract held under the payload's codeContrat). No file
     * at all answers 201, which the app reads as "FILE".
     */
    private Reply saveContrat(String kind, Map<String, byte[]> parts) {
        if (!parts.containsKey("payload")) return new Reply(400, "NOK", "Contrat absent", null);
        JsonObject vo = JsonParser.parseString(new String(parts.get("payload"), ISO_8859_1)).getAsJsonObject();
        if (Arrays.stream(FILES).noneMatch(parts::containsKey))
            return new Reply(201, "FILE", "Contrat a mettre a jour : aucune piece jointe", null);
        String callNumber = number(vo);
        if (kind.equals("contratReconstruction")) {
            JsonObject r = JsonParser.parseString(new String(parts.get("simPayload"), ISO_8859_1)).getAsJsonObject();
            JsonObject oldSim = simBySerial(str(r, "oldSerieNumber"));
            JsonObject newSim = simBySerial(str(r, "newSerieNumber"));
            if (oldSim == null || newSim == null || !"Envente".equals(str(newSim, "status")))
                return nok("Reconstruction impossible : carte SIM inconnue ou indisponible");
            callNumber = str(oldSim, "callNumber");
            newSim.addProperty("callNumber", callNumber);
            newSim.addProperty("status", "Actif");
            oldSim.remove("callNumber");
            oldSim.addProperty("status", "Inactif");
        }
        JsonObject sim = callNumber == null ? null : simByNumber(callNumber);
        if (sim == null) sim = simBySerial(str(vo, "numeroSerie"));
        if (sim == null) return nok("Numero d'appel inconnu : " + callNumber);
        sim.addProperty("status", "Actif");
        Held h = kind.equals("editContratWithFiles") ? byCode(str(vo, "codeContrat")) : null;
        if (h == null) {
            h = new Held();
            vo.addProperty("codeContrat", "CTR" + (100001 + contrats.size()));
            contrats.add(h);
            newSms(h);
        } else {
            vo.add("codeContrat", h.vo.get("codeContrat"));
        }
        vo.addProperty("callNumber", str(sim, "callNumber"));
        vo.addProperty("creationDate", System.currentTimeMillis());
        h.vo = vo;
        JsonObject answer = smsAnswer(h);
        answer.addProperty("new", bool(vo, "new"));
        return ok(answer);
    }

    private Reply checkSms(String codeContrat, String sms) {
        Held h = byCode(codeContrat);
        if (h == null) return nok("Contrat inconnu : " + codeContrat);
        if (!sms.equals(h.sms)) return new Reply(200, "NOK", "Code SMS incorrect", new JsonPrimitive(false));
        h.verified = true;
        return ok(new JsonPrimitive(true));
    }

    private Reply resendSms(String codeContrat) {
        Held h = byCode(codeContrat);
        if (h == null) return nok("Contrat inconnu : " + codeContrat);
        if (h.attempts >= 3) return nok("Nombre maximum de 3 SMS deja envoye");
        h.attempts++;
        newSms(h);
        JsonObject answer = smsAnswer(h);
        answer.addProperty("smsAttemptCount", h.attempts);
        return new Reply(200, "OK", "Nouveau code SMS envoye au " + number(h.vo), answer);
    }

    /** Counts of the agent's contracts created today (J), this week (S) or this month (M). */
    private Reply report(String userCode, String period) {
        LocalDate today = LocalDate.now();
        LocalDate from = switch (period) {
            case "J" -> today;
            case "S" -> today.with(DayOfWeek.MONDAY);
            case "M" -> today.withDayOfMonth(1);
            default -> null;
        };
        if (from == null) return nok("Periode inconnue : " + period);
        long since = from.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        int[][] n = new int[2][4];
        for (Held h : contrats) {
            JsonObject c = h.vo;
            if (!userCode.equals(str(c, "creatorCode")) || c.get("creationDate").getAsLong() < since) continue;
            String nature = str(c, "contratNature") == null ? "GSM" : str(c, "contratNature");
            for (int side = 0; side < 2; side++) {
                if (!nature.equals(side == 0 ? "GSM" : "MOBICASH") && !nature.equals("GSM_MOBICASH")) continue;
                if (bool(c, "new") && !bool(c, "reconstructionSim")) n[side][0]++;
                if (!bool(c, "new")) n[side][1]++;
                if (bool(c, "audited")) n[side][2]++;
                if ("Accepted".equals(str(c, "auditValue"))) n[side][3]++;
            }
        }
        JsonArray entries = new JsonArray();
        for (int side = 0; side < 2; side++) {
            JsonObject e = new JsonObject();
            e.addProperty("intitule", side == 0 ? "GSM" : "Moov Money");
            e.addProperty("nbreAqui", n[side][0]);
            e.addProperty("nbreIdentif", n[side][1]);
            e.addProperty("nbreAudit", n[side][2]);
            e.addProperty("nbreAccepter", n[side][3]);
            entries.add(e);
        }
        return ok(entries);
    }

    // ---------------------------------------------------------------- state helpers

    private void newSms(Held h) {
        h.sms = String.format("%04d", random.nextInt(10000));
        h.smsDate = System.currentTimeMillis();
        h.verified = false;
    }

    private static JsonObject smsAnswer(Held h) {
        JsonObject a = new JsonObject();
        a.add("codeContrat", h.vo.get("codeContrat"));
        a.addProperty("codeSMS", h.sms);
        a.addProperty("codeSMSDate", h.smsDate);
        a.addProperty("callNumber", number(h.vo));
        return a;
    }

    /** The latest contract on the number whose nature covers this side (GSM or MOBICASH). */
    private Held last(String callNumber, String side) {
        for (int i = contrats.size() - 1; i >= 0; i--) {
            Held h = contrats.get(i);
            String nature = str(h.vo, "contratNature");
            if (callNumber.equals(number(h.vo)) && (side.equals(nature) || "GSM_MOBICASH".equals(nature))) return h;
        }
        return null;
    }

    private Held byCode(String codeContrat) {
        for (Held h : contrats) {
            if (codeContrat != null && codeContrat.equals(str(h.vo, "codeContrat"))) return h;
        }
        return null;
    }

    private static String holder(Held h) {
        return (str(h.vo, "firstName") + " " + str(h.vo, "lastName")).trim();
    }

    private static boolean eligible(JsonObject sim) {
        return sim != null && ("Identifiable".equals(str(sim, "status")) || "Actif".equals(str(sim, "status")));
    }

    /** The app sends a serial with or without its 8924101 prefix. */
    private JsonObject simBySerial(String serial) {
        for (JsonElement e : seed.getAsJsonArray("simcards")) {
            String s = str(e.getAsJsonObject(), "serieNumber");
            if (serial != null && (s.equals(serial) || s.equals(PREFIX + serial))) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject simByNumber(String callNumber) {
        return find("simcards", "callNumber", callNumber);
    }

    private JsonObject find(String list, String key, String value) {
        for (JsonElement e : seed.getAsJsonArray(list)) {
            if (value != null && value.equals(str(e.getAsJsonObject(), key))) return e.getAsJsonObject();
        }
        return null;
    }

    private static String number(JsonObject c) {
        String n = str(c, "callNumber");
        if ((n == null || n.isEmpty()) && c.has("simcard") && c.get("simcard").isJsonObject())
            n = str(c.getAsJsonObject("simcard"), "callNumber");
        return n;
    }

    // ---------------------------------------------------------------- JSON and HTTP helpers

    private static Reply ok(JsonElement payload) {
        return new Reply(200, "OK", null, payload);
    }

    private static Reply nok(String error) {
        return new Reply(200, "NOK", error, null);
    }

    private static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static boolean bool(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonPrimitive() && o.get(key).getAsBoolean();
    }

    private static JsonObject json(byte[] body) {
        return JsonParser.parseString(new String(body, UTF_8)).getAsJsonObject();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) q.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), UTF_8));
        }
        return q;
    }

    /** A minimal multipart/form-data reader: part name to its bytes. */
    private static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
        if (!b.find()) return parts;
        byte[] delim = ("\r\n--" + b.group(1)).getBytes(ISO_8859_1);
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        Pattern name = Pattern.compile(";\\s*name=\"([^\"]*)\"");
        int pos = indexOf(data, delim, 0);
        while (pos >= 0 && pos + delim.length + 1 < data.length && data[pos + delim.length] != '-') {
            int start = pos + delim.length + 2;
            int head = indexOf(data, "\r\n\r\n".getBytes(ISO_8859_1), start);
            int next = head < 0 ? -1 : indexOf(data, delim, head);
            if (next < 0) break;
            Matcher m = name.matcher(new String(data, start, head - start, ISO_8859_1));
            if (m.find()) parts.put(m.group(1), Arrays.copyOfRange(data, head + 4, next));
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
