/*
 * Carries the query values for one directions request and is created only through Builder. Origin,
 * destination and sensor are required by the Builder constructor. Mode and language are optional
 * and stay null when never set. toString produces the query string that GoogleDirectionRequest
 * appends to the base URL.
 */
package sure.android.direction;

public class RequestParams
{
	private String _origin;
	private String _destination;
	private boolean _sensor;
	private ModeParam _mode;
	private LanguageParam _language;

	/**
	 * Copies the builder's fields, so later changes to the builder do not affect this instance.
	 */
	private RequestParams(Builder builder)
	{
		_origin = builder._origin;
		_destination = builder._destination;
		_sensor = builder._sensor;
		_mode = builder._mode;
		_language = builder._language;
	}

	@Override
	public String toString()
	{
		return RequestParamsEncoder.encode(this);
	}

	public static class Builder
	{
		private String _origin;
		private String _destination;
		private boolean _sensor;

		private ModeParam _mode = null;
		private LanguageParam _language = null;

		public Builder(String origin, String destination, boolean sensor)
		{
			_origin = origin;
			_destination = destination;
			_sensor = sensor;
		}

		public RequestParams build()
		{
			return new RequestParams(this);
		}

		/**
		 * Returns the builder for chaining. Calling it again keeps only the last value, and
		 * passing null omits the parameter from the query.
		 */
		public Builder mode(ModeParam mode)
		{
			_mode = mode;
			return this;
		}

		public Builder language(LanguageParam language)
		{
			_language = language;
			return this;
		}
	}

	public String origin()
	{
		return _origin;
	}

	public String destination()
	{
		return _destination;
	}

	public boolean sensor()
	{
		return _sensor;
	}

	public ModeParam mode()
	{
		return _mode;
	}

	public LanguageParam language()
	{
		return _language;
	}

	public enum ModeParam
	{
		Driving, Walking, Bicycling, Transit
	}

	public enum LanguageParam
	{
		Ar, En
	}
}
