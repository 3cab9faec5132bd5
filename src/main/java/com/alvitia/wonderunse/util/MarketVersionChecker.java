/*
 * Fetches the store page for a package, built from the store_url string resource, and returns the
 * first version that follows the softwareVersion attribute.
 */
package com.alvitia.wonderunse.util;

import com.alvitia.wonderunse.AppConfig;
import com.alvitia.wonderunse.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// 스토어의 앱 페이지에 적힌 버전을 읽는다. 읽지 못하면 "".
public class MarketVersionChecker {
    private static final Pattern VERSION = Pattern.compile("itemprop=\"softwareVersion\">\\s*([^<\\s]+)");

    public String getMarketVersionFast(String packageName) {
        try {
            URL url = new URL(AppConfig.getInstance().getString(R.string.store_url) + packageName);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Connecting and reading can each wait up to 5 seconds. Any failure, including a
            // timeout, ends in the catch and returns "".
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    // Lines are matched one at a time, so the attribute and its version must be on
                    // the same line.
                    Matcher m = VERSION.matcher(line);
                    if (m.find()) return m.group(1);
                }
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
