package com.telrevik.hugo.android.net;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
        // Mode 0 is MODE_PRIVATE.
        spePreferences =
                ctxContext.getSharedPreferences("CookiePrefsFile", 0);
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
        Set<String> cookiesSet = new HashSet<>();
        for (HttpCookie httpCookie : cookies.values()) {
            cookiesSet.add(httpCookie.toString());
        }
        // The whole host set is rewritten on each add, so the stored set always matches the
        // in-memory map for that host.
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
            result.addAll(hostCookies.values());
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
        
        // The persisted set is edited by its exact toString form, so a cookie whose string differs
        // from the stored one stays on disk.
        Set<String> cookiesSet = spePreferences.getStringSet(host.toString(), null);
        if(cookiesSet == null) {
        	cookiesSet = new HashSet<>();
		}
		cookiesSet.remove(cookie.toString());
        ediWriter.putStringSet(host.toString(), cookiesSet);
        
        ediWriter.apply();
        return hostCookies.remove(cookie.getName()) != null;
    }
}
