/*
 * Stand-in for the Azure Mobile Services Android client (com.microsoft.windowsazure.mobileservices),
 * which no registry serves. Remote tables speak HTTP + JSON to the backend stand-in
 * (backend.MobileBackendStandIn); sync tables live in SQLite.
 */
package com.microsoft.windowsazure.mobileservices;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.microsoft.windowsazure.mobileservices.table.MobileServiceTable;
import com.microsoft.windowsazure.mobileservices.table.sync.MobileServiceSyncContext;
import com.microsoft.windowsazure.mobileservices.table.sync.MobileServiceSyncTable;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

/**
 * Entry point of the client: hands out remote and sync tables for one backend URL.
 */
public class MobileServiceClient {

    /** Stand-in internal: JSON form of the entities (@SerializedName names, dates as ISO-8601 UTC). */
    public static final Gson GSON = new GsonBuilder().registerTypeAdapter(Date.class, new TypeAdapter<Date>() {
        @Override
        public void write(JsonWriter out, Date date) throws IOException {
            out.value(iso().format(date));
        }

        @Override
        public Date read(JsonReader in) throws IOException {
            try {
                return iso().parse(in.nextString());
            } catch (ParseException e) {
                throw new JsonParseException(e);
            }
        }
    }.nullSafe()).create();

    private final URL mAppUrl;
    private final String mAppKey;
    private final Context mContext;
    private final MobileServiceSyncContext mSyncContext;

    public MobileServiceClient(String appUrl, String appKey, Context context) throws MalformedURLException {
        mAppUrl = new URL(appUrl.endsWith("/") ? appUrl : appUrl + "/");
        mAppKey = appKey;
        mContext = context;
        mSyncContext = new MobileServiceSyncContext(this);
    }

    public <E> MobileServiceTable<E> getTable(Class<E> clazz) {
        return new MobileServiceTable<>(this, clazz);
    }

    public <E> MobileServiceSyncTable<E> getSyncTable(Class<E> clazz) {
        return new MobileServiceSyncTable<>(this, clazz);
    }

    public MobileServiceSyncContext getSyncContext() {
        return mSyncContext;
    }

    public Context getContext() {
        return mContext;
    }

    public URL getAppUrl() {
        return mAppUrl;
    }

    /**
     * Stand-in internal: sends one request to appUrl + path; returns the HTTP status and, for a
     * success, the JSON reply in reply[0] (null when the body is empty).
     */
    public int send(String method, String path, JsonElement body, JsonElement[] reply) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(mAppUrl, path).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setRequestProperty("X-ZUMO-APPLICATION", mAppKey);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (Writer writer = new OutputStreamWriter(connection.getOutputStream(), "UTF-8")) {
                    GSON.toJson(body, writer);
                }
            }
            int code = connection.getResponseCode();
            if (code < 300 && code != 204) {
                try (Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
                    reply[0] = GSON.fromJson(reader, JsonElement.class);
                }
            }
            return code;
        } finally {
            connection.disconnect();
        }
    }

    /** Stand-in internal: "tables/{table}/{id}" with the id URL-encoded. */
    public static String itemPath(String table, String id) throws IOException {
        return "tables/" + table + "/" + encode(id);
    }

    /** Stand-in internal: URL-encodes one path segment or query part. */
    public static String encode(String text) throws IOException {
        return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
    }

    /** Stand-in internal: runs the work now and returns its result (or failure) as a completed future. */
    public static <T> Future<T> future(Callable<T> work) {
        CompletableFuture<T> future = new CompletableFuture<>();
        try {
            future.complete(work.call());
        } catch (Exception e) {
            future.completeExceptionally(e);
        }
        return future;
    }

    private static SimpleDateFormat iso() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }
}
