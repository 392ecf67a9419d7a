/*
 * Sends JSON requests over GET, POST, PUT and DELETE with the Apache HttpClient and returns the
 * response body as a string. Each helper builds a fresh client with 60-second connect and read
 * timeouts and sets Content-Type, user-id and session_id headers. apimGET, apimPOST, apimPUT and
 * both DELETE helpers also set type: User. The DELETE helpers read their credentials from
 * PrefUtil's "velvonia" preferences; the rest take them as arguments. The GET helpers read bodies
 * with EntityUtils and the others with convertStreamToString, and most errors are caught inside,
 * so callers usually see an empty string instead of an exception.
 */
package com.velvonia.activity.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class HttpUtil {
    /**
     * Returns the body decoded with the response's charset, or UTF-8 when the response names none,
     * and "" after any exception inside the try. The status code is not read, so an error
     * response's body comes back the same way as a success.
     */
    public static String apiGETResponse(String getUrl, String userId, String sessionId) {
        String OutputData = "";
        BasicHttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, 60000);
        HttpConnectionParams.setSoTimeout(httpParameters, 60000);
        HttpClient httpclient = new DefaultHttpClient(httpParameters);

        // Only spaces are escaped, so "a b" becomes "a%20b" and other characters pass through
        // unchanged. This line and the HttpGet constructor sit outside the try, so a URL that is
        // still not a valid URI throws IllegalArgumentException to the caller.
        getUrl = getUrl.replace(" ", "%20");
        HttpGet httpget = new HttpGet(getUrl);
        try {
            httpget.addHeader("Content-Type", "application/json");
            httpget.addHeader("user-id", userId);
            httpget.addHeader("session_id", sessionId);
            // Like the POST and PUT helpers, this client waits 60 seconds each for connect and
            // read.
            HttpResponse response = httpclient.execute(httpget);
            OutputData = EntityUtils.toString(response.getEntity(), "UTF-8");


        } catch (ClientProtocolException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }
        return OutputData;
    }

    /**
     * Sends data as a UTF-8 JSON body and returns the response body with a "\n" after each line.
     * Every exception is caught, so a network failure returns "". "Did not work!" comes back only
     * when the entity exists but gives no content stream.
     */
    public static String apiPOSTResponse(String url, String data, String userId, String sessionId) {
        String result = "";
        try {
            BasicHttpParams httpParameters = new BasicHttpParams();

            int timeoutConnection = 60000;
            HttpConnectionParams.setConnectionTimeout(httpParameters,
                    timeoutConnection);
            int timeoutSocket = 60000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
            HttpClient client = new DefaultHttpClient(httpParameters);
            HttpPost httpPost = new HttpPost(url);
            try {
                // StringEntity encodes data as UTF-8 here; a failure to build it sends the request
                // with no body.
                StringEntity se = new StringEntity(data, "UTF-8");
                httpPost.setEntity(se);

            } catch (UnsupportedCharsetException e) {
            }
            // setHeader replaces any earlier header of the same name, whereas the GET helpers call
            // addHeader on a fresh request; either way each header is sent once.
            httpPost.setHeader("Content-type", "application/json");
            httpPost.setHeader("user-id", userId);
            httpPost.setHeader("session_id", sessionId);
            HttpResponse response = client.execute(httpPost);
            HttpEntity entity = response.getEntity();
            // A response with no entity makes this line throw NullPointerException, which the
            // catch below turns into "".
            InputStream inputStream = entity.getContent();
            if (inputStream != null) {
                result = convertStreamToString(inputStream);
            } else {
                // This marker differs from the "" returned on errors, so a caller that tests for
                // failure must check both values.
                result = "Did not work!";
            }
        } catch (ClientProtocolException e) {
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Sends the same request as apiGETResponse plus a type: User header, but uses the URL exactly
     * as given with no space escaping, and writes the user id and body to the log. Exceptions from
     * execute and reading are caught and printed, giving ""; an invalid URL throws from the
     * HttpGet constructor before the try.
     */
    public static String apimGETResponse(String getURL, String userId, String sessionId) {
        String OutputData = "";
        BasicHttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, 60000);
        HttpConnectionParams.setSoTimeout(httpParameters, 60000);
        HttpClient httpclient = new DefaultHttpClient(httpParameters);
        HttpGet httpget = new HttpGet(getURL);
        try {
            httpget.addHeader("Content-Type", "application/json");
            httpget.addHeader("user-id", userId);
            httpget.addHeader("session_id", sessionId);
            httpget.addHeader("type", "User");
            Log.v("user_id :", userId);
            HttpResponse response;

            response = httpclient.execute(httpget);
            Log.d("TAG1", String.valueOf(OutputData));
            OutputData = EntityUtils.toString(response.getEntity(), "UTF-8");
            Log.d("TAG2", String.valueOf(OutputData));
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("TAG", String.valueOf(OutputData));
        return OutputData;
    }

    /**
     * POST counterpart of apiPOSTResponse with an extra type: User header. A
     * ClientProtocolException is logged with its message and other exceptions are dropped
     * silently; both return "".
     */
    public static String apimPOSTResponse(String url, String data, String userId, String sessionId) {
        String result = "";
        try {
            BasicHttpParams httpParameters = new BasicHttpParams();

            int timeoutConnection = 60000;
            HttpConnectionParams.setConnectionTimeout(httpParameters,
                    timeoutConnection);
            int timeoutSocket = 60000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
            HttpClient client = new DefaultHttpClient(httpParameters);
            HttpPost httpPost = new HttpPost(url);
            try {
                StringEntity se = new StringEntity(data, "UTF-8");
                httpPost.setEntity(se);
            } catch (UnsupportedCharsetException e) {
            }
            httpPost.setHeader("Content-type", "application/json");
            httpPost.setHeader("user-id", userId);
            httpPost.setHeader("session_id", sessionId);
            httpPost.setHeader("type","User");

            HttpResponse response = client.execute(httpPost);
            HttpEntity entity = response.getEntity();
            InputStream inputStream = entity.getContent();
            if (inputStream != null) {
                result = convertStreamToString(inputStream);
            } else {
                result = "Did not work!";
            }
        } catch (ClientProtocolException e) {
            Log.d("HttpUtil", "ClientProtocolException :" + e.getMessage());
        } catch (Exception e) {
        }
        return result;
    }


    /**
     * PUT version of apiPOSTResponse with the same UTF-8 JSON body, headers and result rules and
     * no type header. Protocol errors are logged, and other exceptions give "" silently.
     */
    public static String apiPUTResponse(String url, String data, String userId, String sessionId) {
        String result = "";
        try {
            BasicHttpParams httpParameters = new BasicHttpParams();

            int timeoutConnection = 60000;
            HttpConnectionParams.setConnectionTimeout(httpParameters,
                    timeoutConnection);
            int timeoutSocket = 60000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
            HttpClient client = new DefaultHttpClient(httpParameters);
            HttpPut httpPut = new HttpPut(url);
            try {
                StringEntity se = new StringEntity(data, "UTF-8");
                httpPut.setEntity(se);

            } catch (UnsupportedCharsetException e) {
            }
            httpPut.setHeader("Content-type", "application/json");
            httpPut.setHeader("user-id", userId);
            httpPut.setHeader("session_id", sessionId);
            HttpResponse response = client.execute(httpPut);
            HttpEntity entity = response.getEntity();
            InputStream inputStream = entity.getContent();
            if (inputStream != null) {
                result = convertStreamToString(inputStream);
            } else {
                result = "Did not work!";
            }
        } catch (ClientProtocolException e) {
            Log.d("HttpUtil", "ClientProtocolException :" + e.getMessage());
        } catch (Exception e) {
        }
        return result;

    }

    /**
     * Same as apiPUTResponse with the added type: User header.
     */
    public static String apimPUTResponse(String url, String data, String userId, String sessionId) {
        String result = "";
        try {
            BasicHttpParams httpParameters = new BasicHttpParams();

            int timeoutConnection = 60000;
            HttpConnectionParams.setConnectionTimeout(httpParameters,
                    timeoutConnection);
            int timeoutSocket = 60000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
            HttpClient client = new DefaultHttpClient(httpParameters);
            HttpPut httpPut = new HttpPut(url);
            try {
                StringEntity se = new StringEntity(data, "UTF-8");
                httpPut.setEntity(se);
            } catch (UnsupportedCharsetException e) {
            }
            httpPut.setHeader("Content-type", "application/json");
            httpPut.setHeader("user-id", userId);
            httpPut.setHeader("session_id", sessionId);
            httpPut.setHeader("type","User");
            HttpResponse response = client.execute(httpPut);
            HttpEntity entity = response.getEntity();
            InputStream inputStream = entity.getContent();
            if (inputStream != null) {
                result = convertStreamToString(inputStream);
            } else {
                result = "Did not work!";
            }
        } catch (ClientProtocolException e) {
            Log.d("HttpUtil", "ClientProtocolException :" + e.getMessage());
        } catch (Exception e) {
        }
        return result;

    }

    /**
     * The user id and session come from the "velvonia" preferences, so after clearSession they are
     * sent as empty strings. Only IOException and ClientProtocolException are caught, so other
     * runtime errors reach the caller.
     */
    public static String apiDELETEResponse(String Url, Context context) {
        String result = "";
        try {
            BasicHttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, 60000);
            HttpConnectionParams.setSoTimeout(httpParameters, 60000);
            HttpClient httpClient = new DefaultHttpClient(httpParameters);
            // HttpDeleteWithBody is used but no entity is set here, so the request goes out as a
            // DELETE without a body. Its URI.create call needs an already encoded URL.
            HttpDeleteWithBody delete = new HttpDeleteWithBody(Url);
            delete.setHeader("Content-Type", "application/json");
            delete.setHeader("user-id", PrefUtil.getData("user_id", context));
            delete.setHeader("session_id", PrefUtil.getData("log_in_token", context));
            delete.setHeader("type","User");
            HttpResponse response = httpClient.execute(delete);
            HttpEntity entity = response.getEntity();
            // A missing entity is checked here, unlike in the POST and PUT helpers, so a response
            // without a body, such as a 204, yields "Did not work!" instead of an exception.
            InputStream inputStream = entity != null ? entity.getContent() : null;
            if (inputStream != null) {
                result = convertStreamToString(inputStream);
            } else {
                result = "Did not work!";
            }
        } catch (ClientProtocolException e) {
            Log.d("HttpUtil", "ClientProtocolException :" + e.getMessage());
        } catch (IOException e) {
        }
        return result;

    }

    /**
     * Sends data as a UTF-8 JSON body on a DELETE, which needs HttpDeleteWithBody. Credentials
     * come from the "velvonia" preferences as in apiDELETEResponse. Only ClientProtocolException
     * and IOException are caught, so an invalid URI from the HttpDeleteWithBody constructor
     * reaches the caller.
     */
    public static String apirDELETEResponse(String Url, String data, Context context) {
        String result = "";
        try {

            BasicHttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, 60000);
            HttpConnectionParams.setSoTimeout(httpParameters, 60000);
            HttpClient httpClient = new DefaultHttpClient(httpParameters);
            HttpDeleteWithBody delete = new HttpDeleteWithBody(Url);
            try {
                StringEntity se = new StringEntity(data, "UTF-8");
                delete.setEntity(se);
            } catch (UnsupportedCharsetException e) {
            }
            delete.setHeader("Content-Type", "application/json");
            delete.setHeader("user-id", PrefUtil.getData("user_id", context));
            delete.setHeader("session_id", PrefUtil.getData("log_in_token", context));
            delete.setHeader("type","User");
            HttpResponse response = httpClient.execute(delete);
            HttpEntity entity = response.getEntity();
            InputStream inputStream = entity != null ? entity.getContent() : null;
            if (inputStream != null) {
                result = convertStreamToString(inputStream);
            } else {
                result = "Did not work!";
            }
        } catch (ClientProtocolException e) {
            Log.d("HttpUtil", "ClientProtocolException :" + e.getMessage());
        } catch (IOException e) {
        }
        return result;

    }

    /** DELETE request that can carry a request body. */
    public static class HttpDeleteWithBody extends HttpEntityEnclosingRequestBase {
        /**
         * The request line uses this verb, while the entity-enclosing base class lets setEntity
         * attach a body.
         */
        public static final String METHOD_NAME = "DELETE";

        public String getMethod() {
            return METHOD_NAME;
        }

        public HttpDeleteWithBody(final String uri) {
            super();
            // URI.create needs an already encoded string: "a b" throws IllegalArgumentException,
            // which is unchecked.
            setURI(URI.create(uri));
        }
    }

    /**
     * Reads the stream line by line and appends "\n" after every line, so "a\r\nb" becomes
     * "a\nb\n". An IOException mid-read returns what was read so far, and the stream is closed
     * either way. A null stream makes the InputStreamReader constructor throw
     * NullPointerException, which returns "".
     */
    public static String convertStreamToString(InputStream is) {
        try {
            BufferedReader reader1 = new BufferedReader(new InputStreamReader(is), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            Log.i("STREAM1", "STEA");
            try {
                while ((line = reader1.readLine()) != null) {
                    sb.append(line + "\n");
                }
                // The whole body is written to the log at info level.
                Log.i("SB", "" + sb.toString());
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
            return sb.toString();
        } catch (NullPointerException ne) {
            return "";
        }
    }

    /**
     * Reads the stream in 1024-char chunks and keeps line endings exactly, unlike
     * convertStreamToString. An IOException goes to the caller. After a complete read, closing the
     * reader also closes the stream, and the content is printed to standard output.
     */
    public static String readFileToString(InputStream is) throws IOException {
        StringBuffer sbFileContent = new StringBuffer(1000);

        BufferedReader reader = new BufferedReader(new InputStreamReader(is));

        char[] buf = new char[1024];

        int numRead = 0;

        while ((numRead = reader.read(buf)) != -1) {
            // Only the first numRead chars are copied, since a read may fill only part of buf.
            String readData = String.valueOf(buf, 0, numRead);

            sbFileContent.append(readData);
            buf = new char[1024];
        }
        reader.close();
        System.out.println(sbFileContent.toString());
        return sbFileContent.toString();

    }

}
