package com.torroFen.message;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.activation.MimetypesFileTypeMap;

/**
 * Crée un message en réponse à une demande de fichier
 */
public class FileMessage extends Message {
	
	/** Chemin relatif du fichier demandé (/index.html par exemple) */
	private String path;
	/** Fichier demandé (si il est trouvé) */
	private File file;
	
	/** Root du serveur HTTP pour ne pas servir des fichiers n'importe où */
	private static File root;

	
	/**
	 * Construit un FileMessage
	 * @param path Le chemin relatif du fichier demandé.
	 */
	public FileMessage(String path){
		
		// The type is taken from the raw request path, before the root is prefixed; only the
		// extension matters.
		super(searchType(path));
		this.path = path;
		// Stays 404 unless fillMessage succeeds.
		this.code = 404;
		
		if(path.equals("/")){ // Cas spécial, sert l'index
			// The root must be set through setRoot first, or this throws a NullPointerException.
			this.path = root.getPath() + "/index.html";
		}else{
			// The path is appended as is, so root "www" and "/a.html" give "www/a.html".
			this.path = root.getPath() + path;
		}
		
	}
	
	/**
	 * Methode statique qui fini par associer un type mime à un fichier, principalement par son extension
	 * @param path	Le chemin relatif du fichier demandé.
	 * @return	la première partie du type mime du fichier demandé
	 */
	private static String searchType(String path){
		File file = new File(path);
		MimetypesFileTypeMap mftm = new MimetypesFileTypeMap();
		String type = mftm.getContentType(file);
		// Keeps only the primary type: "text/html" becomes "text".
		type = type.split("/")[0];
		return type;
	}
	
	@Override
	public boolean fillMessage(){
		
		// The code stays 404 and the caller can try another message.
		if(!this.isCorrectPath()){
			return false;
		}
		
		// Lecture du fichier, fermé même en cas d'erreur. ISO-8859-1 fait de chaque octet un caractère.
		try (FileReader fr = new FileReader(file, StandardCharsets.ISO_8859_1);
				BufferedReader br = new BufferedReader(fr)) {
			
			// Ecriture du fichier dans la reponse, octet pour octet, fins de ligne comprises
			int c;
			while((c = br.read()) != -1 ){
				msg.append((char) c);
			}
			
		} catch (IOException e) {
			e.printStackTrace();
			// Nothing of a failed read is sent; the code stays 404.
			msg.setLength(0);
			return false;
		}
		
		// One char per byte, as ClientThread writes it.
		size = msg.length();
		code = 200;
		
		return true;
	}
	
	/**
	 * Vérifie si le chemin pointe bien à un fichier dans la racine,
	 * l'attribut file est instancié à cette occasion
	 * @return true si la demande est correcte, false si le fichier n'existe pas ou directory
	 */
	private boolean isCorrectPath(){
		
		file = new File(path);
		String abs;
		String rootAbs;
		try {
			// Chemins canoniques pour résoudre les ".." avant la comparaison
			abs = file.getCanonicalPath();
			rootAbs = root.getCanonicalPath();
		} catch (IOException e) {
			return false;
		}
		// The separator keeps a sibling such as "/srv/www2" from matching root "/srv/www".
		if(!abs.equals(rootAbs) && !abs.startsWith(rootAbs + File.separator)){
			return false;
		}

		// Directories are refused, the root itself included.
		return file.exists() && !file.isDirectory();
	}
	
	@Override
	public String summary(){
		return super.summary() + " " + path;
	}
	
	/**
	 * Modifie la racine du serveur
	 * @param directory le nouveau dossier
	 */
	public static void setRoot(File directory){ 
		root = directory;
	}
}
