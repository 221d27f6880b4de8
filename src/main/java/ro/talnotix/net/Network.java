/*
 * Sends one HTTP request per Network instance: each constructor stores the method, URL, optional
 * headers and parameters and the callback, then calls analyzeRequest, which starts one AsyncTask
 * for GET, POST, PUT or DELETE. The task's doInBackground builds an OkHttp request and runs it
 * blocking on the shared client from OkHttpClientSingleton. onResult then folds the response into
 * a JSON string with status and body. onPostExecute hands that string to processResponse, which
 * reads the callback's declared type argument and calls onComplete with a JSONObject, JSONArray or
 * raw string, or calls onError. Headers, parameters and the raw-JSON flag are read-only state
 * shared between the instance and its task.
 */
package ro.talnotix.net;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Use this class to perform GET, POST, PUT or DELETE network requests.
 * Internally uses OkHttp to perform these calls.
 * You can use a POST request to send raw JSON body (useful when communicating with a web API that requires a raw JSON request)
 *
 * Class is generic, meaning you can pass a type when initializing the class and the onComplete() callback will be called with data
 * in the desired type. If the type is neither JSONObject nor JSONArray, will simply pass the raw server response
 * @param <T> The desired type of the data passed in onComplete() callback
 */
public class Network<T> {
    /**
     * Read by writeLog on every log call; being static, it switches logging for all instances at
     * once.
     */
    public static boolean DEBUG = false;
    /**
     * Values for the method argument; analyzeRequest treats any other number as GET.
     */
    public static final int GET = 1;
    public static final int POST = 2; //will call with X-WWW-FORM-URLENCODED content type or raw JSON (depending on your constructor usage)
    public static final int PUT = 3;
    public static final int DELETE = 4;

    /**
     * This interface is used to pass back server data to caller
     * @param <T> You can specify type as you see fit.
     */
    public interface OnComplete<T> {
        /**
         * Receives a 2xx body, converted to T in the way processResponse decides.
         */
        void onComplete(T data);
        /**
         * Receives the HTTP status and error body, or -1 and an empty message when the stored
         * response string can't be parsed, which includes a request that threw before any response
         * came.
         */
        void onError(int status, String message);
    }

    private final String URL;
    private final ArrayList<Pair<String,String>> headers;
    /**
     * Form fields for POST and PUT; in raw JSON mode, a single pair whose second value is the
     * serialized JSON body. The GET and DELETE executors never read it.
     */
    private final ArrayList<Pair<String,String>> parameters;
    /**
     * May be null, in which case processResponse drops the result.
     */
    private final OnComplete<T> result;
    private final int method;
    /**
     * Chooses between a form-encoded body and a raw JSON body in the POST and PUT executors.
     */
    private final boolean sendRawJSON;
    /**
     * Content type given to raw JSON bodies.
     */
    private final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Every constructor assigns all fields before calling analyzeRequest, since the task it starts
     * reads them; the request is sent as soon as the object is built.
     */
    public Network(int method, String URL, ArrayList<Pair<String, String>> headers, ArrayList<Pair<String, String>> parameters, OnComplete<T> result) {
        this.method = method;
        this.URL = URL;
        this.headers = headers;
        this.parameters = parameters;
        this.result = result;
        sendRawJSON = false;
        analyzeRequest();
    }

    /**
     * The JSON object is serialized here, so later changes to it don't reach the request, and it
     * is stored under the key JSON as the only pair; only its second value is sent.
     */
    public Network(int method, String URL, ArrayList<Pair<String, String>> headers, JSONObject parameters, OnComplete<T> result) {
        this.method = method;
        this.URL = URL;
        this.headers = headers;
        this.parameters = new ArrayList<>();
        Pair<String,String> data =  new Pair<>("JSON", parameters.toString());
        this.parameters.add(data);
        this.result = result;
        sendRawJSON = true;
        analyzeRequest();
    }

    public Network(int method, String URL, ArrayList<Pair<String, String>> parameters, OnComplete<T> result) {
        this.method = method;
        this.URL = URL;
        this.headers = null;
        this.parameters = parameters;
        this.result = result;
        sendRawJSON = false;
        analyzeRequest();
    }

    public Network(int method, String URL, JSONObject parameters, OnComplete<T> result) {
        this.method = method;
        this.URL = URL;
        this.headers = null;
        this.parameters = new ArrayList<>();
        Pair<String,String> data =  new Pair<>("JSON", parameters.toString());
        this.parameters.add(data);
        this.result = result;
        sendRawJSON = true;
        analyzeRequest();
    }

    /**
     * No headers or parameters; a POST or PUT built this way sends an empty form body.
     */
    public Network(int method, String URL, OnComplete<T> result) {
        this.method = method;
        this.URL = URL;
        this.headers = null;
        this.parameters = null;
        this.result = result;
        sendRawJSON = false;
        analyzeRequest();
    }

    private void analyzeRequest() {
        // Each call starts a new task, and only the constructors call this, so one Network object
        // issues one request.
        switch (method) {
            case GET:
                new ExecutorGET().execute();
                break;
            case POST:
                new ExecutorPOST().execute();
                break;
            case PUT:
                new ExecutorPUT().execute();
                break;
            case DELETE:
                new ExecutorDELETE().execute();
                break;
            default:
                new ExecutorGET().execute();
        }
    }

    /**
     * Runs on the background thread and turns any response into a JSON string with status and
     * body. Every 2xx code is reported as 200, so processResponse tests success with one
     * comparison: a 201 with body [1,2] becomes {"status":200,"body":"[1,2]"}, and a 404 with body
     * Not found becomes {"status":404,"body":"Not found"}.
     */
    private String onResult(Response response) throws IOException {
        //build a response standardized object, to be sent back to client code
        String result ="";
        try {
            JSONObject resp = new JSONObject();
            if(response.isSuccessful()) {
                //server responded with code 2xx, meaning no error
                resp.put("status", 200);
                // string() reads the whole body into memory and can be read only once, which is
                // why the logged text comes from resp rather than from a second read.
                resp.put("body", response.body().string());
                writeLog("response is: " + resp.toString());
                response.body().close();
                result = resp.toString();
            } else {
                //server responded with a non-2xx code, meaning some kind of error has been produced
                resp.put("status", response.code());
                // Preset so the body key exists even when the response has no body.
                resp.put("body", "");
                if (response.body() != null) {
                    String body = response.body().string();
                    resp.put("body", body);
                    response.body().close();
                }
                writeLog("error is: " + resp.toString());
                result = resp.toString();
            }
        } catch (JSONException e) {
            // On this failure result stays empty, which processResponse turns into onError(-1,
            // "").
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Runs on the main thread from onPostExecute; parses the string built by onResult and
     * dispatches to the callback.
     */
    @SuppressWarnings("unchecked")
    private void processResponse(String data) {
        if (result != null) {

            // Object.class means no type argument was found yet, which keeps the loop below going
            // and, if nothing is found, selects the raw-string branch.
            Type[] typeArguments = {Object.class};

            // Reads T from the OnComplete<T> that the callback's class or one of its superclasses
            // implements, such as an anonymous new OnComplete<JSONObject>() { ... }. A lambda
            // carries no type argument, so it gets the raw body, as any other T does.
            for (Class<?> c = result.getClass(); c != null && typeArguments[0] == Object.class; c = c.getSuperclass()) {
                for (Type ret : c.getGenericInterfaces()) {
                    if (ret instanceof ParameterizedType && ((ParameterizedType) ret).getRawType() == OnComplete.class) {
                        typeArguments = ((ParameterizedType) ret).getActualTypeArguments();
                    }
                }
            }

            try {
                // An empty string from a failed request makes this throw, ending in onError(-1,
                // "").
                JSONObject response = new JSONObject(data);
                int status = response.getInt("status");
                String body = response.getString("body");
                if (status == 200) {
                    // Matches by name: for T = JSONObject, toString() gives class
                    // org.json.JSONObject, which lowercased contains jsonobject. Any other T,
                    // String included, gets the body text unchanged.
                    if (typeArguments[0].toString().toLowerCase().contains("jsonobject")) {
                        // A 2xx body that isn't valid JSON throws here and is reported as
                        // onError(-1, "") instead of success.
                        result.onComplete((T) new JSONObject(body));
                    } else if (typeArguments[0].toString().toLowerCase().contains("jsonarray")) {
                        result.onComplete((T) new JSONArray(body));
                    } else {
                        result.onComplete((T) body);
                    }
                } else {
                    // For non-2xx codes the status and raw error body pass through unchanged.
                    result.onError(status, body);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                result.onError(-1, "");
            }
        }
    }

    /**
     * Inner class that holds its outer Network; the lint warning about that reference is
     * suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    private class ExecutorGET extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            long time1 = System.currentTimeMillis();
            String result ="";

            try {
                Request.Builder requestBuilder = new Request.Builder()
                        .url(URL);

                writeLog("[GET]request started: " + URL);

                // Headers are added, not set, so repeated names are all sent.
                if (headers != null) {
                    if (headers.size() > 0) {
                        for (Pair<String,String> header: headers) {
                            requestBuilder.addHeader(header.first, header.second);
                            writeLog("[GET]request header: " + header.first+"="+header.second);
                        }
                    }
                }

                Request request = requestBuilder
                        .get()
                        .build();

                // execute() blocks this background thread until the response arrives or a timeout
                // of the shared client ends the call.
                Response response = OkHttpClientSingleton.getInstance().getClient().newCall(request).execute();
                writeLog("[GET]request finished in: " + ((System.currentTimeMillis() - time1)) + " ms");
                result = onResult(response);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // AsyncTask runs this on the main thread, so callbacks may touch the UI directly.
            processResponse(s);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class ExecutorPOST extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // The body is built first: form fields from every pair when sendRawJSON is false,
            // otherwise the first pair's second value as JSON.
            long time1 = System.currentTimeMillis();
            String result ="";

            try {

                FormBody.Builder builder = new FormBody.Builder();
                writeLog("[POST]request started: " + URL);
                if (parameters != null) {
                    if (parameters.size() != 0) {
                        if (!sendRawJSON) {
                            // Raw Pair type, so first and second are cast to String.
                            for (Pair nvp : parameters) {
                                builder.add((String) nvp.first, (String) nvp.second);
                                writeLog("[POST]request parameter: " + nvp.first+"="+nvp.second);
                            }
                        }
                    }
                }

                RequestBody formBody;
                if (!sendRawJSON) {
                    // With null or empty parameters this is an empty form body.
                    formBody = builder.build();
                } else if (parameters != null){
                    if (parameters.size() != 0) {
                        // Only the first pair is sent; the raw-JSON constructors store exactly
                        // one.
                        formBody = RequestBody.create(JSON, parameters.get(0).second);
                        writeLog("[POST]request parameter: " + parameters.get(0).second);
                    } else {
                        // Falls back to an empty JSON object, {}.
                        formBody = RequestBody.create(JSON, new JSONObject().toString());
                    }
                } else {
                    formBody = RequestBody.create(JSON, new JSONObject().toString());
                }

                Request.Builder requestBuilder = new Request.Builder()
                        .url(URL);

                if (headers != null) {
                    if (headers.size() > 0) {
                        for (Pair<String,String> header: headers) {
                            requestBuilder.addHeader(header.first, header.second);
                            writeLog("[POST]request header: " + header.first+"="+header.second);
                        }
                    }
                }

                // The body built above is attached with the POST verb.
                Request request = requestBuilder.post(formBody).build();

                Response response = OkHttpClientSingleton.getInstance().getClient().newCall(request).execute();
                writeLog("[POST]request finished in: " + ((System.currentTimeMillis() - time1)) + " ms");
                result = onResult(response);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            processResponse(s);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class ExecutorPUT extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // Same body rules as ExecutorPOST; only the verb differs.
            long time1 = System.currentTimeMillis();
            String result ="";

            try {

                FormBody.Builder builder = new FormBody.Builder();
                writeLog("[PUT]request started: " + URL);
                if (parameters != null) {
                    if (parameters.size() != 0) {
                        if (!sendRawJSON) {
                            for (Pair nvp : parameters) {
                                builder.add((String) nvp.first, (String) nvp.second);
                                writeLog("[PUT]request parameter: " + nvp.first+"="+nvp.second);
                            }
                        }
                    }
                }

                RequestBody formBody;
                if (!sendRawJSON) {
                    formBody = builder.build();
                } else if (parameters != null) {
                    if (parameters.size() != 0) {
                        formBody = RequestBody.create(JSON, parameters.get(0).second);
                        writeLog("[PUT]request parameter: " + parameters.get(0).second);
                    } else {
                        formBody = RequestBody.create(JSON, new JSONObject().toString());
                    }
                } else {
                    formBody = RequestBody.create(JSON, new JSONObject().toString());
                }

                Request.Builder requestBuilder = new Request.Builder()
                        .url(URL);

                if (headers != null) {
                    if (headers.size() > 0) {
                        for (Pair<String,String> header: headers) {
                            requestBuilder.addHeader(header.first, header.second);
                            writeLog("[PUT]request header: " + header.first+"="+header.second);
                        }
                    }
                }

                // PUT carries the same kind of body a POST would.
                Request request = requestBuilder.put(formBody).build();

                Response response = OkHttpClientSingleton.getInstance().getClient().newCall(request).execute();
                writeLog("[PUT]request finished in: " + ((System.currentTimeMillis() - time1)) + " ms");
                result = onResult(response);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            processResponse(s);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class ExecutorDELETE extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // Like ExecutorGET, sends no body and never reads parameters.
            long time1 = System.currentTimeMillis();
            String result ="";

            try {
                Request.Builder requestBuilder = new Request.Builder()
                        .url(URL);

                writeLog("[DELETE]request started: " + URL);

                if (headers != null) {
                    if (headers.size() > 0) {
                        for (Pair<String,String> header: headers) {
                            requestBuilder.addHeader(header.first, header.second);
                            writeLog("[DELETE]request header: " + header.first+"="+header.second);
                        }
                    }
                }

                // OkHttp's delete() with no argument sends an empty body.
                Request request = requestBuilder
                        .delete()
                        .build();

                Response response = OkHttpClientSingleton.getInstance().getClient().newCall(request).execute();
                writeLog("[DELETE]request finished in: " + ((System.currentTimeMillis() - time1)) + " ms");
                result = onResult(response);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Dispatches on the main thread like the other executors.
            processResponse(s);
        }
    }

    private String logPrefix() {
        // Hex hash of this instance, such as [1b2c3d4], tells apart the log lines of requests
        // running at the same time.
        return "[" + Integer.toHexString(this.hashCode()) + "] ";
    }
    private void writeLog(String info) {
        // Logging happens only while the static DEBUG flag is true, and it is false by default, as
        // URLs, headers and parameters, secrets included, are all written.
        if (Network.DEBUG) {
            Log.i("Network", logPrefix() + info);
        }
    }
}
