/*
 * OkHttp interceptor that adds fixed headers, rewrites form requests into a signed envelope and
 * unwraps the server's JSON envelope on the way back. intercept first copies the headers set
 * through Builder. getNewRequest then puts user, shop, locale, timestamp and version fields into
 * an ordered map, and for a FormBody getModuleParamas packs the original fields into a JSON data
 * field and adds a sign from makeSign. On the way back, a success or missing status must pass a
 * freshness check and checkSign before its data field becomes the new body. Any other status, an
 * empty body or unparsable text is thrown as a BlueOtherException for EasyPaySubscriber to map.
 */
package com.welletra.queueup.http;

import android.text.TextUtils;
import android.util.Log;

import com.welletra.queueup.R;
import com.welletra.queueup.base.MyApplication;
import com.welletra.queueup.http.exception.BlueOtherException;
import com.welletra.queueup.manager.GsonManager;
import com.welletra.queueup.utils.AESUtil;
import com.welletra.queueup.utils.AppUtils;
import com.welletra.queueup.utils.CryptoUtil;
import com.welletra.queueup.utils.MapUtil;
import com.welletra.queueup.utils.MyLog;
import com.welletra.queueup.utils.StringUtil;
import com.welletra.queueup.utils.UserCenter;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.charset.UnsupportedCharsetException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加公共请求参数
 */

public class HttpCommonInterceptor implements Interceptor {

    /**
     * Lower bound of the 1xx informational status codes that hasBody tests.
     */
    public static final int HTTP_CONTINUE = 100;

    /**
     * Form field names for the common parameters and for the data and sign fields that
     * getModuleParamas adds; checkSign also uses REQUEST_SIGN to find the sign in a reply.
     */
    private static final String REQUEST_MERCHANTID = "merchantId";
    private static final String REQUEST_SHOPID = "shopId";
    private static final String REQUEST_UID = "uid";
    private static final String REQUEST_USERTYPE = "userType";
    private static final String REQUEST_TIMESTAMP = "timestamp";
    private static final String REQUEST_LANG = "lang";
    private static final String REQUEST_COUNTRY = "country";
    private static final String REQUEST_APIVERSION = "apiVersion";
    private static final String REQUEST_APPFROM = "appFrom";
    private static final String REQUEST_DATA = "data";
    private static final String REQUEST_SIGN = "sign";
    private static final String REQUEST_APPVERSION = "appVersion";

    private static final String DEFAULT_APPFROM = "8";

    /**
     * Filled only through Builder.addHeaderParams; intercept sets each entry with header(), which
     * replaces any header of the same name already on the request.
     */
    private Map<String, String> mHeaderParamsMap = new HashMap<>();

    @Override
    public Response intercept(Chain chain) throws IOException {
        Log.d("HttpCommonInterceptor", "add common params");
        Request originalRequest = chain.request();
        Request.Builder requestBuilder = originalRequest.newBuilder();
        requestBuilder.method(originalRequest.method(), originalRequest.body());
        if (mHeaderParamsMap.size() > 0) {
            for (Map.Entry<String, String> entry : mHeaderParamsMap.entrySet()) {
                requestBuilder.header(entry.getKey(), entry.getValue());
            }
        }
        // Headers are applied first and the body is rewritten afterwards, so the signed form keeps
        // the added headers.
        Request finalRequest = getNewRequest(requestBuilder.build());
        String url = finalRequest.url().toString();
        Response response = chain.proceed(finalRequest);
        // logResponse buffers the whole body without consuming it, so string() below still reads
        // all of it.
        logResponse(response, url);

        //response出错时返回的也不是{"status":"200","statusMsg":"SUCCESS","timestamp":"1558662728","data":[]}格式的，需要自己处理一下，返回的Gson自己处理
        MediaType mediaType = response.body().contentType();
        // string() reads and closes the original body, which is why the response returned below
        // must carry a new body built from this text.
        String body = response.body().string();
        // An empty reply has no status to inspect and is reported as SERVICE_ERROR.
        if (TextUtils.isEmpty(body)) {
            BlueOtherException blueOtherException = new BlueOtherException("SERVICE_ERROR");
            blueOtherException.setErrorCode(ResponseStatus.SERVICE_ERROR);
            throw blueOtherException;
        } else {
            try {
                JSONObject bodyJSONObject = new JSONObject(body);
                String status = bodyJSONObject.optString("status");
                String statusMsg = bodyJSONObject.optString("statusMsg");
                // A missing status is treated like success, but the reply must still pass the
                // timestamp and sign checks.
                if (TextUtils.isEmpty(status) || ResponseStatus.SUCCESS.equals(status)) {
                    String timestamp = bodyJSONObject.optString("timestamp");
                    if (!TextUtils.isEmpty(timestamp)) {
                        // Only a reply timestamp more than 300 seconds behind the device clock is
                        // rejected: device 1000 and reply 699 give diff 301 and throw, while a
                        // reply ahead of the device gives a negative diff and passes.
                        long time = System.currentTimeMillis() / 1000;
                        long diff = time - Integer.parseInt(timestamp);
                        if (diff > 300) {
                            BlueOtherException blueOtherException = new BlueOtherException(StringUtil.getString(R.string.response_timestamp_error));
                            blueOtherException.setErrorCode(ResponseStatus.SERVICE_ERROR);
                            blueOtherException.setTag(body);
                            throw blueOtherException;
                        }
                    }
                    // The signature is checked only on the success path; error replies are thrown
                    // without it.
                    if (!checkSign(bodyJSONObject)) {
                        MyLog.iModule("返回数据签名校验错误，请求地址：" + url + "\n");

                        BlueOtherException blueOtherException = new BlueOtherException(StringUtil.getString(R.string.response_check_sign_fail));
                        blueOtherException.setErrorCode(ResponseStatus.CHECK_SIGN_FAIL);
                        blueOtherException.setTag(body);
                        throw blueOtherException;
                    }
                    // optString gives an empty string when data is absent, and then the whole
                    // envelope stays the body.
                    String data = bodyJSONObject.optString("data");
                    if (!TextUtils.isEmpty(data)) {
                        // A JSON array is wrapped so the result is always an object: data [1,2]
                        // becomes {"data":[1,2]}, while an object or a plain value is passed on
                        // unchanged.
                        String first = data.substring(0, 1);
                        if ("[".equals(first)) {
                            data = "{" + "\"" + "data" + "\":" + data + "}";
                        }
                        body = data;
                    }

                    // The rebuilt response keeps the original content type but carries only the
                    // unwrapped text.
                    return response.newBuilder()
                            .body(ResponseBody.create(mediaType, body))
                            .build();
                } else {
                    if (TextUtils.isEmpty(statusMsg)) {
                        statusMsg = StringUtil.getString(R.string.system_error);
                    }

                    // The server's status becomes the error code and the raw body the tag, so
                    // EasyPaySubscriber's onFail receives both.
                    BlueOtherException blueOtherException = new BlueOtherException(statusMsg);
                    blueOtherException.setErrorCode(status);
                    blueOtherException.setTag(body);
                    throw blueOtherException;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Text that is not a JSON object ends here as SERVICE_ERROR, with the parser's
                // message.
                BlueOtherException blueOtherException = new BlueOtherException(e.getMessage());
                blueOtherException.setErrorCode(ResponseStatus.SERVICE_ERROR);
                throw blueOtherException;
            }
        }
    }

    /**
     * 签名参数，添加公共请求参数
     */
    private Request getNewRequest(Request request) {
        RequestBody newRequestBody = null;
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String countryCode = locale.getCountry();
        //接口请求时间戳
        String timestamp = (System.currentTimeMillis() / 1000) + "";//10位长度

        // Common fields in insertion order; values come from UserCenter, the default locale and
        // the installed version code, and the same map later receives data and sign.
        Map<String, String> prammap = new LinkedHashMap<>();
        prammap.put(REQUEST_MERCHANTID, UserCenter.getMerchantId());
        prammap.put(REQUEST_SHOPID, UserCenter.getShopId());
        prammap.put(REQUEST_UID, UserCenter.getUid());
        prammap.put(REQUEST_USERTYPE, UserCenter.getUserType());
        prammap.put(REQUEST_TIMESTAMP, timestamp);
        prammap.put(REQUEST_LANG, language);
        prammap.put(REQUEST_COUNTRY, countryCode);
        prammap.put(REQUEST_APIVERSION, "300002");
        prammap.put(REQUEST_APPFROM, getDefaultAppFrom());
        String versionCode = AppUtils.getVersionCode(MyApplication.getInstants()) + "";
        prammap.put(REQUEST_APPVERSION, versionCode);

        // Only a FormBody receives the common fields, data and sign; a MultipartBody is just
        // rebuilt from its parts.
        if (request.body() instanceof FormBody) {
            newRequestBody = getModuleParamas(request.body(), prammap);
        } else if (request.body() instanceof MultipartBody) {
            newRequestBody = getMultipartParamas(request.body());
        }

        // Only a form or multipart body is replaced; other requests keep their method and body.
        return request.newBuilder().method(request.method(), newRequestBody != null ? newRequestBody : request.body()).build();

    }

    /**
     * 获取网关接口所有的请求参数
     */
    private RequestBody getModuleParamas(RequestBody oldRequestBody, Map<String, String> map) {
        // Fields with an empty name are dropped and a null or empty value becomes "", so form a=1
        // and b= give data {"a":"1","b":""}.
        if (oldRequestBody instanceof FormBody) {
            FormBody formBody = (FormBody) oldRequestBody;
            Map<String, String> paramap = new LinkedHashMap<>();
            for (int i = 0; i < formBody.size(); i++) {
                String key = formBody.name(i);
                String value = formBody.value(i);
                if (!TextUtils.isEmpty(key)) {
                    if (TextUtils.isEmpty(value)) {
                        value = "";
                    }
                    paramap.put(key, value);
                }
            }

            String data = GsonManager.getInstance().toJson(paramap);
            map.put(REQUEST_DATA, data);
            // The sign is computed after data is added, so it covers the common fields and the
            // JSON data together; the caller's map is changed in place.
            map.put(REQUEST_SIGN, makeSign(map));
        }
        // Each entry of the map becomes a form field, so the original fields reach the server only
        // inside data.
        FormBody.Builder bodyBuilder = new FormBody.Builder();
        for (String key : map.keySet()) {
            bodyBuilder.add(key, map.get(key));
        }
        return bodyBuilder.build();
    }

    /*验签流程**********************
     * 1 将返回的所有参数但不包括sign参数放入MAP
     * 2对Map进行自然排序
     * 3排序后拼接成字符串例子：key1=value1&key2=value2&key=...（此处进行了解密）
     * 4最后进行MD5加密并转小写
     * 5将转好的字符串与返回数据中的sign进行比较，一致则合法
     * ****************************/
    private boolean checkSign(JSONObject bodyJSONObject) {
        Map<String, String> signMap = new LinkedHashMap<>();
        try {
            // Each top-level value is read as a string, so a nested object or array enters the
            // sign as its JSON text.
            Iterator<String> keys = bodyJSONObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = bodyJSONObject.getString(key);
                signMap.put(key, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A reply without a sign gives null here, which the computed string never equals, so such
        // a reply fails the check.
        String newSign = signMap.get(REQUEST_SIGN);
        signMap.remove(REQUEST_SIGN);
        String signGetFromLocal = makeSign(signMap);
        if (signGetFromLocal.equals(newSign)) {
            return true;
        }
        return false;
    }

    /*签名流程**********************
     * 1 将所有公共参数与入参但不包括sign参数放入MAP
     * 2对Map进行自然排序
     * 3排序后拼接成字符串例子：key1=value1&key2=value2&key=...
     * 4最后进行MD5加密
     * 5 结果转小写
     * 6该结果放到上送接口中的sign参数
     * ****************************/
    private String makeSign(Map<String, String> map) {
        //对map进行排序从小到大
        map = MapUtil.sortHashMap(map);
        String result = "";
        for (String key : map.keySet()) {
            String value = map.get(key);
            // With sorted fields a=1, b= and c=3 this builds "a=1&c=3&", and the trailing & joins
            // the key part added below; a null value is not skipped and is written as "null".
            if (!REQUEST_SIGN.equals(key) && !("").equals(value)) {//sign参数和空参数不参与加密
                result += key + "=" + value + "&";
            }
        }
        //获取的token是用aes进行了加密
        String tempKey = UserCenter.getTempKey();
        String appKey = UserCenter.getAppKey();
        // A stored app key is decrypted with the temp key; when none is stored, AESUtil's default
        // key is used instead.
        if (!TextUtils.isEmpty(appKey)) {
            appKey = AESUtil.decrypt(appKey, tempKey);
        } else {
            appKey = AESUtil.getDefaultKey();
        }

        result += "key=" + appKey;
        String signStr = "";
        try {
            // The string that is hashed ends with key=appKey, so the key itself is never sent as a
            // field; if MD5 is unavailable, an empty sign is returned.
            signStr = CryptoUtil.Md5(result).toLowerCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return signStr;
    }

    /**
     * 没有处理，只复制各部分
     */
    private RequestBody getMultipartParamas(RequestBody oldRequestBody) {
        // Copies each part into a new FORM-type multipart body; the result has a fresh boundary
        // and the same parts, with no common fields added.
        RequestBody newRequestBody = null;
        if (oldRequestBody instanceof MultipartBody) {
            MultipartBody multipartBody = (MultipartBody) oldRequestBody;
            MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
            bodyBuilder.setType(MultipartBody.FORM);
            for (int i = 0; i < multipartBody.size(); i++) {
                MultipartBody.Part part = multipartBody.part(i);
                bodyBuilder.addPart(part);
            }
            newRequestBody = bodyBuilder.build();
        }

        return newRequestBody;
    }

    /**
     * Loads the whole body into the source's buffer when hasBody says there is one; decoding a
     * clone leaves the buffer intact, so intercept can still read the body afterwards.
     */
    private void logResponse(Response response, String url) throws IOException {
        long requestTime = System.nanoTime();
        long responseTime = System.nanoTime();
        long responseMs = TimeUnit.NANOSECONDS.toMillis(responseTime - requestTime);

        ResponseBody responseBody = response.body();
        if (hasBody(response)) {
            BufferedSource source = responseBody.source();
            // Buffer the entire body.
            source.request(Long.MAX_VALUE);

            Buffer buffer = source.buffer();

            // UTF-8 is used when the content type is missing, names no charset, or names one the
            // platform does not support.
            Charset charset = UTF8;
            MediaType contentType = responseBody.contentType();
            if (contentType != null) {
                try {
                    charset = contentType.charset(UTF8);
                } catch (UnsupportedCharsetException e) {
                    e.printStackTrace();
                }
            }

            buffer.clone().readString(charset);
        }
    }


    /**
     * Splits a long message into pieces of 2001 minus the tag length; with a four-character tag
     * each piece is 1997 characters, and the last piece, at most that long, is logged after the
     * loop.
     */
    public static void i(String tag, String msg) { //信息太长,分段打印
        int max_str_length = 2001 - tag.length();
        while (msg.length() > max_str_length) {
            Log.i(tag, msg.substring(0, max_str_length));
            msg = msg.substring(max_str_length);
        }
        //剩余部分
        Log.i(tag, msg);
    }

    /**
     * Collects a request's form fields with the same name and value rules as getModuleParamas, and
     * returns an empty map for any other body.
     */
    private Map<String, String> moduleParams(Request oldRequest) {
        RequestBody oldRequestBody = oldRequest.body();
        Map<String, String> paramap = new LinkedHashMap<>();
        if (oldRequestBody instanceof FormBody) {
            FormBody formBody = (FormBody) oldRequestBody;
            for (int i = 0; i < formBody.size(); i++) {
                String key = formBody.name(i);
                String value = formBody.value(i);
                if (!TextUtils.isEmpty(key)) {
                    if (TextUtils.isEmpty(value)) {
                        value = "";
                    }
                    paramap.put(key, value);
                }
            }
        }
        return paramap;
    }


    private static final Charset UTF8 = StandardCharsets.UTF_8;


    public static boolean hasBody(Response response) {
        // HEAD requests never yield a body regardless of the response headers.
        if (response.request().method().equals("HEAD")) {
            return false;
        }

        // Any code outside 100–199 other than 204 and 304 counts as having a body: 200 and 500
        // return true at once, while 1xx, 204 and 304 go on to the header check.
        int responseCode = response.code();
        if ((responseCode < HTTP_CONTINUE || responseCode >= 200) && responseCode != HttpURLConnection.HTTP_NO_CONTENT && responseCode != HttpURLConnection.HTTP_NOT_MODIFIED) {
            return true;
        }

        // For those codes a body is assumed only when its length is known or the transfer is
        // chunked.
        return response.body().contentLength() != -1L
                || "chunked".equalsIgnoreCase(response.header("Transfer-Encoding"));
    }


    /**
     * Collects header values into one interceptor; build returns that same instance, so calling
     * addHeaderParams after build still changes the headers it sends.
     */
    public static class Builder {
        HttpCommonInterceptor mHttpCommonInterceptor;

        public Builder() {
            mHttpCommonInterceptor = new HttpCommonInterceptor();
        }

        public Builder addHeaderParams(String key, String value) {
            mHttpCommonInterceptor.mHeaderParamsMap.put(key, value);
            return this;
        }

        /**
         * The numeric overloads convert with String.valueOf, so 1.5f is sent as "1.5".
         */
        public Builder addHeaderParams(String key, int value) {
            return addHeaderParams(key, String.valueOf(value));
        }

        public Builder addHeaderParams(String key, float value) {
            return addHeaderParams(key, String.valueOf(value));
        }

        public Builder addHeaderParams(String key, long value) {
            return addHeaderParams(key, String.valueOf(value));
        }

        public Builder addHeaderParams(String key, double value) {
            return addHeaderParams(key, String.valueOf(value));
        }

        public HttpCommonInterceptor build() {
            return mHttpCommonInterceptor;
        }
    }

    public static String getDefaultAppFrom() {
        return DEFAULT_APPFROM;
    }
}
