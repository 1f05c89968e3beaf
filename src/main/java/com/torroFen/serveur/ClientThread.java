package com.torroFen.serveur;

import com.torroFen.message.FileMessage;
import com.torroFen.message.Message;
import com.torroFen.message.ServiceMessage;
import com.torroFen.services.ServiciesIndex;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Un thread créé pour traiter un client spécifique dans le serveur
 */
public class ClientThread extends Thread{
	
	/** Si true, alors le thread affiche les demandes sur la sortie standard */
	public static boolean verbose = false;
	
	/** La connexion établie avec le client */
	private Socket socket;
	/** Index des services disponibles pour pouvoir les utiliser si besoin */
	private ServiciesIndex index;
	
	/**
	 * Instancie un thread afin de traiter un client après sa connexion 
	 * @param index L'index des services REST
	 * @param socket Le socket du client sur lequel on se connecte
	 */
	public ClientThread(ServiciesIndex index, Socket socket) {
		this.index = index;
		this.socket = socket;
	}
	
	public void run(){
		String line;
		String getCommand = "";
		BufferedReader in = null;
		try {
			
			in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			
			do{ // Récupère les commandes HTTP et la ligne GET pour demander le message
				// Reads headers up to the blank line or the end of the stream. The last GET or
				// POST line read wins.
				line = in.readLine();
				if(line == null){ 
					break; // La connexion s'est terminée
				}
				if(line.startsWith("GET") || line.startsWith("POST")){
					if(verbose) System.out.println(line);
					getCommand = line;
				}
			}while(!line.isEmpty());
			
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		// "GET /a.html HTTP/1.1" becomes "/a.html". With no GET or POST line, the request is "".
		String request = getCommand.replaceAll("GET ", "").replaceAll("POST ", "").replaceAll(" HTTP/.*", "").replaceAll(" ", "");

		if(verbose) System.out.println("-> "+request);
		
		Message msg = getReturnMessage(request);
		
		if(verbose) System.out.println(msg.summary());
		
		try {
			
			// ISO-8859-1 sends each char of the message as the byte it stands for.
			BufferedWriter out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.ISO_8859_1));
			out.write(msg.toString());
			// Closing the writer also closes the socket's stream, so the response ends when the
			// connection closes.
			out.close();
			
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closed even when writing fails, a client gone early for example.
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Construit une réponse complète et adaptée à la demande du client
	 * @param request la demande d'un client
	 * @return la réponse à la demande
	 */
	public Message getReturnMessage(String request){
		
		// Both are built every time. The service comes first and the file is the fallback.
		Message[] msgTypes = { new ServiceMessage(request,index) , new FileMessage(request) };
		
		int idx = 1; Message msg = msgTypes[0];
		// Stops at the first message that fills. If none does, the file message is returned, with
		// code 404 and an empty body.
		while(!msg.fillMessage() && idx < msgTypes.length){
			msg = msgTypes[idx];
			idx++;
		}
		return msg;
	}
}
