package de.tum.in.fipm.base.gui.visualisation;

import java.awt.Dimension;
import java.awt.Graphics2D;

/**
 * Class specifies the couple of methods that are necessary for a standard
 * PlayVisualisation and is interface to visualisation modules that are
 * implemented in Matlab or R.
 * 
 * 
 */
public interface View {

    /**
     * Renders the visualisation in the g context.
     * 
     * @param g
     *            Context to render into.
     */
    public Dimension drawNormSize(Graphics2D g, boolean rotate);

    /**
     * Renders the visualisation in the g context, and scale it to same size as
     * background
     * 
     * @param g
     * @param w
     *            width of player's trace to be scale to
     * @param h
     *            height of player's trace to be scale to
     * @param rotate
     */
    public void draw(Graphics2D g, int w, int h, boolean rotate);

    /**
     * Returns the normalised sizes of the visualisations. This way visualisation
     * size is consistent throughout all games.
     * 
     * @return
     */
    public Dimension getNormSize();

}
