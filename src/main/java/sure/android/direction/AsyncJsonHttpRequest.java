/*
 * Runs one direction request off the main thread. It opens the first URL passed to execute, reads
 * the whole reply into memory as UTF-8 text, and hands the parsed JSON to GoogleDirectionParser.
 */
package sure.android.direction;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import sure.android.direction.model.DirectionResponse;

/**
 * GETs the first URL and parses the JSON reply. Any failure (network, non-200 reply, bad JSON or
 * unknown status) gives a null result.
 */
class AsyncJsonHttpRequest extends AsyncTask<URL, Void, DirectionResponse> {
	/**
	 * Fifteen seconds, used both for connecting and for each read, so a silent server ends the
	 * task with a null result instead of hanging.
	 */
	private static final int TIMEOUT = 15000;

	@Override
	protected DirectionResponse doInBackground(URL... urls) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) urls[0].openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			// getResponseCode sends the request; any code other than 200 gives null without
			// reading the body.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}

			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				body.write(buffer, 0, read);
			}
			in.close();

			return GoogleDirectionParser.parse(new JSONObject(body.toString("UTF-8")));
		} catch (Exception ex) {
			Log.e("GIS_JSON", "direction request failed", ex);
			return null;
		} finally {
			if (connection != null) {
				// The finally block disconnects on every path, including the early null return and
				// any exception.
				connection.disconnect();
			}
		}
	}
}
