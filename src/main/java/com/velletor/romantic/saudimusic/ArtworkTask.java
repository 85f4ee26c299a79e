package com.velletor.romantic.saudimusic;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Reads a live stream's status from its Shoutcast server's /7.html page, whose body is
 * "current listeners,status,peak listeners,max listeners,unique listeners,bitrate,song title".
 * Error codes: -1 the page could not be read, -2 the server answered with an HTTP error,
 * -3 the page holds no status line. An error is followed by an empty result.
 */
final class ArtworkTask extends AsyncLoader<String, TrackMetadata> {

    private final PlaybackListener3 listener;
    private String url;
    private int error;

    ArtworkTask(PlaybackListener3 listener) {
        this.listener = listener;
    }

    @Override
    protected TrackMetadata doInBackground(String... uris) {
        url = uris[0];
        try {
            URL stream = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) new URL(stream.getProtocol(),
                    stream.getHost(), stream.getPort(), "/7.html").openConnection();
            // Shoutcast serves the stream itself, not the page, to clients other than browsers.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    error = -2;
                    return null;
                }
                String page = new Scanner(connection.getInputStream(), "UTF-8")
                        .useDelimiter("\\A").next();
                String[] fields = page.replaceAll("<[^>]*>", "").split(",", 7);
                return new TrackMetadata(fields[6].trim(), number(fields[1]), number(fields[0]),
                        number(fields[4]), number(fields[2]), number(fields[3]),
                        number(fields[5]));
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            error = -1;
        } catch (RuntimeException e) {
            error = -3;
        }
        return null;
    }

    private static int number(String field) {
        return Integer.parseInt(field.trim());
    }

    @Override
    protected void onPostExecute(TrackMetadata metadata) {
        if (metadata != null) {
            listener.onStreamReady(metadata);
        } else {
            listener.onLoadError(url, error);
            // The screens' callbacks only record the error, so an empty result still closes the
            // loading dialog, as for a url that failed before.
            listener.onStreamReady(TrackMetadata.empty());
        }
    }
}
