/*
 * Holds one player's details, found by team and shirt number through a join of the players and
 * teams_players tables, and renders them as plain text or HTML. The constructor stores only that
 * key; each display method calls ensureLoaded, which runs reload on first use.
 */
package fipm.data;

import de.tum.in.fipm.base.data.ContextData;
import de.tum.in.fipm.base.data.QueryResult;
import de.tum.in.fipm.base.database.SQLQuery;
import de.tum.in.fipm.base.util.Settings;

import fipm.data.db.DBConstants;

/** Represents a player for visualization.
 */
public class PlayerData implements DBConstants {
	private String firstName;
	private String lastName;
	private String team;
	private int number;
	
	private String position;
	private String born;
	private int height;
	private int weight;
	private String imageUrl;
	
	
	public PlayerData(String team, int number) {
		this.team = team;
		this.number = number;
	}

	/**
	 * Returns false and leaves the fields unchanged when no row matches; if several rows match,
	 * only the first is used.
	 */
	public boolean reload() {
		//query database for data:
		SQLQuery q = new SQLQuery(null, 
			"SELECT firstname, lastname, position, born, height, weight, imageUrl"
			+" FROM players"
				+" join teams_players ON id=playerid"
			+" WHERE teams_players.team='"+ String.valueOf(team).replace("'", "''") +"' "
				+"AND teams_players.number='"+ number +"'",
			null);
		QueryResult qr = q.execute((ContextData)null);

		//copy queryresult to variables:
		if(qr.getRowCount() > 0) {
			firstName = qr.getElement(0, 0).toString();
			lastName = qr.getElement(0, 1).toString();
			position = qr.getElement(0, 2).toString();
			born = qr.getElement(0, 3).toString();
			// parseInt throws NumberFormatException when height or weight is not an integer
			// string.
			height = Integer.parseInt(qr.getElement(0, 4).toString());
			weight = Integer.parseInt(qr.getElement(0, 5).toString());
			// The image URL is the player_images setting, a slash, then the stored file name.
			imageUrl = Settings.getStd().get("player_images")+"/"+qr.getElement(0, 6);
			return true;
		
		} else
			return false;
	}
	
	/**
	 * A null firstName marks the data as not loaded; after a failed reload it stays null, so the
	 * next call queries again.
	 */
	public boolean ensureLoaded() {
		if(firstName == null && !reload())
			return false;
		else
			return true;
	}

	public String toString() {
		// If loading fails, this prints "null null".
		ensureLoaded();
		return firstName+" "+lastName;
	}

	public String toHTML() {
		ensureLoaded();
		return "<HTML><TABLE>"
			+"<TR><TD><IMG src=\""+imageUrl+"\" width=\"100\" height=\"118\"></TD>"
				+"<TD><BIG>"+firstName+" "+lastName+"</BIG><BR>"
				+"["+number+"] "+team+"<BR>"
				+position+"<BR>"
				+born+"</TD></TR></TABLE></HTML>";
	}
	
	public String toHTML(String[] names, Object[] values) {
		ensureLoaded();
		String result = "<HTML><TABLE><TR><TD><IMG src=\""+imageUrl+"\" width=\"100\" height=\"118\"></TD>"
				+"<TD><BIG>"+firstName+" "+lastName+"</BIG><BR>"
				+"["+number+"] "+team+"<BR>" + "<TABLE>";
		// Names and values are paired by index, so values must be at least as long as names.
		for(int i = 0; i < names.length; i++) {
			result += "<TR><TD>"+names[i]+"</TD><TD>"+values[i]+"</TD></TR>";
		}
		result += "</TABLE></TD></TR></TABLE></HTML>";
		return result;
	}
}
