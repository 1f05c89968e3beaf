package com.torroFen.services;

import java.util.HashMap;

/**
 * Index des services disponibles, du chemin de la demande (/test par exemple) vers son service
 */
public class ServiciesIndex extends HashMap<String, Service> {
}
