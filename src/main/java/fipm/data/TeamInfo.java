/*
 * Holds the names of two teams, at index 0 and 1, along with the two long values passed on to
 * InputData.
 */
package fipm.data;

import de.tum.in.fipm.base.models.util.InputData;

public class TeamInfo extends InputData {
	
	/**
	 * Starts as two empty strings, so a TeamInfo built with no arguments returns "" rather than
	 * null for both teams.
	 */
	private String teamName[] = {"",""}; 
	
	public TeamInfo() {
		super(0, 0);
	}

	public TeamInfo(String team1, String team2, long mt, long rt) {
		super(mt, rt);		
		this.teamName[0] = team1;
		this.teamName[1] = team2;
	}
	
	public String getTeam0() {
		return this.teamName[0];
	}
	
	public String getTeam1() {
		return this.teamName[1];
	}
	
	/**
	 * Only 0 and 1 are valid here; any other index throws ArrayIndexOutOfBoundsException.
	 */
	public String getTeam(int num) {
		return this.teamName[num];
	}
	
	public String[] getTeams() {
		return this.teamName.clone();
	}
	
	public void setTeam0(String name) {
		this.teamName[0] = name;
	}
	
	public void setTeam1(String name) {
		this.teamName[1] = name;
	}
	
	public void setTeam(int num, String name) {
		this.teamName[num] = name;
	}
	
	public void setTeams(String[] teams) {
		// The copy takes the length of the given array, so after a one-element array, index 1
		// throws.
		this.teamName = teams.clone();
	}
}
