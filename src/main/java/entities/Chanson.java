/*
 * One song: a title that list rows show and a URL; toString gives "titre : url", printing null for
 * an unset field.
 */
package entities;

public class Chanson {
	private String titre;
	private String url;

	public String getTitre() {
		return titre;
	}

	public void setTitre(String titre) {
		this.titre = titre;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String toString() {
		return titre + " : " + url;
	}
}
