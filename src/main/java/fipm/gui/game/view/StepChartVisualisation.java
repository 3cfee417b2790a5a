/*
 * Draws grouped numeric X/Y data as a JFreeChart step chart, with one series per primary group,
 * and can overlay other step charts as extra datasets. The static signature list requires numeric
 * X and Y columns and allows an optional GroupName. The constructor passes that list to the base
 * panel and declares the two axis-name parameters. calculate builds the chart from the mapped
 * input data and these parameters, and addLayer copies the dataset and renderer of another
 * instance's plot.
 */
package fipm.gui.game.view;

import de.tum.in.fipm.base.data.Signature;
import de.tum.in.fipm.base.gui.visualisation.Visualisation;

import fipm.gui.game.CombinableVisualisation;

import java.awt.BasicStroke;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYStepRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Represents a {@link Visualisation} which generates a step chart.<br>
 *
 */
public class StepChartVisualisation extends JFreeChartVisualisationPanel implements CombinableVisualisation{

	private static final long serialVersionUID = -3862145890360239622L;
	/**
	 * Shared by all instances and built once in the static block.
	 */
	private static List<Signature> inputSemantics;
	
	static{
		// X and Y are required numeric inputs, while GroupName is optional and of any type.
		inputSemantics = new ArrayList<Signature>();
		
		inputSemantics.add(
				new Signature(
						"X",
						Signature.Necessity.MUST,
						"NUM",
						"owl:thing",
						new String[]{"ANY"}));
		
		inputSemantics.add(
				new Signature("Y",
						Signature.Necessity.MUST,
						"NUM",
						"owl:thing",
						new String[]{}));
		inputSemantics.add(
				new Signature("GroupName",
						Signature.Necessity.OPTIONAL,
						"ANY",
						"owl:thing",
						new String[]{"ANY"}));
	}
	
	public StepChartVisualisation(){
		super(inputSemantics);
		parameterBase.defineParameter("X-Name", String.class, true);
		parameterBase.defineParameter("Y-Name", String.class, true);
	}
	
	@Override
	public JFreeChart calculate() {
		XYSeriesCollection xysc = new XYSeriesCollection();
		// Each primary group becomes one XYSeries. For example, three groups give Data 0, Data 1
		// and Data 2, unless GroupName is mapped, in which case the group's first GroupName value
		// names the series.
		int numGroups = inputData.getNumPrimaryGroups();
		for(int i = 0; i < numGroups; i++){
			String seriesName = "Data "+i;
			if(inputData.isMapped("GroupName"))
				seriesName = inputData.getValue("GroupName", i, 0).toString();
			XYSeries xys =  new XYSeries(seriesName);
			// The row count comes from X, and Y is read at the same indices. Values pass through
			// toString and Double.parseDouble, so text that is not numeric throws
			// NumberFormatException.
			int numLines = inputData.getNumRows("X", i);
			for(int j = 0; j < numLines; j++){
				double x = Double.parseDouble(inputData.getValue("X", i, j).toString());
				double y = Double.parseDouble(inputData.getValue("Y", i, j).toString());
				xys.add(x, y);
			}
			xysc.addSeries(xys);
		}
		String xName = (String)parameterBase.getParameter("X-Name");
		// Axis-name parameters that are not set fall back to X and Y.
		if(xName == null) xName = "X";
		String yName = (String)parameterBase.getParameter("Y-Name");
		if(yName == null) yName = "Y";
		
		// The chart title is the name of the query result mapped to X.
		String chartName = inputData.getQueryResult("X").getName();
		// Creates a line chart with a legend and tooltips but no URLs; its renderer is replaced
		// below, so the lines are drawn as steps.
		JFreeChart jfreechart = ChartFactory.createXYLineChart(
				chartName,
				xName,
				yName,
				xysc, 
				PlotOrientation.VERTICAL,
				true,
				true,
				false);
		XYPlot xyplot = (XYPlot) jfreechart.getPlot();
		XYStepRenderer xysteprenderer = new XYStepRenderer();
		xysteprenderer.setBaseShapesVisible(true);
		// Only the first two series get the 2-pixel stroke; any further series keep the renderer's
		// default.
		xysteprenderer.setSeriesStroke(0, new BasicStroke(2.0f));
		xysteprenderer.setSeriesStroke(1, new BasicStroke(2.0f));
		xysteprenderer.setBaseToolTipGenerator(new StandardXYToolTipGenerator());
		xysteprenderer.setDefaultEntityRadius(6);
		xyplot.setRenderer(xysteprenderer);
		
		return jfreechart;
		
	}

	@Override
	protected int getNormHeight() {
		return 480;
	}

	@Override
	protected int getNormWidth() {
		return 640;
	}

	/**
	 * Returns A string describing this module.
	 */
	public String getModuleName() {
		return "StepChart";
	}

	/**
	 * Only other step charts can be combined with this one.
	 */
	public Vector<Class<? extends CombinableVisualisation>> combinableClasses() {
		Vector<Class<? extends CombinableVisualisation>> classes = new Vector<Class<? extends CombinableVisualisation>>();
		classes.add(StepChartVisualisation.class);
		return classes;
	}

	/**
	 * Adds the series of the other step chart to this chart's plot.
	 */
	public void addLayer(Visualisation vis, Object info) {
		XYPlot xyplot = getChart().getXYPlot();
		XYPlot layer = ((StepChartVisualisation) vis).getChart().getXYPlot();
		// The layer goes at the next free dataset index with its own renderer, so each overlay
		// keeps its styling.
		int index = xyplot.getDatasetCount();
		xyplot.setDataset(index, layer.getDataset());
		xyplot.setRenderer(index, layer.getRenderer());
	}


}
