/*
 * Requests directions asynchronously. The URL is the service base plus the encoded query, and
 * AsyncJsonHttpRequest runs the call. On completion, a null result goes to the handler's onFailure
 * and anything else goes to onSuccess. setRequestHandler must be called before get, because
 * onPostExecute dereferences the handler without a null check.
 */
package sure.android.direction;

import android.util.Log;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

import sure.android.direction.model.DirectionResponse;

public class GoogleDirectionRequest
{
	private RequestParams _param;
	private DirectionResponse _googleDirectionResponse;
	private JSONObject _jsonObject;
	private RequestHandler _handler;

	public GoogleDirectionRequest(RequestParams param)
	{
		_param = param;
	}

	public void setRequestHandler(RequestHandler handler)
	{
		_handler = handler;
	}

	public JSONObject getJsonResponse()
	{
		return _jsonObject;
	}

	/**
	 * The URL is built before the task starts, so a malformed URL throws here and no request
	 * begins. Otherwise get returns immediately and the result arrives later through the handler.
	 */
	public void get() throws MalformedURLException
	{
		Log.i("GIS_JSON", "get called");
		new AsyncJsonHttpRequest()
		{
			@Override
			protected void onPreExecute()
			{
				Log.i("GIS_JSON", "onPreExecute of json get");
			}

			@Override
			protected void onProgressUpdate(Void... values)
			{
			}

			@Override
			protected void onCancelled(DirectionResponse result)
			{
			}

			@Override
			protected void onPostExecute(DirectionResponse result)
			{
				Log.i("GIS_JSON", "onPostExecute of json get");
				_googleDirectionResponse = result;

				if (_googleDirectionResponse == null)
				{
					_handler.onFailure();
				}
				else
				{
					_handler.onSuccess(_googleDirectionResponse);
				}

			}
		}.execute(new URL(Constant.GoogleDirectionServiceURL + _param.toString()));
	}

	public interface RequestHandler
	{
		public void onFailure();

		public void onSuccess(DirectionResponse response);
	}
}
