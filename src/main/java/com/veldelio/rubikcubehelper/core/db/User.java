/*
 * Fetches a public web page over HTTP and pulls from its HTML the text that is reported as the
 * device's IPv4 address. Errors while connecting or reading are printed and leave the buffer empty
 * or partly filled.
 */
package com.veldelio.rubikcubehelper.core.db;

import com.veldelio.rubikcubehelper.core.util.Log2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class User {
    private Log2 log = new Log2(this.getClass());
    /**
     * The field initializer runs before the constructor body, so each new User makes the network
     * request.
     */
    private String ipv4 = getV4IP();

    public User() {
        log.i("ipv4="+ipv4);
    }

    private void updateIpv4() {

    }

    /**
     * GetV4IP
     * @return ip v4 addr string
     */
    public static String getV4IP(){
        String ip = "";
        String chinaz = "http://ip.chinaz.com";

        StringBuilder inputLine = new StringBuilder();
        String read = "";
        URL url = null;
        HttpURLConnection urlConnection = null;
        BufferedReader in = null;
        try {
            url = new URL(chinaz);
            urlConnection = (HttpURLConnection)url.openConnection();
            in = new BufferedReader( new InputStreamReader(urlConnection.getInputStream(),"UTF-8"));
            while((read=in.readLine())!=null){
                inputLine.append(read+"\r\n");
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(in!=null){
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // The non-greedy group stops at the first closing dd tag, so it keeps only the text inside
        // the first dd element with class fz24.
        Pattern p = Pattern.compile("\\<dd class\\=\"fz24\">(.*?)\\<\\/dd>");
        Matcher m = p.matcher(inputLine.toString());
        // With no match, for example after a failed fetch, the empty string set above is returned.
        if(m.find()){
            ip = m.group(1);
        }
        return ip;
    }
}
