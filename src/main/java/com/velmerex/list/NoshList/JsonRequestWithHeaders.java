package com.velmerex.list.NoshList;

import com.android.volley.g_2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import network.HeaderJsonRequest;

class JsonRequestWithHeaders extends HeaderJsonRequest
{
	final PartyDetailsFinal detail;
	
	JsonRequestWithHeaders(PartyDetailsFinal detail, int method, String url, JSONObject jsonRequest, g_2.b_2 listener, g_2.a_2 errorListener)
	{
		super(method, url, jsonRequest, listener, errorListener);
		this.detail = detail;
	}
	
	@Override
	public Map s()
	{
		HashMap headers = new HashMap();
		headers.put("Content-Type", "application/json; charset=utf-8");
		
        return headers;	  
	}
}
