package com.solsalio.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Patterns;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * General helpers shared by the screens: the request signature, the network check, e-mail
 * validation and the date conversions.
 */
public class Functions {

    private static final String PUBLIC_KEY = "solsalio-app";
    private static final String PRIVATE_KEY = "solsalio-private-key";

    Context context;

    public Functions(Context context) {
        this.context = context;
    }

    /**
     * Returns {PublicKey, Timestamp, Hash}. Timestamp is the current Unix time in seconds and Hash
     * is the lowercase hex SHA-256 of PublicKey + Timestamp + the private key.
     */
    public String[] request() {
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        return new String[]{PUBLIC_KEY, timestamp, sha256(PUBLIC_KEY + timestamp + PRIVATE_KEY)};
    }

    String sha256(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    public boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Rewrites an appointment date from the server, "dd/MM/yyyy hh:mm AM", in the same form with
     * an upper-case marker, e.g. "25/12/2020 02:30 pm" gives "25/12/2020 02:30 PM". SelectTime
     * splits the result on spaces and slashes. A value that is not such a date ("-" means no
     * date) gives null, which SelectTime shows as "".
     */
    public String changeDateFormat3(String date) {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy hh:mm aa", Locale.ENGLISH);
        try {
            Date parsed = format.parse(date);
            return format.format(parsed);
        } catch (ParseException e) {
            return null;
        }
    }
}
