package com.torroFen.message;

import com.torroFen.services.Service;
import com.torroFen.services.ServiciesIndex;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Traite les demandes REST et renvoi le message correspondant au service
 */
public class ServiceMessage extends Message {
	
	/** Service correspondant à la demande */
	private Service service;
	/** Argument REST de la demande, traités par le service */
	private Map<String,String> args;
	/** Demande brute */
	private String request;

	/**
	 * Crée un ServiceMessage en fonction de la demande
	 * @param request la demande
	 * @param index l'index des services disponibles
	 */
 	public ServiceMessage(String request, ServiciesIndex index){
 		
		super("text");
		this.request = request;
		
		// "/sum?a=1&b=2" gives service key "/sum" and args {a=1, b=2}.
		String [] splitRequest = request.split("\\?");
		// Null when the lookup fails, so fillMessage returns false.
		this.service = index.containsKey(splitRequest[0]) ? index.get(splitRequest[0]) : null;
		
		// Ajoute les arguments REST à une Map<String,String> pour l'interprétation du service
		this.args = new HashMap<String,String>();
		if(splitRequest.length > 1){ 
			String [] splitArgs = splitRequest[1].split("&");
			for(String arg: splitArgs){
				String [] splitArg = arg.split("=");
				// A key with no "=" maps to ""; a repeated key keeps its last value; "a=1=2" keeps
				// only "1".
				args.put(splitArg[0], splitArg.length > 1 ? splitArg[1] : "");
			}
		}
	}
	
	@Override
	public boolean fillMessage(){
		if(service == null){
			return false;
		}
		
		// The answer is encoded in the default charset, then carried one char per byte like a file.
		this.msg.append(new String(service.getAnswer(args).toString().getBytes(), StandardCharsets.ISO_8859_1));
		size = msg.length();
		code = 200;
		return true;
	}
	
	@Override
	public String summary(){
		return super.summary() + " " + this.request;
	}
}
