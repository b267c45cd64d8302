/*
 * Shared networking state: a lazily built OkHttp client with 30-second timeouts, two thread pools,
 * the JSON media type and a base URL. It also computes a request signature from the device id, app
 * id and body. sign concatenates its inputs with a fixed secret, drops the first five characters
 * and returns the MD5 of the rest as lowercase hex.
 */
package app.ads.net;

import android.text.TextUtils;

import com.midevio.ads.SNADS;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;

public class ApiClient {
    public static final Object LOCK = new Object();
    public static OkHttpClient client;
    public static OkHttpClient downloadClient;
    public static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");
    public static ExecutorService executor = Executors.newCachedThreadPool();
    public static ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(2);
    /**
     * The task server; a host or a test points the SDK at another one by setting this.
     */
    public static String baseUrl = "http://api.example";
    public static OkHttpClient getClient() {
        // The lock is held across the null check and the build, so concurrent first callers share
        // one client and its connection pool.
        synchronized (LOCK) {
            if (client == null) {
                OkHttpClient.Builder builder = new OkHttpClient.Builder()
                        .connectTimeout(30, TimeUnit.SECONDS) //connect timeout
                        .readTimeout(30, TimeUnit.SECONDS) //socket timeout
                        .writeTimeout(30, TimeUnit.SECONDS);
                client = builder.build();
            }
            return client;
        }
    }

    public static String getBaseUrl() {
        return baseUrl;
    }
    public static String sign(String json){
        String secret = "SIGN_SALT_PLACEHOLDER";
        // The first five characters of the concatenation are dropped before hashing.
        String serverId = (SNADS.did()+SNADS.appId()+json+secret).substring(5);
        return !TextUtils.isEmpty(serverId) ? encryptString(serverId) : "";// 生成sign
    }
    private static String encryptString(String serverId) {
        String result = "";
        try {
            // 利用MessageDigest生成md5值
            MessageDigest md = MessageDigest.getInstance("MD5");

            byte[] digest = md.digest(serverId.getBytes());

            // 转成十六进制字符串
            StringBuilder md5StrBuff = new StringBuilder();
            // Each byte is masked to 0–255 and padded to two hex digits, e.g. 0x0A becomes "0a",
            // so the 16-byte digest always yields 32 characters.
            for (byte aDigest : digest) {
                String hex = Integer.toHexString(0xFF & aDigest);
                if (hex.length() == 1) {
                    md5StrBuff.append("0").append(hex);
                } else {
                    md5StrBuff.append(hex);
                }
            }
            result = md5StrBuff.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // result is never null here; on NoSuchAlgorithmException it stays empty.
        return result != null ? result : "";
    }

}
