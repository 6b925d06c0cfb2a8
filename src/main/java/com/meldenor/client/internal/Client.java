package com.meldenor.client.internal;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.anddev.utils.StringUtils;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.meldenor.client.QConfig;
import com.meldenor.client.QPrefs;
import com.meldenor.client.QUser;
import com.meldenor.client.R;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class Client {
  public static final String ACTION_RELOGIN = "com.meldenor.client.internal.ACTION_RELOGIN";

  public static final String RESULT_EXTRA_PLATFORM = "com.meldenor.client.internal.RESULT_EXTRA_PLATFORM";

  public static final String PLATFORM_MELDENOR  = "meldenor";
  public static final String PLATFORM_FACEBOOK = "facebook";
  public static final String PLATFORM_GOOGLE   = "google";

  protected static final String TAG          = "Meldenor Client";
  protected static final String DATA_JSON    = "DATA_JSON";
  protected static final String SCOPE        = "oauth2:https://www.googleapis.com/auth/plus.login";

  protected final Context context;

  protected Client(Context context) {
    // The application context is kept, so this long-lived object does not hold an Activity.
    this.context = context.getApplicationContext();
  }

  /**
   * Fetch data from the server, without adding the authorization credentials.
   *
   * @param url
   * @param jsonData
   *          the JSON data for POST request
   *
   * @return the response
   *
   * @throws Exception
   */
  public MeldenorResponse makeRequestSimple(String url, String jsonData) throws Exception {
    final Bundle data = new Bundle();
    if (jsonData != null) {
      data.putString(DATA_JSON, jsonData);
    }
    return makeRequest(url, data, null);
  }

  /**
   * Fetch data from the server, authorized.
   *
   * @param url
   * @param jsonData
   *          the JSON string used as the data
   *
   * @return the response
   *
   * @throws Exception
   */
  public MeldenorResponse makeRequestAuthorized(String url, String jsonData) throws Exception {
    final Bundle data = new Bundle();
    if (jsonData != null) {
      data.putString(DATA_JSON, jsonData);
    }
    return makeRequestAuthorized(url, data, null);
  }

  /**
   * Get the stores information.
   *
   * @return the response whose data is a JSON array describing the stores
   *
   * @throws Exception
   */
  public MeldenorResponse getStores() throws Exception {
    return makeRequestSimple(APIURLs.stores(), null);
  }

  /**
   * Parse the currently logged in user from the response, and save it to shared preferences.
   * This makes a request for stores.
   *
   * @param response the response holding the JSON representation of the user data.
   * @param extra optional, any additional data to save to the preferences. Can be null.
   *
   * @throws Exception
   *           unable to parse the user data or to load the stores.
   */
  public void onGetAuthorizedUser(MeldenorResponse response, Bundle extra) throws Exception {

    // Only a 200 is parsed and saved; any other status leaves the stored user unchanged.
    if (response.getResponseCode() == HttpURLConnection.HTTP_OK) {
      JSONObject jUser          = new JSONObject(response.getResponseData());
      String userServerId       = jUser.getString("id");
      String username           = jUser.isNull("username")           ? null : jUser.getString("username");
      String urlAvatar          = jUser.isNull("profile_image_url")  ? null : jUser.getString("profile_image_url");
      String name               = jUser.isNull("display_name")       ? null : jUser.getString("display_name");
      String email              = jUser.isNull("email")              ? null : jUser.getString("email");
      String selectedStore      = jUser.getString("store");
      String selectedStoreTitle = null;

      boolean isGuest = jUser.getBoolean("guest");
      boolean isPasswordRegistered = jUser.getBoolean("password_registered");

      String storesJSONString = null;
      // A second network call. A non-200 reply below 400 leaves the store title null, while 400 or
      // above throws and nothing is saved.
      MeldenorResponse storesResponse = getStores();
      if (storesResponse.getResponseCode() == HttpURLConnection.HTTP_OK) {
        storesJSONString = storesResponse.getResponseData();

        JSONArray jStoresArray = new JSONArray(storesJSONString);
        if (jStoresArray != null) {
          for (int i = 0; i < jStoresArray.length(); i++) {
            // Store codes match case-insensitively; an entry without "code" throws JSONException.
            // With no match the title stays null.
            if (jStoresArray.getJSONObject(i).getString("code").equalsIgnoreCase(selectedStore))
              selectedStoreTitle = jStoresArray.getJSONObject(i).getString("name");
          }
        }
      }


      SharedPreferences.Editor prefsEditor = QPrefs.getPrefs(context).edit();
      prefsEditor.putString(QPrefs.AppUser.SERVER_ID, userServerId)
                 .putString(QPrefs.AppUser.USERNAME, username)
                 .putString(QPrefs.AppUser.EMAIL, email)
                 .putString(QPrefs.AppUser.NAME, name)
                 .putString(QPrefs.AppUser.URL_AVATAR, urlAvatar)
                 .putBoolean(QPrefs.AppUser.IS_GUEST, isGuest)
                 .putString(QPrefs.AppUser.STORE_COUNTRY, selectedStore)
                 .putString(QPrefs.AppUser.STORE_COUNTRY_TITLE, selectedStoreTitle)
                 .putBoolean(QPrefs.AppUser.IS_PASSWORD_REGISTERED, isPasswordRegistered);
      // store the extras as well
      if (extra != null) {
        for (String key : extra.keySet()) {
          // Extras are read as strings, so a non-string value in the Bundle is saved as null.
          prefsEditor.putString(key, extra.getString(key));
        }
      }
      // commit() writes synchronously, so the preferences are on disk before refresh is called.
      prefsEditor.commit();

      QUser.getDefault(context).refresh(context);
    }
  }

  /**
   * Open a connection configured from the current configuration, upload the data and return it.
   * @return the connected connection
   * @throws Exception
   */
  protected HttpURLConnection getConnection(String url, Bundle data, Map<String, String> properties) throws Exception {
    final QConfig config = QConfig.getDefault();
    final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
    connection.setConnectTimeout(config.getConnectionConnectTimeout());
    connection.setReadTimeout(config.getConnectionReadTimeout());
    // Any non-empty Bundle makes a POST; only the DATA_JSON entry is ever sent as the body.
    connection.setRequestMethod(data != null && data.size() != 0 ? "POST" : "GET");
    connection.setRequestProperty("Accept", "application/json");
    connection.setRequestProperty("Content-Type", "application/json");
    connection.setRequestProperty("User-Agent", makeUserAgent());
    connection.setRequestProperty("X-System", config.getSystem());

    if (properties != null) {
      // Applied after the defaults, so a caller's header with the same name replaces the default
      // value.
      for (String key : properties.keySet()) {
        connection.setRequestProperty(key, properties.get(key));
      }
    }
    if (data != null && data.size() > 0) {
      connection.setDoOutput(true);
    }
    connection.setDoInput(true);
    connection.setUseCaches(false);
    // Request properties must all be set before connect(); HttpURLConnection rejects changes once
    // connected.
    connection.connect();

    uploadData(connection, data);

    return connection;
  }

  /**
   * Fetch data from the server.
   *
   * @param url
   * @param data the data for a POST request; the JSON body is stored under {@link #DATA_JSON}.
   *        Empty or null makes a GET request.
   * @param properties additional properties for the connection. Can be null.
   *
   * @return the response
   *
   * @throws Exception
   *   in the event of some errors
   */
  protected MeldenorResponse makeRequest(String url, Bundle data, Map<String, String> properties) throws Exception {
    StringBuilder propertiesStr = new StringBuilder();
    if (properties != null) {
      for (String key : properties.keySet()) {
        if (propertiesStr.length() > 0) {
          propertiesStr.append(", ");
        }
        // credentials are never written to the log
        propertiesStr.append(key).append(": ").append("Authorization".equalsIgnoreCase(key) ? "***" : properties.get(key));
      }
    }

    Log.i(TAG, "---------------------------------------------------------");
    Log.i(TAG, new StringBuilder(data != null && data.size() != 0 ? "POST " : "GET ").append(url).toString());
    Log.i(TAG, new StringBuilder("Additional properties: ").append(propertiesStr.length() == 0 ? "null" : propertiesStr.toString()).toString());
    // Logs "JSON body" when DATA_JSON is present; otherwise it logs only the entry count, never
    // the contents.
    Log.i(TAG, new StringBuilder("Data: ").append(data != null && data.size() > 0 ? (data.containsKey(DATA_JSON) ? "JSON body" : new StringBuilder(String.valueOf(data.size())).append(" files").toString()) : "NULL").toString());
    Log.i(TAG, "---------------------------------------------------------");

    HttpURLConnection connection = getConnection(url, data, properties);
    int responseCode = connection.getResponseCode();
    Map<String, List<String>> responseHeaders = connection.getHeaderFields();

    String newEtag = null;
    final List<String> etagList = responseHeaders.get("Etag");
    if (etagList != null && etagList.size() > 0) {
      newEtag = etagList.get(0);
    }

    StringBuilder responseHeadersStr = new StringBuilder();
    if (responseHeaders != null) {
      for (String key : responseHeaders.keySet()) {
        if (responseHeadersStr.length() > 0) {
          responseHeadersStr.append(", ");
        }
        responseHeadersStr.append(key).append(": ");

        List<String> values = responseHeaders.get(key);
        int count = 0;
        for (String value : values) {
          if (count > 0) {
            responseHeadersStr.append("; ");
          }
          responseHeadersStr.append(value);
          count++;
        }
      }
    }

    Log.i(TAG, "=========================================================");
    Log.i(TAG, new StringBuilder("Request ").append(url).toString());
    Log.i(TAG, new StringBuilder("Response code : ").append(responseCode).toString());
    Log.i(TAG, new StringBuilder("Response headers: ").append(responseHeadersStr.length() == 0 ? "null" : responseHeadersStr.toString()).toString());
    Log.i(TAG, "=========================================================");

    String response = null;
    InputStream is = null;

    // The error body is read and the connection disconnected before any exception is thrown, so
    // callers only receive the body text.
    if (responseCode >= 400) {
      try {
        is = connection.getErrorStream();
        response = StringUtils.readInputStream(is);
      } catch (Exception ignored) {
      } finally {
        if (is != null) {
          is.close();
        }
        if (connection != null) {
          connection.disconnect();
        }
      }

      /*
       * If the responseCode is 401 and there were no properties or the Authorization header carried
       * a token, throw OAuthTokenExpiredException instead of MeldenorRequestException.
       */
      if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED && (properties == null ||
                                 (properties.containsKey("Authorization") && properties.get("Authorization").contains("token")))) {
        throw new OAuthTokenExpiredException(responseCode, response);
      }

      /*
       * Retrieve message from the JSON, if it exists
       */
      String errorMessage = null;
      try {
        // The server's "message" field is used when the body is JSON and has one; otherwise the
        // generic err_request string is used.
        errorMessage = response == null ? null : new JSONObject(response).getString("message");
      } catch (JSONException ignored) {
      }

      if (TextUtils.isEmpty(errorMessage)) {
        errorMessage = context.getString(R.string.err_request);
      }
      throw new MeldenorRequestException(errorMessage, responseCode, response);
    } else {
      // A failed read is swallowed, leaving response null rather than throwing.
      try {
        is = connection.getInputStream();
        response = StringUtils.readInputStream(is);
      } catch (Exception ignored) {
      } finally {
        if (is != null) {
          is.close();
        }
        if (connection != null) {
          connection.disconnect();
        }
      }
    }

    // The ETag is passed back so callers can send it to prepareETag on the next request.
    return new MeldenorResponse(responseCode, response, responseHeaders, newEtag);
  }

  /**
   * Create an authorized request.
   *
   * @param url
   * @param data the data for a POST request; the JSON body is stored under {@link #DATA_JSON}.
   *        Empty or null makes a GET request.
   * @param properties additional properties for the connection. Can be null.
   *
   * @return the response, or null if the authorization could not be renewed
   *
   * @throws Exception
   */
  protected MeldenorResponse makeRequestAuthorized(String url, Bundle data, Map<String, String> properties) throws Exception {
    final QUser appUser = QUser.getDefault(context);
    if (!appUser.isLoggedIn()) {
      // Thrown before any network access when no user is logged in.
      throw new NotLoggedInException();
    }

    if (properties == null) {
      properties = new HashMap<String, String>();
    }

    MeldenorResponse response = null;
    try {
      final String authToken = appUser.getAuthToken();
      // NoOAuthTokenException is an OAuthException, so a missing token goes straight into the same
      // renewal path as an expired one, without a first request.
      if (TextUtils.isEmpty(authToken)) {
        throw new NoOAuthTokenException();
      }
      // The caller's map is modified here, so a map passed in keeps the Authorization header after
      // this returns.
      properties.put("Authorization", "token " + authToken);
      response = makeRequest(url, data, properties);
    } catch (OAuthException oae) {
      Log.i(TAG, "Authorization failed. Trying to renew authorization token.");

      /*
       * Renegotiate the token with the stored credentials of the platform the user logged in with.
       * If that fails as well, broadcast a relogin notification.
       */
      String platform = null;
      try {
        String newAuthToken = null;
        // Google is checked before Facebook; anything else falls back to stored email or username
        // and password.
        if (appUser.isLoggedInGoogle()) {
          /*
           * Login using Google Access Token, retrieved from shared preferences
           */
          platform = PLATFORM_GOOGLE;
          newAuthToken = createNewAuthorizationGoogle(appUser.getGmail(), appUser.getGoogleToken());
        } else if (appUser.isLoggedInFacebook()) {
          /*
           * Login using Facebook Access Token, retrieved from shared preferences
           */
          platform = PLATFORM_FACEBOOK;
          newAuthToken = createNewAuthorizationFacebook(appUser.getFacebookToken());
        } else {
          /*
           * Login using Meldenor Credentials, retrieved from shared preferences
           */
          platform = PLATFORM_MELDENOR;
          // Email is preferred; the username is used only when the email is empty.
          newAuthToken = createNewAuthorization(
              TextUtils.isEmpty(appUser.getEmail()) ? appUser.getUsername() : appUser.getEmail(),
              appUser.getPassword());
        }

        /*
         * Successful! Save our new token.
         */
        QPrefs.getPrefs(context).edit()
          .putString(QPrefs.AppUser.AUTH_TOKEN, newAuthToken)
          .commit();

        // The new token is committed before the retry, so it persists even if the retry fails.
        appUser.refresh(context);

        /*
         * Ok, let's retry again!
         */
        properties.put("Authorization", "token " + newAuthToken);
        // If this retry fails as well, the catch below handles it and response stays null.
        response = makeRequest(url, data, properties);
      } catch (MeldenorRequestException innerOae) {
        // A renewal with the Basic header fails as a MeldenorRequestException, not its OAuthException.
        /*
         * We can't resolve this! Broadcast a message to the system to notify message handlers
         * that they will have to relogin.
         */
        final Intent intent = new Intent(ACTION_RELOGIN);
        // platform is set before the renewal call, so the broadcast names the platform whose
        // renewal failed.
        intent.putExtra(RESULT_EXTRA_PLATFORM, platform);
        context.sendBroadcast(intent);
      }
    }

    // Null only when the renewal or its retry failed and ACTION_RELOGIN was broadcast; other failures
    // propagate as exceptions.
    return response;
  }

  /**
   * Generate user agent string.
   * @return the user agent
   */
  protected String makeUserAgent() {
    PackageInfo pInfo;
    int versionCode         = -1;
    String versionName      = "";
    String packageName      = "";
    try {
      pInfo       = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      versionCode = pInfo.versionCode;
      versionName = pInfo.versionName;
      packageName = pInfo.packageName;
    } catch (PackageManager.NameNotFoundException e) {
      Log.e(TAG, "Package version code and name not found", e);
    }
    // Example: version "1.2", code 12 on Android 4.4 gives "pkg/1.2(12); Android 4.4; (gzip)". If
    // the package lookup fails, the prefix becomes "/(-1)".
    return new StringBuilder(String.valueOf(packageName))
                      .append("/")
                      .append(versionName)
                      .append("(")
                      .append(versionCode)
                      .append("); Android ")
                      .append(Build.VERSION.RELEASE)
                      .append("; (gzip)")
                      .toString();
  }

  /**
   * Upload the given data to an output stream.
   *
   * @param connection
   * @param data
   * @throws Exception
   */
  protected void uploadData(HttpURLConnection connection, Bundle data) throws Exception {
    if (data != null && data.size() > 0) {
      // Only the DATA_JSON string is written; other keys are counted in the log but never sent.
      // getBytes() uses the platform default charset, UTF-8 on Android. The stream is flushed but
      // not closed here.
      final OutputStream os = new BufferedOutputStream(connection.getOutputStream());
      if (data.containsKey(DATA_JSON)) {
        os.write(data.getString(DATA_JSON).getBytes());
      }
      os.flush();
    }
  }

  /**
   * Create a new authorization token using the given username and password.
   *
   * @param username
   * @param password
   *
   * @return the new authorization token
   *
   * @throws Exception
   */
  protected String createNewAuthorization(String username, String password) throws Exception {
    final QConfig config = QConfig.getDefault();
    final JSONObject json = new JSONObject();
    json.put("client_id",     config.getClientId());
    json.put("client_secret", config.getClientSecret());
    json.put("response_type", "token");
    json.put("os",            "android");

    final Map<String, String> properties = new HashMap<String, String>();
    // Example: user "a", password "b" gives "a:b", so the header is "Basic YTpi". NO_WRAP keeps
    // Base64 from adding the trailing newline, which would break the header value.
    properties.put("Authorization", "Basic " + Base64.encodeToString(new StringBuilder(String.valueOf(username))
                                                                         .append(":")
                                                                         .append(password)
                                                                         .toString()
                                                                         .getBytes(), Base64.NO_WRAP));
    final Bundle data = new Bundle();
    data.putString(DATA_JSON, json.toString());
    MeldenorResponse response = makeRequest(APIURLs.login(), data, properties);
    return new JSONObject(response.getResponseData()).getString("token");
  }

  /**
   * Get the authorization token from Google services.
   *
   * REQUIRE: NOT A UI Thread. Full stop.
   *
   * @return Google's access token
   *
   * @throws Exception
   */
  protected String getGoogleToken(String selectedAccountName) throws Exception {
    String accessToken = GoogleAuthUtil.getToken(context, selectedAccountName, SCOPE);

    /*
     * Test that the token we have works. If it doesn't then manually renew.
     */
    try {
      // makeRequestSimple passes no headers, so a 401 here arrives as OAuthTokenExpiredException.
      // The cached token is invalidated first, because getToken would otherwise return the same
      // rejected token. A second failure propagates.
      makeRequestSimple(System.getProperty("courses.api.url", "https://www.googleapis.com") + "/oauth2/v1/userinfo?access_token=" + accessToken, null);
    } catch(OAuthException oae) {
      GoogleAuthUtil.invalidateToken(context, accessToken);
      accessToken = GoogleAuthUtil.getToken(context, selectedAccountName, SCOPE);
      makeRequestSimple(System.getProperty("courses.api.url", "https://www.googleapis.com") + "/oauth2/v1/userinfo?access_token=" + accessToken, null);
    }
    return accessToken;
  }

  /**
   * Create a new authorization token using a Google access token. If the request fails, the Google
   * access token is renewed, the request retried and the new access token saved to shared preferences.
   * @throws Exception
   */
  protected String createNewAuthorizationGoogle(String accountName, String access_token)
      throws IOException, GooglePlayServicesAvailabilityException,
      UserRecoverableAuthException, GoogleAuthException, Exception {
    final QConfig config = QConfig.getDefault();
    MeldenorResponse response;
    try {
      final JSONObject json = new JSONObject();
      json.put("google_token",  access_token);
      json.put("client_id",     config.getClientId());
      json.put("client_secret", config.getClientSecret());
      json.put("response_type", "token");
      json.put("os",            "android");
      // Any exception, not only an OAuth one, leads to a fresh Google token and one retry.
      response = makeRequestSimple(APIURLs.loginGoogle(), json.toString());
    } catch(Exception e) {
      /*
       * Renew the token!
       */
      String newAccessToken = getGoogleToken(accountName);

      /*
       * Retry
       */
      final JSONObject json = new JSONObject();
      json.put("google_token",  newAccessToken);
      json.put("client_id",     config.getClientId());
      json.put("client_secret", config.getClientSecret());
      json.put("response_type", "token");
      response = makeRequestSimple(APIURLs.loginGoogle(), json.toString());

      /*
       * Save our new access token
       */
      QPrefs.getPrefs(context).edit()
        .putString(QPrefs.AppUser.GOOGLE_TOKEN, newAccessToken)
        .putString(QPrefs.AppUser.GMAIL, accountName)
        .commit();
      QUser.getDefault(context).refresh(context);
    }

    return new JSONObject(response.getResponseData()).getString("token");
  }

  /**
   * Create a new authorization token using Facebook services.
   *
   * @param facebookToken the access token from Facebook services
   *
   * @return Authorization token from Meldenor (we need this to use the API)
   *
   * @throws Exception
   */
  protected String createNewAuthorizationFacebook(String facebookToken) throws Exception {
    final QConfig config = QConfig.getDefault();
    final JSONObject json = new JSONObject();
    json.put("facebook_token", facebookToken);
    json.put("client_id",      config.getClientId());
    json.put("client_secret",  config.getClientSecret());
    json.put("response_type",  "token");
    json.put("os",             "android");
    final MeldenorResponse response = makeRequestSimple(APIURLs.loginFacebook(), json.toString());
    return new JSONObject(response.getResponseData()).getString("token");
  }

  /**
   * Prepare a map that can be passed to requests that support E-Tag.
   *
   * @param etag
   * @param forceLoad
   * @return the connection properties
   */
  protected Map<String, String> prepareETag(String etag, boolean forceLoad) {
    final Map<String, String> properties = new HashMap<String, String>();
    // forceLoad drops If-None-Match, so the server sends the full body instead of a not-modified
    // reply. An empty map is returned, never null.
    if (!forceLoad && !TextUtils.isEmpty(etag)) {
      properties.put("If-None-Match", etag);
    }
    return properties;
  }

  public static class MeldenorResponse {
    private final int    responseCode;
    private final String responseData;

    private final Map<String, List<String>> responseHeaders;
    private final String etag;

    public MeldenorResponse(int responseCode, String responseMessage, Map<String, List<String>> responseHeaders, String etag) {
      this.responseCode    = responseCode;
      this.responseData    = responseMessage;
      this.responseHeaders = responseHeaders;
      this.etag            = etag;
    }

    public int getResponseCode() {
      return responseCode;
    }

    public String getResponseData() {
      return responseData;
    }

    public Map<String, List<String>> getResponseHeaders() {
      return responseHeaders;
    }

    public String getEtag() {
      return etag;
    }
  }

  /**
   * Exception thrown whenever the requested API requires authorization, but the user is not logged in.
   *
   */
  public static class NotLoggedInException extends Exception {
    private static final long serialVersionUID = 8656915500678234161L;
    public NotLoggedInException() {
      super("User must be logged in.");
    }
  }

  public static class MeldenorRequestException extends Exception {
    private static final long serialVersionUID = -2590580111711436528L;
    public final int    responseCode;
    public final String data;
    public final String errorMessage;
    public MeldenorRequestException(String message, int responseCode, String data) {
      // Example: message "Not found", code 404 gives "Not found. Response code: 404, Data:
      // <body>". A null message prints as "null".
      super(new StringBuilder(String.valueOf(message)).append(". Response code: ").append(responseCode).append(", Data: ").append(data).toString());
      this.errorMessage = message;
      this.responseCode = responseCode;
      this.data         = data;
    }
  }

  /**
   * Exception thrown when an OAuth related exception occurs.
   *
   *
   */
  public abstract static class OAuthException extends MeldenorRequestException {
    private static final long serialVersionUID = 2106675831628492100L;
    public OAuthException(String message, int responseCode, String data) {
      super(message, responseCode, data);
    }
  }

  /**
   * Exception thrown whenever the OAuth token has expired and can no longer be used.
   *
   */
  public static class OAuthTokenExpiredException extends OAuthException {
    private static final long serialVersionUID = -4606769358100961419L;
    public OAuthTokenExpiredException(int responseCode, String data) {
      super("OAuth token expired or has not been provided", responseCode, data);
    }
  }

  public static class NoOAuthTokenException extends OAuthException {
    private static final long serialVersionUID = -8997340456032754362L;
    public NoOAuthTokenException() {
      // -1 marks that no HTTP request was made; the data mimics a server error body.
      super("Authorization required, but no OAuth token found.", -1, "{\"message\":\"User is not logged in\"}");
    }
  }
}
