/*
 * Builds the query string. Optional parameters are added only when non-null, and enum names are
 * lowercased. For example, origin "a", destination "b", sensor false and mode Driving give
 * "?origin=a&destination=b&sensor=false&mode=driving".
 */
package sure.android.direction;

class RequestParamsEncoder
{
	public static String encode(RequestParams param)
	{
		StringBuilder queryUrl = new StringBuilder("?");
		queryUrl.append("origin=" + param.origin()).append("&").append("destination=" + param.destination()).append("&")
				.append("sensor=" + param.sensor());

		if (param.mode() != null)
		{
			queryUrl.append("&").append("mode=" + param.mode().toString().toLowerCase());
		}

		if (param.language() != null)
		{
			queryUrl.append("&").append("language=" + param.language().toString().toLowerCase());
		}

		return queryUrl.toString();
	}
}
