package entities;

import java.util.List;

public class ChansonsAlbum {
	private String year;
	private List<Chanson> chansons;

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public List<Chanson> getChansons() {
		return chansons;
	}

	public void setChansons(List<Chanson> chansons) {
		this.chansons = chansons;
	}
}
