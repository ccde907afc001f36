/*
 * Posts a high-score table to a server as query parameters and replaces the caller's table with
 * the one the server sends back. postRecords sends each distinct name that has a positive score,
 * opens an HTTP POST and reads up to ten name-score reply lines. It copies them into the caller's
 * arrays only on a 200 response; any failure leaves the arrays unchanged and returns false.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Display;

public final class HttpSender
{
    static boolean postRecords(String url, String[] names, int[] scores)
    {
        // Build request header
        String request = url + "&cnt=" + names.length;
        String[] sentNames;
        boolean duplicate;
        sentNames = new String[names.length];
        duplicate = false;
        int sentCount = 0;
        // Stops at the first non-positive score. j walks the input while i numbers only the
        // entries actually sent, which keeps parameter indices contiguous: names A,B,A with scores
        // 9,8,7 send n0=A, s0=9, n1=B, s1=8.
        for (int i = 0, j = 0; j < scores.length && scores[j] > 0; j++)
        {
            // confirm no-duplicates per user
            int k = 0;
            while (k < sentCount)
            {
                if (sentNames[k] != null)
                {
                    if (names[j].equals(sentNames[k]))
                    {
                        duplicate = true;
                        // Pushes k past sentCount so the search ends after the k++ below.
                        k = sentCount + 1;
                    }
                }
                k++;

            }
            if (true == duplicate)
            {
                duplicate = false;
                continue;
            }
            sentNames[sentCount] = names[j];
            request += "&n" + i + "=" + names[j] + "&s" + i++ + "=" + scores[j];
            sentCount++;
        }
        // encode spaces
        request = request.replace(' ', '_');

        // Request result
        String[] resultNames = new String[names.length];
        int[] resultScores = new int[scores.length];
        int j;

        // Slots the reply does not fill keep this placeholder name and a zero score.
        for (j = 0; j < resultNames.length; j++)
        {
            resultNames[j] = Settings.getString(57);
            resultScores[j] = 0;
        }

        boolean posted = false;

        HttpConnection c = null;

        InputStream in = null;

        DataInputStream dis = null;
        // Post score
        {
            try
            {
                // When the httpDispReset setting is on (default true), the screen is cleared while
                // the connection opens and the game canvas is shown again afterwards.
                if (Settings.getBool("httpDispReset", true)) Display.getDisplay(Main.midlet).setCurrent(null);
                // The third argument asks the connection to raise timeouts as exceptions, which
                // the outer catch turns into a false result.
                c = (HttpConnection) Connector.open(request,
                        Connector.READ_WRITE, true);
                if (Settings.getBool("httpDispReset", true)) Display.getDisplay(Main.midlet).setCurrent(Main.canvas);
                c.setRequestMethod(HttpConnection.POST);

                // Send Headers
                c.setRequestProperty("Content-Type", "text/xml");
                c.setRequestProperty("User-Agent", "Profile/MIDP-1.0 Configuration/CLDC-1.0");
                c.setRequestProperty("Accept-Language", "en");
                c.setRequestProperty("Accept-Charset", "utf-8; q=0.8");
                c.setRequestProperty("Accept", "*/*");

                c.setRequestProperty("Connection", "close");

                // Get Response
                in = c.openInputStream();

                if (c.getResponseCode() == HttpConnection.HTTP_OK)
                {
                    posted = true;

                    dis = new DataInputStream(in);
                    String str;
                    int sepOffset;
                    // Read score reply

                    str = Settings.readLine(dis, false);
                    sepOffset = 0;
                    String sep = "-*-";
                    // Reads at most ten lines, and line i fills slot i. A line without the -*-
                    // separator or with a bad score leaves that slot at its placeholder;
                    // AB_C-*-120 gives the name AB C and the score 120.
                    for (int i = 0; i < 10 && str != null; i++, str = Settings.readLine(dis, false))
                    {
                        if ((sepOffset = str.indexOf(sep)) > -1)
                        {
                            try
                            {
                                int score = Integer.parseInt(str.substring(sepOffset + sep.length(), str.length()), 10);
                                resultNames[i] = str.substring(0, sepOffset).replace('_', ' ');
                                resultScores[i] = score;
                            } catch (Exception e)
                            {
                            }
                        }

                    }

                }
            } catch (Exception e)
            {
                posted = false;
            } finally
            {
                // Each close has its own try because any of the three may still be null when an
                // earlier step failed.
                try
                {
                    dis.close();
                } catch (Exception e1)
                {
                }
                try
                {
                    in.close();
                } catch (Exception e1)
                {
                }
                try
                {
                    c.close();
                } catch (Exception e1)
                {
                }
            }
        }

        // Overwrites the caller's arrays in place, one slot per entry of names.
        if (posted)
        {
            int i = 0;
            while (i < names.length)
            {
                names[i] = resultNames[i];
                scores[i] = resultScores[i];
                i++;
            }

        }
        return posted;
    }

}
