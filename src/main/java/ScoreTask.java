/*
 * Talks to the high-score server on its own thread. Mode 0 fetches the top-ten table, reads the
 * whole body and hands it to MenuScreen.parseScoreTable. Mode 1 sends the entered name and score
 * and reads only the response code. The fetch keeps its connection and stream in static fields, so
 * closeConnection can close them from another thread. A failed fetch resets MenuScreen's loader
 * flags, while a failed submit is ignored.
 */
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class ScoreTask extends Thread {

    int mode;
    static HttpConnection connection;
    static InputStream stream;

    public ScoreTask(int taskMode) {
        mode = taskMode;
    }

    public final void run() {
        switch (mode) {
            case 0:
                String response = "";
                try {
                    connection = (HttpConnection) Connector.open(server() + "/wapsite/ShowScore.asp?game=UrbanWars&series=60&top=10");
                    stream = connection.openInputStream();
                    connection.getType();
                    // getLength gives -1 when the server sends no length, which sends the read to
                    // the byte-by-byte loop below.
                    int length = (int) connection.getLength();
                    int responseCode;
                    // Any code other than 200 throws, and the catch below resets the loader flags.
                    if ((responseCode = connection.getResponseCode()) != 200) {
                        throw new Exception((new StringBuffer()).append("Cannot connect ... ").append(responseCode).toString());
                    }
                    if (length > 0) {
                        byte buffer[] = new byte[length];
                        // read() may return fewer bytes than requested, so keep reading until the buffer is full
                        int offset = 0;
                        int count;
                        while (offset < buffer.length && (count = stream.read(buffer, offset, buffer.length - offset)) != -1) {
                            offset += count;
                        }
                        for (int index = 0; index < buffer.length; index++) {
                            // The string is rebuilt for every byte, so the time grows with the
                            // square of the body length.
                            response = (new StringBuffer()).append(response).append((char) buffer[index]).toString();
                        }

                    } else {
                        int ch;
                        while ((ch = stream.read()) != -1) {
                            response = (new StringBuffer()).append(response).append((char) ch).toString();
                        }
                    }
                    if (response != null) {
                        MenuScreen.parseScoreTable(response);
                    }
                } catch (Exception e) {
                    // Clearing all three flags lets the menu start a new fetch later.
                    MenuScreen.scoresReady = false;
                    MenuScreen.loaderStarted = false;
                    MenuScreen.scoresLoaded = false;
                    return;
                } finally {
                    // This finally block also runs after the return in the catch, so both handles
                    // are closed on every path.
                    try {
                        if (stream != null) {
                            stream.close();
                            stream = null;
                        }
                        if (connection != null) {
                            connection.close();
                            connection = null;
                        }
                    } catch (Exception ignored) {
                    }
                }
                break;
            case 1:
                HttpConnection submit = null;
                try {
                    // Builds the submit request from MenuScreen.enteredName and enteredScore.
                    // Asking for the response code forces the request to be sent, and the body is
                    // never read.
                    String url = (new StringBuffer()).append(server()).append("/wapsite/SubmitScore.asp?game=UrbanWars&name=").append(MenuScreen.enteredName).append("&score=").append(MenuScreen.enteredScore).append("&series=60").toString();
                    (submit = (HttpConnection) Connector.open(url)).getResponseCode();
                } catch (Exception e) {
                    return;
                } finally {
                    try {
                        if (submit != null) {
                            submit.close();
                        }
                    } catch (Exception ignored) {
                    }
                }
                break;
        }
    }

    // The score server's address: the system property "urbanwars.server", else the game's own server
    static final String server() {
        String address = System.getProperty("urbanwars.server");
        return address != null ? address : "http://203.0.113.10";
    }

    /**
     * Closes the stream before the connection and clears each field. Any exception, including one
     * from a null field, is swallowed and the remaining steps are skipped.
     */
    static final void closeConnection() {
        try {
            stream.close();
            stream = null;
            connection.close();
            connection = null;
            return;
        } catch (Exception e) {
            return;
        }
    }
}
