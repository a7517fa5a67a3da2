/*
 * Holds a year, a dossier and a list of Chanson; setters store and getters return the very objects
 * given, with no checks or copies.
 */
package entities;

import java.util.List;

public class ChansonsAlbum {
	private String year;
	private String dossier;
	private List<Chanson> chansons;

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getDossier() {
		return dossier;
	}

	public void setDossier(String dossier) {
		this.dossier = dossier;
	}

	public List<Chanson> getChansons() {
		return chansons;
	}

	public void setChansons(List<Chanson> chansons) {
		this.chansons = chansons;
	}
}
