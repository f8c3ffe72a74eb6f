/*
 * Reads a whole InputStream as text, line by line, and tries to close the stream in every case
 * before returning.
 */
package co.kr.belsaza.seoulbus.http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class HttpUtils {
    public static String toString(InputStream is) {
        String responseStr = null;
        try {
            // No charset is given, so the bytes are decoded with the platform default.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuffer buf = new StringBuffer();
            while ((responseStr = reader.readLine()) != null) {
                // Each line gets "\n" added back, so "a\r\nb" comes out as "a\nb\n".
                buf.append(responseStr + "\n");
            }
            responseStr = buf.toString();
        } catch (IOException e) {            
            e.printStackTrace();
            // A read error returns null, not the text read so far.
            responseStr = null;
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return responseStr;
    }
}
