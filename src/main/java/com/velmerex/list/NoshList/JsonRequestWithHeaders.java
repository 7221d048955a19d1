/*
 * A Volley JSON object request that replaces the request headers with a single JSON Content-Type
 * header. All other behaviour is left to JsonObjectRequest.
 */
package com.velmerex.list.NoshList;

import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.android.volley.toolbox.JsonObjectRequest;

class JsonRequestWithHeaders extends JsonObjectRequest
{
	final PartyDetailsFinal detail;
	
	JsonRequestWithHeaders(PartyDetailsFinal detail, int method, String url, JSONObject jsonRequest, Response.Listener listener, Response.ErrorListener errorListener)
	{
		super(method, url, jsonRequest, listener, errorListener);
		this.detail = detail;
	}
	
	@Override
	public Map getHeaders()
	{
		// A new map is built on every call, so the request carries only this one header and none
		// from the base class.
		HashMap headers = new HashMap();
		headers.put("Content-Type", "application/json; charset=utf-8");
		
        return headers;	  
	}
}
