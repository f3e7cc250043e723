/*
 * Runs HTTP work off the main thread and hands the results back on it. request() and execute()
 * wrap their work in start(). start() posts the start callbacks to the main looper, runs the work
 * on the request's executor or the shared pool, then posts deliver(). The work gets its url from
 * an @ApiRequest builder, builds a form from the request's fields by reflection, and picks a body
 * parser from the callback's generic result type. Downloads stream to a temporary file that is
 * renamed at the end. The static Config.debug flag gates all logging.
 */
package com.pelvelor.gm.x;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import app.error.ErrorCodeException;
import app.route.ApiRequest;
import app.route.ResponseParser;

import com.pelvelor.gm.x.common.task.TaskExecutor;
import com.pelvelor.gm.x.http.BaseHttpRequest;
import com.pelvelor.gm.x.http.app.BodyParser;
import com.pelvelor.gm.x.http.request.RequestEntity;
import com.pelvelor.gm.x.image.ImageOptions;

import http.HttpCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;

/**
 * Sends requests with HttpURLConnection on a thread pool and calls every callback method on the
 * main looper: onStart and onProgress(ProgressCallback), then onSuccess or onError, then
 * onFinished.
 */
public class HttpClient {
    private static final String TAG = "HttpClient";
    /**
     * Connect and read timeouts, 15 s each, set both in open() and in loadImage.
     */
    private static final int TIMEOUT = 15 * 1000;
    private static final HttpClient INSTANCE = new HttpClient();

    /**
     * Five threads in first-in first-out order, shared by loadImage and by every request that has
     * no executor of its own.
     */
    private final Executor pool = new TaskExecutor(5, true);

    private HttpClient() {
    }

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    public static class Config {
        /**
         * Read by log() on both pool threads and the main thread.
         */
        private static boolean debug;

        /**
         * Nothing here needs the application: kept for SdkBootstrap's call.
         */
        public static void init(Application app) {
        }

        /**
         * Logs every request and answer.
         */
        public static void setDebug(boolean isDebug) {
            debug = isDebug;
        }
    }

    /**
     * POSTs the params object's non-null instance fields as form fields to the url its @ApiRequest
     * builder makes (or its own url), and parses the body with the result type's @ResponseParser
     * (a String result gets the body as it is).
     */
    public <T> void request(final BaseHttpRequest params, final HttpCallback.RequestCallback<T> callback) {
        // Worked out on the calling thread from the callback's declared generic interface: an
        // anonymous RequestCallback<Foo> gives Foo, while anything unparameterized gives Object,
        // so the body comes back as a String.
        final Type type = resultType(callback);
        start(params, callback, new Work<T>() {
            @Override
            public T run() throws Throwable {
                String url = buildUrl(params);
                BodyParser parser = parserFor(type);
                if (parser != null) {
                    // The parser is notified before any connection is opened.
                    parser.onRequest(new RequestEntity());
                }
                String form = formBody(params);
                log("POST " + url + " " + form);
                HttpURLConnection conn = open(url);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                byte[] bytes = form.getBytes(StandardCharsets.UTF_8);
                // The form is already URL-encoded ASCII, so the byte count is the Content-Length
                // sent; a fixed length lets the body stream without buffering.
                conn.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(bytes);
                } finally {
                    // The output must be closed before the response is read below.
                    out.close();
                }
                // readBody throws an ErrorCodeException for status 400 and above; start() catches
                // it and delivers it as onError(e, false).
                return parse(type, parser, readBody(url, conn));
            }
        });
    }

    /**
     * A plain GET of the request's url. With a save file path the body is written to that file
     * and the callback gets the File (a FileCallback also hears onWaiting and the progress);
     * otherwise it is handed over as for request().
     */
    public <T> void execute(final BaseHttpRequest request, final HttpCallback.RequestCallback<T> callback) {
        final Type type = resultType(callback);
        start(request, callback, new Work<T>() {
            @SuppressWarnings("unchecked")
            @Override
            public T run() throws Throwable {
                // A non-empty save path turns this into a download, whatever type the callback
                // declared; its T must accept a File.
                if (!TextUtils.isEmpty(request.getSaveFilePath())) {
                    HttpCallback.FileCallback<?> progress = callback instanceof HttpCallback.FileCallback
                            ? (HttpCallback.FileCallback<?>) callback : null;
                    return (T) download(request, progress);
                }
                BodyParser parser = parserFor(type);
                if (parser != null) {
                    parser.onRequest(new RequestEntity());
                }
                log("GET " + request.getUrl());
                // No request method is set, so HttpURLConnection sends its default GET with no
                // body.
                return parse(type, parser, readBody(request.getUrl(), open(request.getUrl())));
            }
        });
    }

    /**
     * Shows the placeholder, then the image once it is fetched. Failures leave the placeholder.
     */
    public void loadImage(final ImageView view, final String url, ImageOptions options) {
        // A placeholder of 0 means none. The view is changed on the calling thread, so this must
        // be called on the main thread.
        if (options != null && options.getPlaceholder() != 0) {
            view.setImageResource(options.getPlaceholder());
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Runs on the same pool as requests, so image loads wait behind queued requests.
        pool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(TIMEOUT);
                    conn.setReadTimeout(TIMEOUT);
                    InputStream in = conn.getInputStream();
                    final Bitmap bitmap;
                    try {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                    // A null bitmap (undecodable data) leaves the placeholder. Error statuses make
                    // getInputStream throw, which the catch logs.
                    if (bitmap != null) {
                        // Posted so the ImageView is changed only on the main thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                view.setImageBitmap(bitmap);
                            }
                        });
                    }
                } catch (Exception e) {
                    log("image " + url + " failed: " + e);
                }
            }
        });
    }

    private interface Work<T> {
        T run() throws Throwable;
    }

    private <T> void start(BaseHttpRequest request, final HttpCallback.RequestCallback<T> callback, final Work<T> work) {
        // An anonymous ProgressCallback with no overrides is what onStart's caller receives
        // through onProgress.
        final HttpCallback.ProgressCallback running = new HttpCallback.ProgressCallback() {
        };
        final Handler main = new Handler(Looper.getMainLooper());
        // This post is queued before the work starts, and the delivery post comes later on the
        // same looper, so onStart always runs before deliver.
        main.post(new Runnable() {
            @Override
            public void run() {
                if (callback instanceof HttpCallback.FileCallback) {
                    ((HttpCallback.FileCallback<?>) callback).onWaiting();
                }
                callback.onStart();
                callback.onProgress(running);
            }
        });
        // The request's own executor, if set, takes the place of the shared pool.
        Executor executor = request.getExecutor() != null ? request.getExecutor() : pool;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                T result = null;
                Throwable error = null;
                try {
                    // Catching Throwable means even Errors from the work reach onError instead of
                    // killing the pool thread.
                    result = work.run();
                } catch (Throwable t) {
                    error = t;
                }
                if (error != null) {
                    log("failed: " + error);
                }
                final T value = result;
                final Throwable failure = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(callback, value, failure);
                    }
                });
            }
        });
    }

    /**
     * If onSuccess throws, that throwable goes to onError with true; failures from the work go
     * with false. The finally block calls onFinished even if onError throws, and that throwable
     * then propagates on the main thread.
     */
    private static <T> void deliver(HttpCallback.RequestCallback<T> callback, T result, Throwable error) {
        try {
            if (error == null) {
                try {
                    callback.onSuccess(result);
                } catch (Throwable t) {
                    callback.onError(t, true);
                }
            } else {
                callback.onError(error, false);
            }
        } finally {
            callback.onFinished();
        }
    }

    /**
     * T of the RequestCallback<T> the callback's class (or a superclass) implements.
     */
    private static Type resultType(Object callback) {
        // Walks the class and its superclasses, checking only the interfaces written directly on
        // each one. A generic interface that merely extends RequestCallback does not match, so
        // that case gives Object.
        for (Class<?> c = callback.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Type t : c.getGenericInterfaces()) {
                if (t instanceof ParameterizedType
                        && ((ParameterizedType) t).getRawType() == HttpCallback.RequestCallback.class) {
                    return ((ParameterizedType) t).getActualTypeArguments()[0];
                }
            }
        }
        return Object.class;
    }

    /**
     * Type variables, wildcards and arrays all map to Object.
     */
    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        }
        return Object.class;
    }

    private static BodyParser parserFor(Type type) throws Exception {
        ResponseParser annotation = rawClass(type).getAnnotation(ResponseParser.class);
        if (annotation == null) {
            return null;
        }
        // A new parser is made per request through its no-arg constructor; reflection failures
        // reach onError.
        return annotation.parser().getDeclaredConstructor().newInstance();
    }

    @SuppressWarnings("unchecked")
    private static <T> T parse(Type type, BodyParser parser, String body) throws Throwable {
        log("answer " + body);
        Class<?> c = rawClass(type);
        if (parser != null) {
            return (T) parser.parse(type, c, body);
        }
        // Without a parser, only String or Object results are allowed and get the raw body; any
        // other type fails into onError.
        if (c == String.class || c == Object.class) {
            return (T) body;
        }
        throw new IllegalStateException("no @ResponseParser on " + c.getName());
    }

    private static String buildUrl(BaseHttpRequest request) throws Throwable {
        // The most derived annotated class wins; the search stops before BaseHttpRequest, and the
        // builder is created fresh on each call.
        for (Class<?> c = request.getClass(); c != null && c != BaseHttpRequest.class; c = c.getSuperclass()) {
            ApiRequest annotation = c.getAnnotation(ApiRequest.class);
            if (annotation != null) {
                return annotation.builder().getDeclaredConstructor().newInstance().buildUrl(request, annotation);
            }
        }
        return request.getUrl();
    }

    /**
     * The non-null instance fields of the request's own classes (BaseHttpRequest's are not sent).
     */
    private static String formBody(BaseHttpRequest request) throws Exception {
        StringBuilder sb = new StringBuilder();
        // Subclass fields come before superclass fields, each in getDeclaredFields order. Static,
        // transient and synthetic fields (such as an inner class's outer reference) are skipped.
        // For example, roleId = 12 and name = "a b" give roleId=12&name=a+b, since URLEncoder
        // writes a space as +. If no field has a value, the form is empty.
        for (Class<?> c = request.getClass(); c != null && c != BaseHttpRequest.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
                    continue;
                }
                // Needed to read private fields.
                field.setAccessible(true);
                Object value = field.get(request);
                if (value == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(field.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
            }
        }
        return sb.toString();
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        // Turns off response caching so every call reaches the server.
        conn.setUseCaches(false);
        return conn;
    }

    private static String readBody(String url, HttpURLConnection conn) throws IOException {
        int code = conn.getResponseCode();
        // Statuses below 400 are read as a normal body. For 400 and above, the error body goes
        // into the exception message and the url into the provider.
        if (code >= 400) {
            ErrorCodeException e = new ErrorCodeException(code, "HTTP " + code + " " + readAll(conn.getErrorStream()));
            e.setProvider(url);
            throw e;
        }
        return readAll(conn.getInputStream());
    }

    private static String readAll(InputStream in) throws IOException {
        // getErrorStream can return null when there is no error body; that becomes an empty
        // string.
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // The body is always decoded as UTF-8, whatever charset the response declares.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    /**
     * Downloads into "<path>.tmp" (appending to it with a Range request when auto resume is on and
     * the server answers 206), then moves it to the path, or with auto rename to the name the
     * server's Content-Disposition gives, in the same folder.
     */
    private File download(BaseHttpRequest request, final HttpCallback.FileCallback<?> progress) throws IOException {
        File target = new File(request.getSaveFilePath());
        File dir = target.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File temp = new File(target.getPath() + ".tmp");
        // Resumes only when autoResume is on and a temp file exists; an empty temp file gives 0,
        // and then no Range header is sent.
        long have = request.isAutoResume() && temp.exists() ? temp.length() : 0;
        log("GET " + request.getUrl() + " -> " + target + (have > 0 ? " from " + have : ""));

        HttpURLConnection conn = open(request.getUrl());
        if (have > 0) {
            conn.setRequestProperty("Range", "bytes=" + have + "-");
        }
        int code = conn.getResponseCode();
        // 416 means the requested range cannot be served, so the request is repeated without a
        // Range header.
        if (code == 416 && have > 0) {
            // the part kept is no use: start over
            conn.disconnect();
            have = 0;
            conn = open(request.getUrl());
            code = conn.getResponseCode();
        }
        if (code >= 400) {
            ErrorCodeException e = new ErrorCodeException(code, "HTTP " + code + " " + readAll(conn.getErrorStream()));
            e.setProvider(request.getUrl());
            throw e;
        }
        // A server that ignores Range answers 200 with the whole body; append is then false, and
        // FileOutputStream truncates the temp file. Example: with 1000 bytes kept, a 206 reply
        // with Content-Length 4000 gives current 1000 and total 5000.
        boolean append = have > 0 && code == HttpURLConnection.HTTP_PARTIAL;
        long current = append ? have : 0;
        long length = conn.getContentLengthLong();
        // An unknown length gives -1; postProgress then reports current as the total.
        final long total = length < 0 ? -1 : current + length;

        InputStream in = conn.getInputStream();
        OutputStream out = new FileOutputStream(temp, append);
        try {
            byte[] buffer = new byte[8192];
            long lastReport = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                current += n;
                long now = System.currentTimeMillis();
                // Progress is reported at most every 100 ms; lastReport starts at 0, so the first
                // chunk always reports.
                if (progress != null && now - lastReport >= 100) {
                    lastReport = now;
                    postProgress(progress, total, current);
                }
            }
        } finally {
            out.close();
            in.close();
        }
        // One last report, so the listener always sees the final count even inside the 100 ms
        // window.
        if (progress != null) {
            postProgress(progress, total, current);
        }

        File result = target;
        if (request.isAutoRename()) {
            // Read from the connection actually used, i.e. the retried one after a 416.
            String name = fileNameOf(conn.getHeaderField("Content-Disposition"));
            if (!TextUtils.isEmpty(name)) {
                result = new File(dir, name);
            }
        }
        // Any existing file is deleted first so that renameTo can take its name.
        if (result.exists() && !result.delete()) {
            throw new IOException("cannot replace " + result);
        }
        // If the rename fails, the temp file stays on disk and a later resumed download can
        // continue from it.
        if (!temp.renameTo(result)) {
            throw new IOException("cannot move " + temp + " to " + result);
        }
        return result;
    }

    private static void postProgress(final HttpCallback.FileCallback<?> progress, final long total, final long current) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                progress.onProgress(total < 0 ? current : total, current, true);
            }
        });
    }

    /**
     * The file name of a Content-Disposition header (attachment; filename="a.apk"), without any
     * folder part, or null.
     */
    private static String fileNameOf(String disposition) {
        if (disposition == null) {
            return null;
        }
        // For attachment; filename="dir/x.apk"; size=3: the part up to ';' is "dir/x.apk", the
        // quotes are removed, and everything up to the last '/' is dropped, giving x.apk.
        int index = disposition.indexOf("filename=");
        if (index < 0) {
            return null;
        }
        String name = disposition.substring(index + "filename=".length());
        int end = name.indexOf(';');
        if (end >= 0) {
            name = name.substring(0, end);
        }
        name = name.trim().replace("\"", "");
        name = name.substring(name.lastIndexOf('/') + 1);
        // Empty after stripping (e.g. filename="") becomes null, so the caller keeps the original
        // path.
        return name.isEmpty() ? null : name;
    }

    private static void log(String msg) {
        if (Config.debug) {
            Log.d(TAG, msg);
        }
    }
}
