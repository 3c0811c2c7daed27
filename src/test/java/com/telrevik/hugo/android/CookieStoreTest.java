package com.telrevik.hugo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telrevik.hugo.android.net.PersistentCookieStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.URI;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/** The cookies of the HTTP client, in the store that RetrofitRest gives it: what a server sets and deletes, over a restart. */
@RunWith(RobolectricTestRunner.class)
public class CookieStoreTest {
    private static final String SERVER = "http://127.0.0.1:8080";

    /** The cookie handler as RetrofitRest builds it; a new one reads the stored cookies back as a restarted app does. */
    private static CookieManager wired() {
        return new CookieManager(new PersistentCookieStore(SpiritApp.getSpirit()), CookiePolicy.ACCEPT_ALL);
    }

    private static void set(CookieManager cookies, String... setCookie) throws IOException {
        cookies.put(URI.create(SERVER + "/api/sessions.json"), Collections.singletonMap("Set-Cookie", Arrays.asList(setCookie)));
    }

    /** The names of the cookies that a request to the path carries. */
    private static Set<String> sent(CookieManager cookies, String path) throws IOException {
        Set<String> names = new TreeSet<>();
        for (String c : cookies.get(URI.create(SERVER + path), new HashMap<String, List<String>>()).get("Cookie")) {
            if (!c.startsWith("$")) names.add(c.substring(0, c.indexOf('=')));
        }
        return names;
    }

    @Test
    public void deletedExpiredAndRemovedCookiesStayGoneAfterARestart() throws Exception {
        CookieManager cookies = wired();
        set(cookies, "session=1; Path=/api", "gone=1", "brief=1; Max-Age=1");
        set(cookies, "gone=; Max-Age=0");
        assertEquals(new TreeSet<>(Arrays.asList("brief", "session")), sent(cookies, "/api/information.json"));

        // Restarted after brief's second: each cookie keeps its path and expiry.
        Thread.sleep(1100);
        cookies = wired();
        assertEquals(Collections.singleton("session"), sent(cookies, "/api/information.json"));
        assertTrue(sent(cookies, "/pages/a01").isEmpty());

        // A removed cookie leaves the preferences' file as well.
        URI host = URI.create(SERVER);
        HttpCookie session = cookies.getCookieStore().get(host).stream().filter(c -> c.getName().equals("session")).findFirst().get();
        assertTrue(cookies.getCookieStore().remove(host, session));
        SpiritApp.getSpirit().getSharedPreferences("CookiePrefsFile", 0).edit().commit(); // waits for the store's writes
        String file = new String(Files.readAllBytes(SpiritApp.getSpirit().getSharedPreferencesPath("CookiePrefsFile").toPath()), "UTF-8");
        assertTrue(file, file.contains("brief=1"));
        assertFalse(file, file.contains("session=1"));
    }
}
