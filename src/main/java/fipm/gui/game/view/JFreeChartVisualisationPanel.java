/*
 * Provides the base for chart panels built with JFreeChart; subclasses supply the chart through
 * calculate() and a norm size through getNormWidth and getNormHeight. setData loads the input into
 * a QueryFeatureData, marks the data as set and rebuilds the embedded ChartPanel from a fresh
 * calculate() call. Drawing and chart access go through that panel, so the draw methods need
 * setData to have been called first. All parameter methods delegate to parameterBase.
 */
package fipm.gui.game.view;

import de.tum.in.fipm.base.data.QueryResult;
import de.tum.in.fipm.base.data.Signature;
import de.tum.in.fipm.base.data.feature.QueryFeatureData;
import de.tum.in.fipm.base.gui.visualisation.Visualisation;
import de.tum.in.fipm.base.gui.visualisation.VisualisationModule;
import de.tum.in.fipm.base.gui.visualisation.VisualisationSet;
import de.tum.in.fipm.base.gui.visualisation.controls.AbstractControl;
import de.tum.in.fipm.base.util.ParameterBase;

import fipm.gui.util.ColorDictionary;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.JPanel;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;

public abstract class JFreeChartVisualisationPanel extends JPanel implements Visualisation, VisualisationModule {
	protected ParameterBase< Object > parameterBase = new ParameterBase< Object >( null );
	
	/**
	 * Shared by all instances; the static block maps the empty key vector to black.
	 */
	protected static final ColorDictionary colorDict = new ColorDictionary();
	static {
		colorDict.setColor( new Vector<Object>(),  Color.black );
	}
	private static final int PADDING = 5;
	protected boolean dataSet = false;
	
	protected String name = "";
	protected QueryFeatureData inputData;
	
	protected ChartPanel panel;
	
	/**
	 * updatePreferredSize calls the abstract size methods before any subclass constructor body
	 * runs, so subclasses must answer them without relying on their own field initialisers.
	 */
	public JFreeChartVisualisationPanel( List< Signature > signatures ) {
		setLayout( new BorderLayout() );
		inputData = new QueryFeatureData( signatures );
		setBackground( Color.WHITE );
		
		updatePreferredSize();
	}
	
	/**
	 * Overrides Component.setName and keeps the name in this class's own field, which getName
	 * returns.
	 */
	public final void setName( String name ) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
	public abstract JFreeChart calculate();
	
	protected abstract int getNormWidth();
	protected abstract int getNormHeight();
	
	
	/**
	 * The chart panel is null until the first setData, so only this panel's size is set then;
	 * chartChanged(null) makes an existing chart panel redraw at the new size.
	 */
	public void updatePreferredSize() {
		final Dimension preferredSize = new Dimension( getNormWidth(), getNormHeight() );
		
		if( panel != null ) {
			panel.setPreferredSize( preferredSize );
			panel.chartChanged( null );
		}

		setPreferredSize( preferredSize );
	
	}
	
	/**
	 * Draws at the norm size and returns that same size.
	 */
	public final Dimension drawNormSize( Graphics2D g, boolean color ) {
		draw( g, getNormWidth(), getNormHeight(), color );
		return new Dimension( getNormWidth(), getNormHeight() );
	}
	
	public final Dimension getNormSize() {
		return new Dimension( getNormWidth(), getNormHeight() );
	}

	public void draw(Graphics2D g, int width, int height, boolean color) {
		// The cast selects the Graphics overload; without it, this method would call itself.
		draw( (Graphics)g, width, height, color );		
	}
	public void draw( Graphics g, int width, int height, boolean color ) {
		// The chart fills the rectangle from the origin to width × height.
		Rectangle2D area = new Rectangle2D.Float( 0, 0, width, height );
		
		panel.getChart().draw( (Graphics2D)g, area );
	}


	public boolean isDataSet() {
		return dataSet;
	}


	/**
	 * Replaces the current chart panel with one showing a freshly calculated chart.
	 */
	protected void setupChartPanel() {
		JFreeChart chart = calculate();
		// The old panel is removed first so that only the new chart occupies the BorderLayout
		// centre, where add without constraints places it.
		if( panel != null ) {
			remove(panel);
		}
		
		panel = new ChartPanel( chart );
		add( panel );
	}
	
	protected void paintComponent( Graphics g ) {
		super.paintComponent( g );
		if( panel != null ) {
			// On every paint, the chart panel is resized to match this panel.
			panel.setSize( getSize() );
		}
	}
	
	public JFreeChart getChart() {
		if( panel == null ) {
			return null;
		}
		return panel.getChart();
	}
	
	/**
	 * Any number of query results can be passed; the mappings and group columns are handed to
	 * inputData unchanged.
	 */
	public void setData( HashMap< String, int[] > mappings, int[][] groupColumns, QueryResult... data ) {
		inputData.setData( mappings, groupColumns, data );
		dataSet = true;
		setupChartPanel();
	}
	
	public void setData( QueryFeatureData data ) {
		inputData.setData( data );
		dataSet = true;
		
		setupChartPanel();
	}

	public VisualisationSet getVisualisations() {
		return new BasicVisualisationSet( this );
	}

	public String getDescription() {
		return getClass().getSimpleName() ;
	}

	public Map< String, Object > getAllParameters() {
		return parameterBase.getAllParameters();
	}

	public Set< String > getMissingParameters() {
		return parameterBase.getMissingParameters();
	}

	public Set< String > getNecessaryParameters() {
		return parameterBase.getNecessaryParameters();
	}

	public Object getParameter( String parameterId ) {
		return parameterBase.getParameter( parameterId );
	}

	public Set< String > getParameterNames() {
		return parameterBase.getParameterNames();
	}

	public void removeParameter( String parameterId ) {
		parameterBase.removeParameter( parameterId );
	}

	public void revertTo( Map< String, ? extends Object > map ) {
		parameterBase.revertTo( map );
	}

	public void setParameter( String id, Object ParameterValue ) {
		parameterBase.setParameter( id, ParameterValue );
	}

	public void setParameters( Map< String, ? extends Object > parameters ) {
		parameterBase.setParameters( parameters );
	}

	public Class<? extends Object> getParameterType(
			String id) {
		return parameterBase.getParameterType(id);
	}

	public List< Signature > getInputSemantics() {
		return inputData.getSemantics();
	}

	/**
	 * Returns a new empty vector on each call, so these charts offer no controls.
	 */
	public Vector< AbstractControl > getControls( String consumerName ) {
		return new Vector< AbstractControl >();
	}

}
