/*
 * Answers a request with a fixed French success line, then echoes each argument back.
 */
package com.torroFen.tests;

import com.torroFen.services.Service;

import java.util.Map;

public class TestService implements Service {
	@Override
	public StringBuffer getAnswer(Map<String, String> args) {
		StringBuffer sb = new StringBuffer("Ceci est un test de service réussit !\n");
		// Lines follow the map's key order, so an empty map yields only the first line.
		for (String key : args.keySet()) {
			sb.append("\t"+key + " : " + args.get(key)+"\n");
		}
		return sb;
	}
}
