/* Stand-in for the maker's framework request handler: one servlet request and its response (written from its callers in this project). */
package com.calvodex.ads.fw.common.client.request.handler;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.calvodex.ads.fw.common.db.DBHandler;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.ads.fw.common.response.ResponseType;

import java.io.IOException;
import java.util.Locale;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * Gives a servlet its request parameters and the signed-in user's id, locale, time zone and date
 * format, and writes its response. The sign-in service is a plain stand-in: the user is always the
 * seeded administrator.
 */
public class ClientRequestHandler
{
	private static final Logger LOGGER = Logger.getLogger(ClientRequestHandler.class.getName());

	/**
	 * The user id of the seeded administrator.
	 */
	private static final Long ADMINISTRATOR_USER_ID = 1L;

	private final HttpServletRequest request;
	private final HttpServletResponse response;

	public ClientRequestHandler(HttpServletRequest request, HttpServletResponse response)
	{
		this.request = request;
		this.response = response;
	}

	/**
	 * The parameter's value, or null when the request has none; a multipart request gives its
	 * form fields here when the servlet has a multipart-config.
	 */
	public String getRequestParameter(String name)
	{
		return request.getParameter(name);
	}

	/**
	 * The "request" parameter as a JSON object, as the framework's own servlets take it; status 7427
	 * when it is missing.
	 */
	public JSONObject getRequestJSON() throws BaseStatusCode
	{
		String requestText = getRequestParameter("request");
		if (requestText == null)
		{
			throw BaseStatusCode.getBaseStatusCode(7427);
		}
		return new JSONObject(requestText);
	}

	public Long getUserID()
	{
		return ADMINISTRATOR_USER_ID;
	}

	/**
	 * The locale the browser asks for.
	 */
	public Locale getLocale()
	{
		return request.getLocale();
	}

	/**
	 * The time zone of this server, which is the user's.
	 */
	public TimeZone getTimeZone()
	{
		return TimeZone.getDefault();
	}

	/**
	 * The user's date format (ADSPersonalizeSettings.DATE_TIME_FORMAT), or null when the user has
	 * none, which leaves the product's display format in use.
	 */
	public String getDateFormat()
	{
		try
		{
			Criteria criteria = new Criteria(Column.getColumn("ADSPersonalizeSettings", "USER_ID"), getUserID(), 0);
			return (String) DBHandler.getPersistenceObject().get("ADSPersonalizeSettings", criteria).getFirstValue("ADSPersonalizeSettings", "DATE_TIME_FORMAT");
		}
		catch (Exception e)
		{
			LOGGER.log(Level.INFO, "Unable to read the date format of user " + getUserID(), e);
			return null;
		}
	}

	public void setContentType(ResponseType type)
	{
		response.setContentType(type.getContentType());
	}

	/**
	 * Writes the response text, e.g. ResponseBuilder.getResponse().
	 */
	public void writeResponse(Object responseText) throws IOException
	{
		response.getWriter().write(String.valueOf(responseText));
		response.getWriter().flush();
	}
}
