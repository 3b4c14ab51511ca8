// Stand-in for the document-library web site the app wraps (commMacro.DOMIN), run on this machine by the tests
// and the README's start: a NanoHTTPD server doing the site's work for the calls the app makes. A sign-in makes
// a session of three cookies; down.doc and the QR login need a live one.
package site;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Site extends NanoHTTPD {
    static final String WX_APP_ID = "wx-site-stand-in";
    static final String ALIPAY_APP_ID = "alipay-site-stand-in";
    private final File docs;
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();

    // docs: the folder down.doc serves
    public Site(int port, File docs) {
        super(port);
        this.docs = docs;
    }

    @Override
    public Response serve(IHTTPSession session) {
        try {
            session.parseBody(new HashMap<>());
        } catch (IOException | ResponseException e) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, e.getMessage());
        }
        Map<String, String> p = session.getParms();
        boolean live = sessions.contains(String.valueOf(session.getCookies().read("sid")));
        switch (session.getUri()) {
            case "/api/wxkey":
                return text("{\"appid\":\"" + WX_APP_ID + "\"}");
            case "/api/alipay/authinfo":
                return text("app_id=" + ALIPAY_APP_ID + "&target_id=" + UUID.randomUUID() + "&auth_type=AUTHACCOUNT");
            case "/api/login/qq":
                return signIn(p.containsKey("nickname") ? p.get("openId") : null, "请先授权QQ登录");
            case "/api/login/wx":
                return signIn(p.get("code"), "微信授权失败");
            case "/api/login/alipay":
                return signIn(p.get("auth_code"), "支付宝授权失败");
            case "/qrlogin":
                return text(live ? "1" : "0");
            case "/down.doc":
                return live ? document(new File(docs, new File(String.valueOf(p.get("id"))).getName())) : page("请先登录");
            default:
                return page("文库");
        }
    }

    private Response signIn(String account, String refusal) {
        if (account == null || account.isEmpty())
            return text(refusal);
        String sid = UUID.randomUUID().toString();
        sessions.add(sid);
        Response r = text("1");
        // NanoHTTPD keeps one value a header name, and HTTP names are case-insensitive: one spelling a cookie
        r.addHeader("Set-Cookie", "sid=" + sid + "; Path=/");
        r.addHeader("Set-cookie", "uid=" + Integer.toHexString(account.hashCode()) + "; Path=/");
        r.addHeader("set-cookie", "since=" + System.currentTimeMillis() + "; Path=/");
        return r;
    }

    private Response document(File file) {
        try {
            Response r = newFixedLengthResponse(Response.Status.OK, "application/octet-stream",
                    new FileInputStream(file), file.length());
            r.addHeader("Content-Disposition", "attachment; filename=\"" + file.getName() + "\"; filename*=UTF-8''" + file.getName());
            return r;
        } catch (IOException e) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "no such document");
        }
    }

    private static Response text(String text) {
        return newFixedLengthResponse(Response.Status.OK, MIME_PLAINTEXT, text);
    }

    private static Response page(String text) {
        return newFixedLengthResponse(Response.Status.OK, MIME_HTML, "<!DOCTYPE html><meta charset=utf-8><title>文库</title><p>" + text);
    }
}
