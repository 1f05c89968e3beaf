package com.torroFen.services;

import java.util.Map;

/**
 * Un service REST, qui répond à une demande à partir de ses arguments
 */
public interface Service {

	/**
	 * Construit la réponse du service
	 * @param args les arguments REST de la demande (a=1&amp;b=2 donne {a=1, b=2})
	 * @return le corps de la réponse
	 */
	StringBuffer getAnswer(Map<String, String> args);
}
