package fipm.data.queryfeatures;

import de.tum.in.fipm.base.data.QueryResult;

import java.util.HashMap;

/**
 * A collection of methods useful for calculating features based on
 * geometric ideas.
 */
public class FeatureUtil
{
	/**
	 * Calculates the angle between a vector from A to B and the vector (1,0) in 
	 * a cartesian coordinate system where the y-axis grows, when going downwards.
	 *
	 * @param ax first coordinate of A
	 * @param ay second coordinate of A
	 * @param bx first coordinate of B
	 * @param by second coordinate of B
	 * @return the angle between 0 and 2PI
	 */
	public static double angle2D(
		double ax,
		double ay,
		double bx,
		double by)
	{
		final double angle = Math.atan2(by-ay,bx-ax);
		// atan2 returns values in (-PI, PI]; adding 2PI moves negative values into [0, 2PI). For
		// example, A=(0,0) and B=(0,-1) give -PI/2, returned as 3PI/2.
		return angle < 0 ? angle + 2*Math.PI : angle;
	}
	
	/**
	 * Calculates the distance between two points in 2D Space.
	 *
	 * @param ax first coordinate of A
	 * @param ay second coordinate of A
	 * @param bx first coordinate of B
	 * @param by second coordinate of B
	 * @return The Eucledian Distance between A and B
	 */
	public static double distance2D(
		double ax,
		double ay,
		double bx,
		double by)
	{
		final double dx = bx-ax;
		final double dy = by-ay;
		// hypot avoids the overflow or underflow that dx*dx+dy*dy can hit.
		return Math.hypot(dx,dy);
	}
	
	/**
	 * Rotates (x,y) around the origin (0,0) in the direction of the
	 * positive x-axis onto the positive y-axis.
	 *
	 * @param x x-Coordiante
	 * @param y y-Coordiante
	 * @param phi Angle to rotate by
	 * @return An array with to entries: [rotatedX,rotatedY]
	 */
	public static double[] rotate2D(
		double x,
		double y,
		double phi)
	{
		final double cosPhi = Math.cos(phi);
		final double sinPhi = Math.sin(phi);
		// Standard rotation matrix, e.g. (1,0) with phi=PI/2 gives about (0,1).
		return new double[]{cosPhi*x-sinPhi*y,sinPhi*x+cosPhi*y};
	}

	/**
	 * Checks whether the given player is a defender (assuming the analyzed
	 * player is an attacker (player <11)) or an attacker (assuming the 
	 * analyzed player is a defender (player > 10))
	 *
	 * @param player The player to test
	 * @param analyzed_player The player you are currently analyzing
	 * @return <code>true</code> iff player is a defender
	 */
	public static boolean isDefender(int player, int analyzed_player)
	{
		// Ids 0-10 are one team and 11-21 the other; an id outside 0-21 is never a defender or an
		// attacker.
		return analyzed_player < 11
			?        10 < player && player < 22
			: -1 < player && player < 11;
	}

	/**
	 * Checks whether the given player is a defender (assuming the analyzed
	 * player is an attacker (player <11)) or an attacker (assuming the 
	 * analyzed player is a defender (player > 10))
	 *
	 * @param player The player to test
	 * @param analyzed_player The player you are currently analyzing
	 * @return <code>true</code> iff player is an attacker
	 */
	public static boolean isAttacker(int player, int analyzed_player)
	{
		return analyzed_player < 11
			? -1 < player && player < 11
			:        10 < player && player < 22;
	}

	/**
	 * Creates a HashMap-Mapping where the name of the mapping reflects
	 * the position in the QueryResult and the names in the keys would
	 * be used furthermore
	 * Example: HashMap={{PlayerID,{0,0}},{x,{0,1}},{y,{0,2}}};
	 *
	 * @param keys The names of the columns in the input QueryResult
	 * @param groupsOn Offset added to the column index of each key
	 * @param mapping The Mapping to which the keys are added
	 * @return mapping with the keys added as described above
	 */
	public static HashMap<String,int[]> simpleMapping(String[] keys, int groupsOn, HashMap<String, int[]> mapping)
	{
		for (int i = 0; i < keys.length; i++)
		{
			String s = keys[i];
			// Every key maps to row 0 and column groupsOn+i, e.g. keys {"x","y"} with groupsOn 2
			// give x->{0,2} and y->{0,3}. A repeated key keeps only its last column.
			mapping.put(s, new int[]{0,groupsOn+i});
		}

		return mapping;
	}

	/**
	 * Creates a HashMap-Mapping where the name of the mapping reflects
	 * the position in the QueryResult and the names in the keys would
	 * be used furthermore
	 * Example: HashMap={{PlayerID,{0,0}},{x,{0,1}},{y,{0,2}}};
	 *
	 * @param keys The names of the columns in the input QueryResult
	 * @param groupsOn Offset added to the column index of each key
	 * @return A new Mapping of the keys as described above
	 */
	public static HashMap<String,int[]> simpleMapping(String[] keys, int groupsOn)
	{
		return simpleMapping(keys, groupsOn, new HashMap<String,int[]>(keys.length));
	}
	
	/**
	 * Creates a HashMap-Mapping where the name of the mapping reflects
	 * the position in the QueryResult and the names in the keys would
	 * be used furthermore
	 * Example: HashMap={{PlayerID,{0,0}},{x,{0,1}},{y,{0,2}}};
	 *
	 * @param keys The names of the columns in the input QueryResult
	 * @return A new Mapping of the keys as described above
	 */
	public static HashMap<String,int[]> simpleMapping(String[] keys)
	{
		return simpleMapping(keys, 0, new HashMap<String,int[]>(keys.length));
	}
	
	/**
	 * Adds the x coordinate of the hypothetical scoring point
	 * to a QueryResult
	 *
	 * @param situation A QueryResult containing a column PlayerAtBall in which
	 * the data has to be analyzed
	 * @return situation with the added column x_goal
	 */
	public static QueryResult addXGoal(QueryResult situation)
	{
		// The column must exist before the loop writes to it.
		situation.addColumn("x_goal","FLOAT");
		for(int i=0;i<situation.getRowCount();i++)
		{
			// Every row needs an integer PlayerAtBall; text that is not a number throws
			// NumberFormatException.
			final int player = Integer.parseInt(situation.getElement(i,"PlayerAtBall").toString());
			situation.setElement(i,"x_goal",(player < 11)
				? String.valueOf(52500f)	// Player 0-10: goal on the right
				: String.valueOf(-52500f));	// Other players: goal on the left
		}
		return situation;
	}
}
