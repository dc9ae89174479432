/*
 * Fetches HTTP responses as text or as parsed JSON objects using the Apache HttpClient bundled
 * with Android. Every public method follows one path: set 10-second connect and read timeouts,
 * create a fresh DefaultHttpClient, send a GET or POST, and map any transport failure to a
 * WebServiceException with a user-facing message. It then reads the entity stream line by line
 * into a string and, for the JSON variants, parses it. Request, response, stream, body and parsed
 * result live in instance fields that each call overwrites, so one instance should serve one
 * request at a time.
 */
package com.fenletor.goqueue_usherpanel.webservice;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {
	
	static String TAG = "JSONParser :: ";

	/**
	 * Shared by all methods; each call overwrites them, and the finally blocks clear the client
	 * and response once the body has been read.
	 */
	DefaultHttpClient httpClient = null;
	HttpPost httpPost = null;
	HttpGet httpGet = null;
	HttpResponse httpResponse = null;
	BufferedReader reader = null;
	InputStream is = null;
	/**
	 * Last parsed object and last raw body; both keep their values between calls, so a JSON method
	 * that gets no stream returns the previous call's object.
	 */
	JSONObject jObj = null;
	String json = "";
	/**
	 * 10 * 1000 = 10000 ms, applied both to establishing the connection and to each blocking
	 * socket read.
	 */
	static final int REQUEST_TIMEOUT_ms = 1000 * 10;
	/**
	 * Sends a GET and returns the raw body as one string, each line followed by \n. Returns null
	 * only if the entity yields no stream. Transport errors arrive as WebServiceException whose
	 * message carries the original exception text.
	 */
	public String getStringFromUrlUsingGET(String url,
			List<NameValuePair> params) throws ConnectTimeoutException, SocketTimeoutException, 
						UnsupportedEncodingException, ClientProtocolException, IOException, JSONException, Exception {
		
		// ConnectTimeoutException, SocketTimeoutException, UnsupportedEncodingException and
		// ClientProtocolException all extend IOException, so their catches must come before the
		// IOException one or they would be unreachable and fail to compile.
		try {
			
			//------------- SETUP TIME OUT SETTINGS
			HttpParams httpParameters = new BasicHttpParams();
		    // Set timeout for connection establishment
		    int timeoutConnection = REQUEST_TIMEOUT_ms; 
		    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		    // Set timeout for socket 
		    int timeoutSocket = REQUEST_TIMEOUT_ms;
		    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			//------------- SETUP TIME OUT SETTINGS  end

			// create http object and request
			httpClient = new DefaultHttpClient(httpParameters);

			httpGet = null;
			if (params != null) {
				String paramString = URLEncodedUtils.format(params, "utf-8");
				httpGet = new HttpGet(url + "&" + paramString);
				Log.d("FULL URL ==> ", url + "&" + paramString);

			} else {
				httpGet = new HttpGet(url);
				Log.d("FULL URL ==> ", httpGet.getURI().toString());
			}

			// A response with no entity makes getContent throw NullPointerException, which the
			// final catch turns into a generic WebServiceException.
			httpResponse = httpClient.execute(httpGet);
			is = httpResponse.getEntity().getContent();

		} catch (ConnectTimeoutException ce) {
			Log.d(TAG, ce.toString());
			ce.printStackTrace();
			throw new WebServiceException("Connection timeout, please try again later ! " + ce.toString());
		} catch (SocketTimeoutException ste) {
			Log.d(TAG, ste.toString());
			ste.printStackTrace();
			throw new WebServiceException("Network timeout, please try again later !" + ste.toString());
		} catch (UnsupportedEncodingException uee) {
			Log.d(TAG, uee.toString());
			uee.printStackTrace();
			throw new WebServiceException("Server encoding error !" + uee.toString());
		} catch (ClientProtocolException cpe) {
			Log.d(TAG, cpe.toString());
			cpe.printStackTrace();
			throw new WebServiceException("Client protocol error !" + cpe.toString());
		} catch (IOException ioe) {
			Log.d(TAG, ioe.toString());
			ioe.printStackTrace();
			throw new WebServiceException("Connection closed, please try again !" + ioe.toString());
		} catch (Exception e) {
			Log.d(TAG, e.toString());
			e.printStackTrace();
			throw new WebServiceException("Error occurred [" + e.toString() + "]");
		}
		
		// The status line is only logged; an error page's body is read and returned like a
		// successful one.
		if(httpResponse != null)
			Log.d(TAG, ""+httpResponse.getStatusLine());
		
		if(is != null){
			
			try {
				// The 8-char buffer only changes read chunking; readLine strips each \r\n, \n or
				// \r and the loop re-adds a single \n, so a body "a\r\nb" becomes "a\nb\n".
				reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				Log.d(TAG, "StringBuilder != NULL..."+ sb.toString());
				// The finally block still runs after this return, closing both streams once the
				// string is built.
				return sb.toString();
			} catch (Exception e) {
				Log.d(TAG, e.toString());
				Log.e("Buffer Error", "Error converting result " + e.toString());
				// Read failures are rethrown unwrapped, unlike the request phase above, which the
				// declared throws Exception allows.
				throw e;
			}
			finally{
				// Each close has its own try, so a failing reader close still lets the stream
				// close; close errors are only logged.
				try {
					reader.close();
				}  catch (Exception e) {
					Log.d("JSON", e.toString());
				}
				try {
					is.close();
				}  catch (Exception e) {
					Log.d("JSON", e.toString());
				}
				// Drops the finished client and response; httpGet, is and reader still reference
				// the last request's objects.
				httpResponse = null;
				httpPost = null;
				httpClient = null;

			}
		}

		// Reached only when the entity supplied a null stream.
		return null;
	}	
	
	/**
	 * Same GET as getStringFromUrlUsingGET, then parses the body into a JSONObject, storing it in
	 * jObj and the raw text in json. When the entity gives a null stream, parsing is skipped and
	 * whatever jObj already holds, null on a new instance, is returned.
	 */
	public JSONObject getJSONFromUrlUsingGET(String url,
			List<NameValuePair> params) throws ConnectTimeoutException, SocketTimeoutException, 
						UnsupportedEncodingException, ClientProtocolException, IOException, JSONException, Exception {
		
		try {
			
			//------------- SETUP TIME OUT SETTINGS
			HttpParams httpParameters = new BasicHttpParams();
		    // Set timeout for connection establishment
		    int timeoutConnection = REQUEST_TIMEOUT_ms; 
		    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		    // Set timeout for socket 
		    int timeoutSocket = REQUEST_TIMEOUT_ms;
		    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			//------------- SETUP TIME OUT SETTINGS  end

			// create http object and request
			httpClient = new DefaultHttpClient(httpParameters);

			httpGet = null;
			if (params != null) {
				String paramString = URLEncodedUtils.format(params, "utf-8");
				// Same "&" rule as the string GET: url must already contain a query string.
				httpGet = new HttpGet(url + "&" + paramString);
				Log.d("FULL URL ==> ", url + "&" + paramString);

			} else {
				httpGet = new HttpGet(url);
				Log.d("FULL URL ==> ", httpGet.getURI().toString());
			}

			httpResponse = httpClient.execute(httpGet);
			is = httpResponse.getEntity().getContent();

		} catch (ConnectTimeoutException ce) {
			Log.d(TAG, ce.toString());
			ce.printStackTrace();
			throw new WebServiceException("Connection timeout, please try again later ! " + ce.toString());
		} catch (SocketTimeoutException ste) {
			Log.d(TAG, ste.toString());
			ste.printStackTrace();
			throw new WebServiceException("Network timeout, please try again later !" + ste.toString());
		} catch (UnsupportedEncodingException uee) {
			Log.d(TAG, uee.toString());
			uee.printStackTrace();
			throw new WebServiceException("Server encoding error !" + uee.toString());
		} catch (ClientProtocolException cpe) {
			Log.d(TAG, cpe.toString());
			cpe.printStackTrace();
			throw new WebServiceException("Client protocol error !" + cpe.toString());
		} catch (IOException ioe) {
			Log.d(TAG, ioe.toString());
			ioe.printStackTrace();
			throw new WebServiceException("Connection closed, please try again !" + ioe.toString());
		} catch (Exception e) {
			Log.d(TAG, e.toString());
			e.printStackTrace();
			throw new WebServiceException("Error occurred [" + e.toString() + "]");
		}
		
		if(httpResponse != null)
			Log.d(TAG, ""+httpResponse.getStatusLine());
		
		if(is != null){
			
			try {
				reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				json = sb.toString();
				// The full body is logged at error level on every call, successful or not.
				Log.e("JSON", json);

			} catch (Exception e) {
				Log.d(TAG, e.toString());
				Log.e("Buffer Error", "Error converting result " + e.toString());
				throw e;
			}
			finally{
				try {
					reader.close();
				}  catch (Exception e) {
					Log.d("JSON", e.toString());
				}
				try {
					is.close();
				}  catch (Exception e) {
					Log.d("JSON", e.toString());
				}
				httpResponse = null;
				httpPost = null;
				httpClient = null;

			}	

			// try parse the string to a JSON object
			try {
				// A body that is not a JSON object, such as an empty body or a top-level array,
				// raises JSONException, which is rethrown unchanged.
				jObj = new JSONObject(json);

			} catch (JSONException e) {
				Log.d("JSON Parser", "Error parsing data " + e.toString());
				throw e;
			} catch (Exception e) {
				Log.d("JSON Parser", "Error parsing data " + e.toString());
				// Non-JSON failures are wrapped with the request URI and the body text, or a note
				// that the body was empty, plus the status line if a response is still referenced.
				String msg = "Error occurred [" + e.toString() + "]";
				if (json != null && json.length() != 0) {
					msg += " json content from : "
							+ httpGet.getURI().toString() + " == [ "
							+ json + " ] ";
				} else {
					msg += " json content is EMPTY from : "
							+ httpGet.getURI().toString();
				}

				if (httpResponse != null)
					msg += " -- [ "
							+ "httpResponse Status == "
							+ httpResponse.getStatusLine() + " ] ";

				throw new WebServiceException(msg);
			}
		}

		return jObj;

	}

	/**
	 * Posts params as a UTF-8 form body and returns the parsed JSONObject. Its transport error
	 * messages omit the underlying exception text that the GET variants append, except in the
	 * generic catch. A JSONException from parsing is rethrown as-is, and a null stream returns the
	 * previous jObj, as in the GET variant.
	 */
	public JSONObject getJSONFromUrlUsingPOST(String url,
			List<NameValuePair> params) throws ConnectTimeoutException, SocketTimeoutException, 
						UnsupportedEncodingException, ClientProtocolException, IOException, JSONException, Exception {
		
		try {
			
			//------------- SETUP TIME OUT SETTINGS
			HttpParams httpParameters = new BasicHttpParams();
		    // Set timeout for connection establishment
		    int timeoutConnection = REQUEST_TIMEOUT_ms; 
		    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		    // Set timeout for socket 
		    int timeoutSocket = REQUEST_TIMEOUT_ms;
		    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			//------------- SETUP TIME OUT SETTINGS  end

			// make POST request to the given URL
			// create http object and request
			httpClient = new DefaultHttpClient(httpParameters);
			HttpPost post = new HttpPost(url);

			// adding post params
			if (params != null) {
				// UrlEncodedFormEntity is a repeatable string entity, so reading it with
				// EntityUtils.toString for the log does not consume what execute sends; the logged
				// "URI&body" form is display only, since the params travel in the body.
				post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				
				Log.d("FULL URL ==> ", post.getURI()+"&"
						+ EntityUtils.toString(post.getEntity()));
			} else {
				Log.d("FULL URL ==> ", post.getURI().toString());
			}

			httpResponse = httpClient.execute(post);
			is = httpResponse.getEntity().getContent();

		} catch (ConnectTimeoutException ce) {
			Log.d(TAG, ce.toString());
			ce.printStackTrace();
			throw new WebServiceException("Connection timeout, please try again later !");
		} catch (SocketTimeoutException ste) {
			Log.d(TAG, ste.toString());
			ste.printStackTrace();
			throw new WebServiceException("Network timeout, please try again later !");
		} catch (UnsupportedEncodingException uee) {
			Log.d(TAG, uee.toString());
			uee.printStackTrace();
			throw new WebServiceException("Server encoding error !");
		} catch (ClientProtocolException cpe) {
			Log.d(TAG, cpe.toString());
			cpe.printStackTrace();
			throw new WebServiceException("Client protocol error !");
		} catch (IOException ioe) {
			Log.d(TAG, ioe.toString());
			ioe.printStackTrace();
			throw new WebServiceException("Connection closed, please try again !");
		} catch (Exception e) {
			Log.d(TAG, e.toString());
			e.printStackTrace();
			throw new WebServiceException("Error occurred [" + e.toString() + "]");
		}
		
		if(is != null){

			try {
				reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				json = sb.toString();
				
			} catch (Exception e) {
				Log.d(TAG, e.toString());
				Log.e("Buffer Error", "Error converting result " + e.toString());
				throw e;
			}
			finally{
				try {
					reader.close();
				}  catch (Exception e) {
					Log.d("JSON", e.toString());
				}
				try {
					is.close();
				}  catch (Exception e) {
					Log.d("JSON", e.toString());
				}
				httpResponse = null;
				httpPost = null;
				httpClient = null;

			}
	
			// try parse the string to a JSON object
			try {
				// Parsing needs json to start with "{"; an empty body throws JSONException here.
				jObj = new JSONObject(json);
				
			} catch (JSONException e) {
				Log.d("JSON Parser", "Error parsing data " + e.toString());
				throw e;
			}
		}
		
		return jObj;

	}
	
	/**
	 * Posts params as a UTF-8 form body and returns the raw body text with each line ending in \n,
	 * or null if the entity gives no stream. Error messages match getJSONFromUrlUsingPOST.
	 */
	public String getStringFromUrlUsingPOST(String url,
			List<NameValuePair> params) throws ConnectTimeoutException, SocketTimeoutException, 
						UnsupportedEncodingException, ClientProtocolException, IOException, JSONException, Exception {
		
		try {
			
			//------------- SETUP TIME OUT SETTINGS
			HttpParams httpParameters = new BasicHttpParams();
		    // Set timeout for connection establishment
		    int timeoutConnection = REQUEST_TIMEOUT_ms; 
		    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		    // Set timeout for socket 
		    int timeoutSocket = REQUEST_TIMEOUT_ms;
		    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			//------------- SETUP TIME OUT SETTINGS  end

			// make POST request to the given URL
			// create http object and request
			httpClient = new DefaultHttpClient(httpParameters);
			HttpPost post = new HttpPost(url);

			// adding post params
			if (params != null) {
				// Unlike the GET variants, a null params list just sends an empty POST rather than
				// changing the URL.
				post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				
				Log.d("FULL URL ==> ", post.getURI()+"&"
						+ EntityUtils.toString(post.getEntity()));
			} else {
				Log.d("FULL URL ==> ", post.getURI().toString());
			}

			httpResponse = httpClient.execute(post);
			is = httpResponse.getEntity().getContent();

		} catch (ConnectTimeoutException ce) {
			Log.d(TAG, ce.toString());
			ce.printStackTrace();
			throw new WebServiceException("Connection timeout, please try again later !");
		} catch (SocketTimeoutException ste) {
			Log.d(TAG, ste.toString());
			ste.printStackTrace();
			throw new WebServiceException("Network timeout, please try again later !");
		} catch (UnsupportedEncodingException uee) {
			Log.d(TAG, uee.toString());
			uee.printStackTrace();
			throw new WebServiceException("Server encoding error !");
		} catch (ClientProtocolException cpe) {
			Log.d(TAG, cpe.toString());
			cpe.printStackTrace();
			throw new WebServiceException("Client protocol error !");
		} catch (IOException ioe) {
			Log.d(TAG, ioe.toString());
			ioe.printStackTrace();
			throw new WebServiceException("Connection closed, please try again !");
		} catch (Exception e) {
			Log.d(TAG, e.toString());
			e.printStackTrace();
			throw new WebServiceException("Error occurred [" + e.toString() + "]");
		}
		
		if(is != null){

			try {
				reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				// The finally block below still runs after this return and closes both streams.
				return sb.toString();
				
			} catch (Exception e) {
				Log.d(TAG, e.toString());
				Log.e("Buffer Error", "Error converting result " + e.toString());
				throw e;
			}
			finally{
				try {
					reader.close();
				}  catch (Exception e) {
					Log.d("JSON", e.toString());
				}
				try {
					is.close();
				}  catch (Exception e) {
					Log.d("JSON", e.toString());
				}
				httpResponse = null;
				httpPost = null;
				httpClient = null;

			}
	
			
		}
		
		return null;

	}
	
	/**
	 * Posts a caller-built multipart entity unchanged, with no form encoding and no request
	 * logging. Returns the raw body text with \n after each line, or null when no stream is
	 * obtained.
	 */
	public String getStringFromUrlUsingPOST2(String url,
			 MultipartEntity entity) throws ConnectTimeoutException, SocketTimeoutException, 
						UnsupportedEncodingException, ClientProtocolException, IOException, JSONException, Exception {
		
		try {
			
			//------------- SETUP TIME OUT SETTINGS
			HttpParams httpParameters = new BasicHttpParams();
		    // Set timeout for connection establishment
		    int timeoutConnection = REQUEST_TIMEOUT_ms; 
		    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		    // Set timeout for socket 
		    int timeoutSocket = REQUEST_TIMEOUT_ms;
		    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			//------------- SETUP TIME OUT SETTINGS  end

			// make POST request to the given URL
			// create http object and request
			httpClient = new DefaultHttpClient(httpParameters);
			HttpPost post = new HttpPost(url);
			
			post.setEntity(entity);

			httpResponse = httpClient.execute(post);
			is = httpResponse.getEntity().getContent();

		} catch (ConnectTimeoutException ce) {
			Log.d(TAG, ce.toString());
			ce.printStackTrace();
			throw new WebServiceException("Connection timeout, please try again later !");
		} catch (SocketTimeoutException ste) {
			Log.d(TAG, ste.toString());
			ste.printStackTrace();
			throw new WebServiceException("Network timeout, please try again later !");
		} catch (UnsupportedEncodingException uee) {
			Log.d(TAG, uee.toString());
			uee.printStackTrace();
			throw new WebServiceException("Server encoding error !");
		} catch (ClientProtocolException cpe) {
			Log.d(TAG, cpe.toString());
			cpe.printStackTrace();
			throw new WebServiceException("Client protocol error !");
		} catch (IOException ioe) {
			Log.d(TAG, ioe.toString());
			ioe.printStackTrace();
			throw new WebServiceException("Connection closed, please try again !");
		} catch (Exception e) {
			Log.d(TAG, e.toString());
			e.printStackTrace();
			throw new WebServiceException("Error occurred [" + e.toString() + "]");
		}
		
		if(is != null){

			try {
				reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				return sb.toString();
				
			} catch (Exception e) {
				Log.d(TAG, e.toString());
				Log.e("Buffer Error", "Error converting result " + e.toString());
				throw e;
			}
			finally{
				try {
					reader.close();
				}  catch (Exception e) {
					Log.d("JSON", e.toString());
				}
				try {
					is.close();
				}  catch (Exception e) {
					Log.d("JSON", e.toString());
				}
				httpResponse = null;
				httpPost = null;
				httpClient = null;

			}
	
			
		}
		
		// Only reached when the response entity supplied a null stream.
		return null;

	}
	
}
