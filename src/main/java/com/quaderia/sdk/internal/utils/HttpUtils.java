/*
 * Builds HTTP connections that carry the SDK's identifying headers, signs them, and reads their
 * responses. openConnection looks up the current session and passes it to openSessionConnection,
 * which takes the headers from buildConnection and then adds the Idid and session headers.
 * signRequest has to run after every header is in place, because it reads them back to compute the
 * signature. readResponse reads the body, unzipping it when the response says gzip, and turns any
 * failure into an HttpResponseException that carries the error body. The number formatter, time
 * zone, locale and connection factory are shared static state, set once when the class loads.
 */
package com.quaderia.sdk.internal.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import com.quaderia.sdk.internal.SdkManager;
import com.quaderia.sdk.internal.Session;
import com.quaderia.sdk.internal.utils.connection.ConnectionFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;

public final class HttpUtils {
    private static DecimalFormatSymbols decimalFormatSymbols;
    private static DecimalFormat decimalFormat;
    private static TimeZone timeZone;
    private static Locale locale;
    private static ConnectionFactory connectionFactory;

    static {
        HttpUtils.decimalFormatSymbols = new DecimalFormatSymbols(Locale.ENGLISH);
        // The pattern always shows a sign and one decimal: an offset of 5.5 hours gives "+5.5" and
        // -8 gives "-8.0". English symbols keep the decimal separator a dot whatever the device
        // locale is.
        HttpUtils.decimalFormat = new DecimalFormat("+#0.0;-#0.0", HttpUtils.decimalFormatSymbols);
        // Time zone and locale are read once at class load, so a later change to the device
        // settings doesn't reach the headers.
        HttpUtils.timeZone = TimeZone.getDefault();
        HttpUtils.locale = Locale.getDefault();
        connectionFactory = ConnectionFactory.getInstance();
    }

    public HttpUtils() {
        super();
    }

    /**
     * A success returns the status, the headers and the decoded body. Any IOException, including
     * the one getInputStream throws for an error status, switches to reading the error stream
     * instead.
     */
    public static HttpResponse readResponse(final HttpURLConnection httpURLConnection) throws HttpResponseException {
        int statusCode = 0;
        String errorBody = "";
        try {
            final int responseCode = httpURLConnection.getResponseCode();
            final Map<String, List<String>> headerFields = httpURLConnection.getHeaderFields();
            final String body = readStream(httpURLConnection.getInputStream(), isGzipped(httpURLConnection));
            return new HttpResponse(responseCode, headerFields, body);
        }
        catch (IOException ex) {
            try {
                new StringBuilder("Error code while retrieving URL ").append(httpURLConnection.getResponseCode());
                // When there is no error stream, readStream throws and errorBody stays empty.
                // statusCode is set only after this read, so it then stays 0 even though the code
                // was available.
                errorBody = readStream(httpURLConnection.getErrorStream(), isGzipped(httpURLConnection));
                statusCode = httpURLConnection.getResponseCode();
            }
            catch (IOException ex2) {
                // Fall back to an empty body and code 0
            }
            // This is thrown after every failure, even when neither the body nor the code could be
            // read.
            throw new HttpResponseException(new HttpResponse(statusCode, httpURLConnection.getHeaderFields(), errorBody));
        }
    }

    /**
     * Lines are joined with no separator, so line breaks are lost: "a\nb" comes back as "ab".
     */
    private static String readStream(final InputStream in, final boolean gzipped) throws IOException {
        if (in == null) {
            // Reached, for example, when getErrorStream gives no stream because the error response
            // has no body.
            throw new IOException("Missing input stream!");
        }
        InputStream inputStream = in;
        if (gzipped) {
            inputStream = new GZIPInputStream(in);
        }
        // The body is always decoded as UTF-8, whatever charset the response declares.
        final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        final StringBuilder sb = new StringBuilder();
        try {
            while (true) {
                final String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                sb.append(line);
            }
        } finally {
            // Closing the outer stream also closes the gzip wrapper's underlying stream.
            inputStream.close();
        }
        return sb.toString();
    }

    public static HttpURLConnection openConnection(final URL url, final Long time) throws IOException {
        SdkManager.getInstance();
        final Session currentSession = SdkManager.getEventBus().getSession();
        if (currentSession == null) {
            // Fails before any connection is built when no session has been established yet.
            throw new IOException("Server did not respond to start request.");
        }
        return openSessionConnection(url, time, currentSession);
    }

    /**
     * The session is checked first. The Idid and session headers are added after the common
     * headers, and any signing must come after this method returns.
     */
    public static HttpURLConnection openSessionConnection(final URL url, final Long time, final Session session) throws IOException {
        if (session == null) {
            throw new IOException("Missing current session.");
        }
        final HttpURLConnection buildConnection = buildConnection(url, time);
        buildConnection.addRequestProperty("X-Quaderia-Idid", AppState.getInstance().idid);
        buildConnection.addRequestProperty("X-Quaderia-Session", session.sessionId);
        return buildConnection;
    }

    // Adds a signature computed over the request line, the identifying headers and the body
    public static void signRequest(final HttpURLConnection httpURLConnection, String body) {
        // Call this only after every X-Quaderia header is set, and with the exact body to be
        // sent, since headers added later aren't covered. Absent headers join as the text "null",
        // and an absent Idid as "NEW".
        final String requestMethod = httpURLConnection.getRequestMethod();
        final String path = httpURLConnection.getURL().getPath();
        String query = httpURLConnection.getURL().getQuery();
        // A query of "a=1" joins as "?a=1". An absent or empty query adds nothing, so a path "/x"
        // contributes just "/x".
        if (query == null || query.length() <= 0) {
            query = "";
        }
        else {
            query = "?" + query;
        }
        final String requestProperty = httpURLConnection.getRequestProperty("X-Quaderia-App");
        final String requestProperty2 = httpURLConnection.getRequestProperty("X-Quaderia-Secret");
        final String requestProperty3 = httpURLConnection.getRequestProperty("X-Quaderia-Build");
        String requestProperty4;
        if ((requestProperty4 = httpURLConnection.getRequestProperty("X-Quaderia-Idid")) == null) {
            requestProperty4 = "NEW";
        }
        // The hash input joins method, path, query, App, Secret, Build, Idid, Session, Device,
        // Nonce and body in that order, with no separators. Its hash is wrapped in fixed literals
        // before sha256. Changing the order or any of these values changes the signature.
        httpURLConnection.addRequestProperty("X-Quaderia-Signature", SdkUtils.sha256("iddic" + requestProperty4 + "special" + SdkUtils.hash(requestMethod + path + query + requestProperty + requestProperty2 + requestProperty3 + requestProperty4 + httpURLConnection.getRequestProperty("X-Quaderia-Session") + httpURLConnection.getRequestProperty("X-Quaderia-Device") + httpURLConnection.getRequestProperty("X-Quaderia-Nonce") + body) + "tion"));
    }

    /**
     * Creates a connection through the shared factory and adds every header except Idid and
     * Session. The nonce, and the time header when present, come from the given time.
     */
    @TargetApi(4)
    public static HttpURLConnection buildConnection(final URL url, final Long time) throws IOException {
        final HttpURLConnection create = HttpUtils.connectionFactory.create(url);
        // The app key is URL-encoded for the User-Agent only, while X-Quaderia-App carries it raw.
        final String encode = URLEncoder.encode(AppState.getInstance().appKey, "UTF-8");
        // Key "my app", build 12 and API 30 give "my+app/12 VendorSDK/28 Android/30 (gzip)". 28 is
        // the same literal sent as X-Quaderia-Build.
        create.addRequestProperty("User-Agent", String.format(Locale.US, "%s/%d VendorSDK/%d Android/%d (gzip)", encode, AppState.getInstance().build, 28, Build.VERSION.SDK_INT));
        create.addRequestProperty("Accept-Encoding", "gzip");
        create.addRequestProperty("Accept", "application/json;version=2");
        create.addRequestProperty("X-Quaderia-App", AppState.getInstance().appKey);
        create.addRequestProperty("X-Quaderia-Secret", AppState.getInstance().secret);
        create.addRequestProperty("X-Quaderia-Build", "28");
        final DeviceInfo instance = DeviceInfo.getInstance();
        final Context context = AppState.getInstance().context;
        final String framework = AppState.getInstance().framework;
        String deviceString;
        // The device string is built once and cached on the DeviceInfo singleton. Later calls
        // reuse it even if the screen configuration changes.
        if (instance.deviceString != null) {
            deviceString = instance.deviceString;
        }
        else {
            final StringBuilder sb = new StringBuilder(400);
            sb.append("platform=android; ");
            String sizeClass = "unknown";
            final int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            if (size == Configuration.SCREENLAYOUT_SIZE_SMALL) {
                sizeClass = "small";
            }
            else if (size == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                sizeClass = "normal";
            }
            else if (size == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                sizeClass = "large";
            }
            else if (size == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                sizeClass = "xlarge";
            }
            else if (size != Configuration.SCREENLAYOUT_SIZE_UNDEFINED) {
                sizeClass = "unknown-" + size;
            }
            sb.append(String.format("class=%s;", sizeClass));
            sb.append(String.format("api=%d/%s; ", Build.VERSION.SDK_INT, Build.VERSION.RELEASE));
            sb.append(String.format("vendor=%s; ", (Build.MANUFACTURER == null) ? "unknown" : Build.MANUFACTURER.toLowerCase(Locale.US)));
            sb.append(String.format("model=%s/%s; ", (Build.DEVICE == null) ? "unknown" : Build.DEVICE, (Build.MODEL == null) ? "unknown" : Build.MODEL));
            final float density = context.getResources().getDisplayMetrics().density;
            final DeviceInfo.ScreenSize screenSize = DeviceInfo.getScreenSize(context);
            // Report the smaller dimension first
            if (screenSize.width > screenSize.height) {
                final int width = screenSize.width;
                screenSize.width = screenSize.height;
                screenSize.height = width;
            }
            // 1920x1080 is reported as 1080x1920, so the same device gives the same string in both
            // orientations. Density uses DeviceInfo's own format.
            sb.append(String.format("screen=%s/%dx%d; ", DeviceInfo.densityFormat.format(density), screenSize.width, screenSize.height));
            sb.append(String.format("framework=%s", framework));
            instance.deviceString = sb.toString();
            deviceString = instance.deviceString;
        }
        create.addRequestProperty("X-Quaderia-Device", deviceString);
        create.addRequestProperty("X-Quaderia-Android", "stores=Google;");
        // getOffset takes the current instant, so daylight saving time is included: -18000000 ms
        // divided by 3600000 gives -5.0, sent as "-5.0".
        create.addRequestProperty("X-Quaderia-Timezone", HttpUtils.decimalFormat.format(HttpUtils.timeZone.getOffset(new Date().getTime()) / 3600000.0f));
        // A US English locale gives "en_US/en".
        create.addRequestProperty("X-Quaderia-Locale", HttpUtils.locale.toString() + "/" + HttpUtils.locale.getLanguage());
        // With a given time, both the nonce and X-Quaderia-Time carry it. Otherwise the nonce
        // is the current time in milliseconds and no time header is sent.
        create.addRequestProperty("X-Quaderia-Nonce", String.valueOf(time != null ? time.longValue() : System.currentTimeMillis()));
        if (time != null) {
            create.addRequestProperty("X-Quaderia-Time", String.valueOf(time));
        }
        return create;
    }

    /**
     * Signs a request with no body, the same as signRequest with an empty body.
     */
    public static void signDefault(final HttpURLConnection httpURLConnection) {
        signRequest(httpURLConnection, "");
    }

    private static boolean isGzipped(final HttpURLConnection httpURLConnection) {
        boolean gzipped = false;
        final Map<String, List<String>> headerFields = httpURLConnection.getHeaderFields();
        // Plain unless some Content-Encoding value equals gzip, ignoring case. A missing map or
        // missing header counts as plain.
        if (headerFields != null && headerFields.containsKey("Content-Encoding")) {
            final Iterator<String> iterator = headerFields.get("Content-Encoding").iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    break;
                }
                if (iterator.next().equalsIgnoreCase("gzip")) {
                    gzipped = true;
                    break;
                }
            }
        }
        return gzipped;
    }
}
