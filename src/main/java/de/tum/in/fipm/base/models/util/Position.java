/*
 * Holds two double coordinates, which the copy constructor takes over from another Position and
 * toString prints as "(x, y)".
 */
package de.tum.in.fipm.base.models.util;

/**
 * A position in the plane.
 */
public class Position {

	protected double x;

	protected double y;

	public Position(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public Position(Position p) {
		this(p.x, p.y);
	}

	public String toString() {
		return "(" + x + ", " + y + ")";
	}
}
