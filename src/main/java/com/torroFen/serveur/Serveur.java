package com.torroFen.serveur;

import com.torroFen.message.FileMessage;
import com.torroFen.services.ServiciesIndex;
import com.torroFen.tests.TestService;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;

/**
 * Démarre le serveur HTTP et REST : java com.torroFen.serveur.Serveur PORT ROOT [-v]
 */
public class Serveur {

	/**
	 * Lance le serveur sur le port donné
	 * @param args PORT, ROOT le dossier des fichiers servis, et -v pour afficher les demandes
	 * @throws IOException si le port ne peut pas être ouvert
	 */
	public static void main(String[] args) throws IOException {
		servir(new ServerSocket(Integer.parseInt(args[0])), new File(args[1]), args.length > 2 && args[2].equals("-v"));
	}

	/**
	 * Sert chaque client accepté sur le socket dans son propre thread, sans fin
	 * @param serverSocket le socket d'écoute du serveur
	 * @param root la racine des fichiers servis
	 * @param verbose si true, les demandes sont affichées sur la sortie standard
	 * @throws IOException si l'acceptation d'un client échoue
	 */
	static void servir(ServerSocket serverSocket, File root, boolean verbose) throws IOException {
		FileMessage.setRoot(root);
		ClientThread.verbose = verbose;

		ServiciesIndex index = new ServiciesIndex();
		index.put("/test", new TestService());

		while(true){
			new ClientThread(index, serverSocket.accept()).start();
		}
	}
}
