package com.telrevik.hugo.android.net;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * CookieStore kept in memory per host and mirrored to SharedPreferences, one string-set entry per
 * host.
 */
public class PersistentCookieStore implements CookieStore
{
    // Persistent storage
    private final SharedPreferences spePreferences;

    /**
     * Keyed by a URI built from the host only; inner map is keyed by cookie name, so a later
     * cookie with the same name replaces the earlier one.
     */
    private Map<URI, Map<String,HttpCookie>> mapCookies =
            new HashMap<>();

    private Context context;

    public PersistentCookieStore(Context ctxContext)
    {
        context = ctxContext;
        spePreferences =
                ctxContext.getSharedPreferences("CookiePrefsFile", Context.MODE_PRIVATE);
        Map<String, ?> prefsMap = spePreferences.getAll();
        for(Map.Entry<String, ?> entry : prefsMap.entrySet()){
            String host = entry.getKey();
            // Every entry in this preferences file must be a string set; any other stored type
            // breaks the cast.
            HashSet<String> hostCookiesSet = (HashSet<String>) entry.getValue();
            Map<String, HttpCookie> hostCookiesMap = new HashMap<>();
            for (String strCookie : hostCookiesSet) {
                List<HttpCookie> cookies = HttpCookie.parse(strCookie);
                for (HttpCookie cookie : cookies) {
                    hostCookiesMap.put(cookie.getName(), cookie);
                }
            }
            try {
                // A stored key that is not a valid URI is logged and that host's cookies are
                // dropped.
                mapCookies.put(new URI(host), hostCookiesMap);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void add(URI uri, HttpCookie cookie)
    {
        // Path and scheme are discarded, so all cookies for a host share one bucket.
        URI host = URI.create(uri.getHost());

        Map<String, HttpCookie> cookies = mapCookies.get(host);
        if(cookies == null) {
            cookies = new HashMap<>();
            mapCookies.put(host, cookies);
        }

        cookies.put(cookie.getName(), cookie);

        // Save all cookies from that host
        SharedPreferences.Editor ediWriter = spePreferences.edit();
        // The host's other stored cookies keep the expiry written when they came; the one of this
        // name is replaced, so the stored set always holds the names of the in-memory map.
        Set<String> cookiesSet = storedCookiesWithout(host, cookie.getName());
        // Set-Cookie form, which HttpCookie.parse in the constructor reads back with the expiry,
        // path, domain and secure flag.
        String strCookie = cookie.getName() + "=" + cookie.getValue();
        if (cookie.getMaxAge() >= 0) {
            SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            strCookie += "; expires=" + format.format(new Date(System.currentTimeMillis() + cookie.getMaxAge() * 1000));
        }
        if (cookie.getPath() != null) strCookie += "; path=" + cookie.getPath();
        if (cookie.getDomain() != null) strCookie += "; domain=" + cookie.getDomain();
        if (cookie.getSecure()) strCookie += "; secure";
        cookiesSet.add(strCookie);
        ediWriter.putStringSet(host.toString(), cookiesSet);
        ediWriter.apply();
    }

    @Override
    public List<HttpCookie> get(URI uri)
    {
        ArrayList<HttpCookie> ret = new ArrayList<>();
        URI host = URI.create(uri.getHost());
        // A lookup for an unknown host leaves an empty entry behind, which then appears in
        // getURIs.
        if( mapCookies.get(host) == null)
            mapCookies.put(host, new HashMap<String, HttpCookie>());

        for (Object o : mapCookies.get(host).entrySet()) {
            Map.Entry pair = (Map.Entry) o;
            HttpCookie cookie = (HttpCookie)pair.getValue();
            // An expired cookie, or one a server deleted with max-age 0, is not sent.
            if (!cookie.hasExpired())
                ret.add(cookie);
        }
        return ret;
    }

    @Override
    public boolean removeAll()
    {
        SharedPreferences.Editor ediWriter = spePreferences.edit();
        // Only hosts currently in memory are removed from preferences.
        for(URI host : mapCookies.keySet()){
            ediWriter.remove(host.toString());
        }
        ediWriter.apply();
        mapCookies.clear();
        return true;
    }

    @Override
    public List<HttpCookie> getCookies()
    {
        List<HttpCookie> result = new ArrayList<>();
        for (Map<String,HttpCookie> hostCookies : mapCookies.values()){
            for (HttpCookie cookie : hostCookies.values()) {
                if (!cookie.hasExpired())
                    result.add(cookie);
            }
        }
        return result;
    }

    @Override
    public List<URI> getURIs()
    {
        Set<URI> keys = mapCookies.keySet();
        return new ArrayList<>(keys);
    }

    @Override
    public boolean remove(URI uri, HttpCookie cookie)
    {
        URI host = URI.create(uri.getHost());
        Map<String, HttpCookie> hostCookies = mapCookies.get(host);

        //remove from persistent store
        SharedPreferences.Editor ediWriter = spePreferences.edit();
        
        // A new set without the stored cookie of this name: the set that the preferences hand out
        // must not be changed, or the equal value put back is never written.
        Set<String> cookiesSet = storedCookiesWithout(host, cookie.getName());
        ediWriter.putStringSet(host.toString(), cookiesSet);
        
        ediWriter.apply();
        return hostCookies != null && hostCookies.remove(cookie.getName()) != null;
    }

    /**
     * The host's stored cookie strings, copied into a new set, without the one of the given name.
     */
    private Set<String> storedCookiesWithout(URI host, String name)
    {
        Set<String> cookiesSet = new HashSet<>();
        for (String strCookie : spePreferences.getStringSet(host.toString(), new HashSet<String>())) {
            if (!strCookie.startsWith(name + "="))
                cookiesSet.add(strCookie);
        }
        return cookiesSet;
    }
}
