/*
 * Starts the server once, in a background thread on a loopback port chosen by the system, over a
 * temporary root holding text, binary, folder and out-of-root files, then sends raw HTTP request
 * lines over fresh sockets and checks status, body and logging. demarrer must run before any test
 * because it sets the static port that demande connects to. Each demande reads until the server
 * closes the connection, so every response must end with a close.
 */
package com.torroFen.serveur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Démarre le serveur sur 127.0.0.1 avec une racine temporaire et lui envoie des demandes HTTP brutes
 */
public class ServeurTest {

	@ClassRule
	public static TemporaryFolder dossier = new TemporaryFolder();

	/**
	 * Written once in demarrer and read by every demande.
	 */
	private static int port;
	/** Un fichier binaire, avec CRLF, sans fin de ligne finale et des octets hors UTF-8 */
	private static final byte[] OCTETS = { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', (byte) 0xff, 0, (byte) 0xfe };

	@BeforeClass
	public static void demarrer() throws IOException {
		File root = dossier.newFolder("www");
		Files.writeString(new File(root, "index.html").toPath(), "<html>index</html>\n");
		Files.writeString(new File(root, "a.html").toPath(), "<html>Bonjour été</html>\n");
		Files.writeString(new File(root, "test").toPath(), "fichier test\n");
		Files.write(new File(root, "b.png").toPath(), OCTETS);
		new File(root, "dossier").mkdir();
		// This file sits in the temporary folder, one level above www, so reaching it through GET
		// /../x would mean a path escaped the root.
		Files.writeString(dossier.newFile("x").toPath(), "hors racine\n");

		// Port 0 lets the system pick a free port, bound to loopback only with a backlog of 50;
		// getLocalPort then reads the chosen port.
		ServerSocket serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		port = serverSocket.getLocalPort();
		Thread serveur = new Thread(() -> {
			try {
				// Verbose is on because afficheLesDemandesAvecV checks the printed log.
				Serveur.servir(serverSocket, root, true);
			} catch (IOException e) {
				e.printStackTrace();
			}
		});
		// A daemon thread lets the JVM exit after the tests even though servir loops without end.
		serveur.setDaemon(true);
		serveur.start();
	}

	/**
	 * Envoie une ligne de demande et lit la réponse jusqu'à la fermeture de la connexion.
	 * Vérifie au passage que Content-Length compte les octets du corps reçu.
	 * @return { code, corps en UTF-8, corps brut à un caractère par octet }
	 */
	private static String[] demande(String ligne) throws IOException {
		byte[] reponse;
		try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
			OutputStream out = socket.getOutputStream();
			out.write((ligne + "\r\nHost: 127.0.0.1\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
			reponse = socket.getInputStream().readAllBytes();
		}
		// ISO-8859-1 maps each byte to one char, so corps.length() counts bytes and binary bytes
		// survive unchanged.
		String texte = new String(reponse, StandardCharsets.ISO_8859_1);
		// The split expects header lines ending in a bare line feed; if no blank line is found,
		// fin is -1 and substring throws.
		int fin = texte.indexOf("\n\n");
		String entetes = texte.substring(0, fin);
		String corps = texte.substring(fin + 2);
		// If Content-Length is absent, replaceAll returns the whole header text and parseInt fails
		// the test.
		String longueur = entetes.replaceAll("(?s).*Content-Length: (\\d+).*", "$1");
		assertEquals(entetes, corps.length(), Integer.parseInt(longueur));
		// In a status line such as HTTP/1.1 200 OK, the nine characters HTTP/1.1 and a space
		// precede the three-digit code.
		return new String[] { entetes.substring(9, 12), new String(corps.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8), corps };
	}

	private static void verifie(String code, String corps, String ligne) throws IOException {
		String[] reponse = demande(ligne);
		assertEquals(ligne, code, reponse[0]);
		assertEquals(ligne, corps, reponse[1]);
	}

	@Test
	public void sertUnFichierEtIndexPourLaRacine() throws IOException {
		verifie("200", "<html>Bonjour été</html>\n", "GET /a.html HTTP/1.1");
		verifie("200", "<html>index</html>\n", "GET / HTTP/1.1");
		// The raw body is compared because bytes such as 0xff are not valid UTF-8.
		assertEquals(new String(OCTETS, StandardCharsets.ISO_8859_1), demande("GET /b.png HTTP/1.1")[2]);
	}

	@Test
	public void repondAuServiceTest() throws IOException {
		String[] reponse = demande("GET /test?a=1&b=2 HTTP/1.1");
		assertEquals("200", reponse[0]);
		assertTrue(reponse[1], reponse[1].startsWith("Ceci est un test de service réussit !\n"));
		assertTrue(reponse[1], reponse[1].contains("\ta : 1\n"));
		assertTrue(reponse[1], reponse[1].contains("\tb : 2\n"));
	}

	@Test
	public void afficheLesDemandesAvecV() throws IOException {
		PrintStream sortie = System.out;
		ByteArrayOutputStream journal = new ByteArrayOutputStream();
		// The server thread prints to the replaced System.out; restoring it in finally keeps later
		// output on the console.
		System.setOut(new PrintStream(journal, true));
		try {
			demande("GET /a.html HTTP/1.1");
		} finally {
			System.setOut(sortie);
		}
		// The expected log is the request line, then the resolved path, then the status code.
		assertTrue(journal.toString(), journal.toString().contains("GET /a.html HTTP/1.1\n-> /a.html\n<- 200 "));
	}

	@Test
	public void refuseCeQuiNEstPasUnFichierDeLaRacine() throws IOException {
		verifie("404", "", "GET /absent.html HTTP/1.1");
		verifie("404", "", "GET /dossier HTTP/1.1");
		verifie("404", "", "GET /../x HTTP/1.1");
	}

	@Test
	public void leServicePasseAvantLeFichierEtPostCommeGet() throws IOException {
		// POST reaches the service just as GET does, with the query still parsed.
		String[] service = demande("POST /test?a=1 HTTP/1.1");
		assertEquals("200", service[0]);
		assertTrue(service[1], service[1].startsWith("Ceci est un test"));
		// Un chemin sans service retombe sur le fichier
		verifie("200", "fichier test\n", "GET /test/ HTTP/1.1");
	}
}
