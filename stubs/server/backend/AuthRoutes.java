package backend;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/** Part of the replacement of the app's backend for the tests and the start: user/*. */
final class AuthRoutes {

    private AuthRoutes() {
    }

    /** password is md5(plain + salt) in hex, compared with the stored hash; 401 means wrong login. */
    static void login(Http http, State s, State.User none) {
        State.User u = s.userByEmail(http.param("email"));
        if (u == null || !u.password.equals(http.param("password"))) {
            http.text(401, "wrong login or password");
            return;
        }
        JsonObject o = new JsonObject();
        o.addProperty("apitoken", u.apitoken);
        o.addProperty("userid", u.id);
        o.addProperty("firstname", u.firstname);
        o.addProperty("lastname", u.lastname);
        o.addProperty("countrycode", u.countrycode);
        o.addProperty("availabilitymode", u.availabilitymode);
        o.addProperty("availabilitytel", u.availabilitytel);
        o.addProperty("showChat", u.showChat);
        http.json(o);
    }

    static void version(Http http, State s, State.User none) {
        Map<String, String> report = new LinkedHashMap<>();
        for (String key : new String[]{"model", "os", "osversion", "appversion"}) {
            report.put(key, http.param(key));
        }
        s.versionReports.add(report);
        JsonObject o = new JsonObject();
        o.addProperty("minVersion", s.minVersion);
        o.addProperty("updateURL", s.updateURL);
        http.json(o);
    }

    static void language(Http http, State s, State.User u) {
        u.lang = http.param("lang");
        http.json("OK");
    }

    /** 403 when the old password hash is not the stored one, 400 without a new one. */
    static void update(Http http, State s, State.User u) {
        if (!u.password.equals(http.param("oldpassword"))) {
            http.text(403, "wrong old password");
        } else if (http.param("newpassword").isEmpty()) {
            http.text(400, "no new password");
        } else {
            u.password = http.param("newpassword");
            http.json("OK");
        }
    }
}
