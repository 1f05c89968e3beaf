package com.torroFen.message;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Abstraction d'une réponse à une demande
 */
public abstract class Message {
	
	/** Grandeur du message */
	protected int size;
	/** Code d'erreur de la demande, ex: 200 -> OK, 404 -> page non trouvée */
	protected int code;
	/** Message de la réponse, un caractère par octet envoyé (ISO-8859-1) */
	protected StringBuffer msg;
	/** Type mime du message */
	protected String type;

	
	/**
	 * Crée un Message
	 * @param type le type associé au message (image, text, etc.)
	 */
	public Message(String type){
		// Starts empty; subclasses append the body in fillMessage.
		msg = new StringBuffer();
		this.type = type;
	}
	
	/**
	 * Remplie le message si besoin (renvoie un fichier par exemple)
	 * @return true si le fichier existe, sinon false
	 */
	public abstract boolean fillMessage();
	
	
	/**
	 * Renvoi la grandeur du message
	 * @return la taille du message
	 */
	public int getSize(){
		return size;
	}
	
	/**
	 * Renvoi un message HTTP complet, prêt à être envoyé vers un client.
	 * @return le message complet au format HTTP
	 */
	public String toString(){
		StringBuffer sb = new StringBuffer();
		// Only the number follows getCode(); the reason phrase is the same for every code.
		sb.append("HTTP/1.0 " + this.getCode() + " OK\n");
		Date aujourdhui = new Date();
		// Formatted for each call from the current time, in the full English date and time
		// pattern.
		DateFormat fullDateFormatEN = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL, new Locale("EN", "en"));
		sb.append("Date: " + fullDateFormatEN.format(aujourdhui) + "\n");
		sb.append("Server: Demo Simple HTTP and REST Serveur\n");
		sb.append("Content-Type: " + getType() + "\n");
		// Stays 0 unless fillMessage has set size.
		sb.append("Content-Length: " + this.getSize() + "\n");
		sb.append("Expires: Sat, 01 Jan 2020 00:59:59 GMT\n");
		sb.append("Last-modified: Fri, 09 Aug 1996 14:21:40 GMT\n");
		// The blank line ends the headers, and the body follows.
		sb.append("\n");
		sb.append(msg);
		
		return sb.toString();
	}
	
	/**
	 * Renvoi le type du message
	 * @return le type mime brut.
	 */
	public String getType(){
		return type;
	}
	
	/**
	 * Renvoi le code d'erreur du message
	 * @return le code d'erreur en entier
	 */
	public int getCode(){
		return code;
	}
	
	/**
	 * Retourne l'état de la demande, code d'erreur etc.
	 * @return Les informations d'état sous une forme facilement exploitable dans les logs de sortie 
	 */
	public String summary(){
		// Subclasses append the request to this prefix.
		return "<- " + this.getCode();
	}
}
