package fipm.data;

import de.tum.in.fipm.base.models.util.InputData;
import de.tum.in.fipm.base.models.util.Position;

/**
 * One position update for one tracked object at a given match time and real time.
 */
public class PositionInfo extends InputData implements Cloneable {

	/** Would make more sense to have the ball in position -2 and for players
	 * 0..21 or 0..22, respectively (if a free position should exist with ID=0) */
	public static final int OBJECT_BALL = -1;
	public static final int OBJECT_UNKNOWN = -2;

	public static final int OBJECT_PLAYER = 0;


	/** Type of the object whose position is released, this should be a number [0..22] for players or -1 for balls.
	 */
	int object;

	/**
	 * Identifies the track this position update corresponds to.
	 */
	int track;

	/** Contains the position data.
	 */
	Position position;

	/**
	 * -1 when the object belongs to no team, for example the ball.
	 */
	protected int team = -1;

	/**
	 * Empty update: both times are 0, the object is unknown and there is no position.
	 */
	public PositionInfo() {
		super(0, 0);
		this.object = OBJECT_UNKNOWN;
		position = null;
	}


	public PositionInfo(int obj, int team, int track, long mtime, long rtime, Position pos) {
		super(mtime, rtime);

		this.track = track;
		this.team = team;

		object = obj;
		position = pos;
	}


	public PositionInfo(int obj, long mtime, long rtime, Position pos) {
		// The team is derived from the object id. Ids 0..10 give team 0, 11..21 give team 1 and 22
		// gives team 2. The ball and unknown objects get -1, and the track is -1.
		this(obj, (obj>=0?obj/11 :-1), -1, mtime, rtime, pos);
	}


	public int getObject() {
		return object;
	}
	
	
	public void setObject(int o) {
		object = o;
	}


	public Position getPosition() {
		return position;
	}


	public void setPosition(Position newPosition) {
		position = newPosition;
	}


	public int getTrackId() {
		return track;
	}


	public void setTrackId(int trackId) {
		track = trackId;
	}


	public String toString() {
		// A null position is printed as "[away]".
		return "PositionInfo: o="+object+", track="+track+", t="+realTime+", "+(position != null? position.toString() : "[away]");
	}


	public int getTeam() {
		return team;
	}


	public void setTeam(int team) {
		this.team = team;
	}
	
	protected Object clone() throws CloneNotSupportedException {
		PositionInfo newInfo = (PositionInfo)super.clone();
		// Copies the position so that a clone and the original never share one Position object.
		newInfo.position = new Position(position);
		return newInfo;
	}


}
