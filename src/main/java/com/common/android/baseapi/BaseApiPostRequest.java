/*
 * Turns a request object into a form-encoded body. getPostAsQueryString collects the annotated,
 * non-null fields into an ordered map, and toQueryString encodes and joins that map; Utils also
 * calls toQueryString directly with its own parameters.
 */
package com.common.android.baseapi;

import com.common.android.annotation.FieldName;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of the requests that are posted as a query string. Only fields marked with FieldName are
 * sent, under the parameter name the annotation gives.
 */
public class BaseApiPostRequest {

	/**
	 * Joins the FieldName fields of request that hold a value as URL-encoded parameter=value pairs,
	 * in declaration order.
	 */
	public String getPostAsQueryString(Object request) {
		// A LinkedHashMap keeps pairs in the order they are put; if two fields give the same
		// parameter, the later value replaces the earlier one but keeps its first position.
		Map params = new LinkedHashMap();
		// getDeclaredFields covers only the request's own class, so annotated fields of a
		// superclass are not sent.
		for (Field field : request.getClass().getDeclaredFields()) {
			FieldName fieldName = field.getAnnotation(FieldName.class);
			if (fieldName == null) {
				continue;
			}
			try {
				field.setAccessible(true);
				Object value = field.get(request);
				if (value != null) {
					params.put(fieldName.parameter(), value.toString());
				}
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return toQueryString(params);
	}

	/**
	 * URL-encodes each key and value with UTF-8 and joins the pairs with &amp;.
	 */
	public static String toQueryString(Map params) {
		StringBuilder query = new StringBuilder();
		try {
			Iterator it = params.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry pair = (Map.Entry) it.next();
				if (query.length() > 0) {
					query.append('&');
				}
				query.append(URLEncoder.encode(pair.getKey().toString(), "UTF-8"));
				query.append('=');
				// Example: key "a b" with value "1&2" gives a+b=1%262. A null key or value throws
				// NullPointerException here, which the catch does not take.
				query.append(URLEncoder.encode(pair.getValue().toString(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return query.toString();
	}
}
