package fipm.gui.featureGraph;

import fipm.gui.featureGraph.cells.FeatureCell;
import fipm.gui.featureGraph.cells.InputCell;
import fipm.gui.featureGraph.cells.OutputCell;
import fipm.gui.featureGraph.cells.QueryCell;
import fipm.gui.featureGraph.cells.VisualisationCell;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.jgraph.JGraph;
import org.jgraph.graph.CellView;
import org.jgraph.graph.CellViewRenderer;
import org.jgraph.graph.GraphConstants;

/**
 * FIPM: FeatureVertexRenderer.java
 * 
 * This file contains a jgraph cell view renderer,
 * as a basic component in the creation of new features by combining
 * installed features and database queries.
 * 
 */
/**
 * Renderer for the GraphCell of FeatureVertexView.
 */
public class FeatureVertexRenderer extends JPanel implements CellViewRenderer {

	private static final long serialVersionUID = 8351850967279831100L;
	/**
	 * Holds the state of the last getRendererComponent call. One renderer instance serves every
	 * cell.
	 */
	CellView view; // The current view
	boolean isSelected; // Selection State
	boolean isFocused; // Focus State
	boolean isPreview; 
	JLabel label; // Title label
	JPanel mainPanel;
	
	/**
	 * Initialize FeatureVertexRenderer.
	 *
	 */
	public FeatureVertexRenderer() {
		setLayout(new BorderLayout());
		add(label = new JLabel("unknown"),BorderLayout.NORTH);
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setOpaque(true);
		add(mainPanel=new JPanel(), BorderLayout.CENTER);
		}
	
	/**
	 * @return Dimension(100,100)
	 */
	@Override
	public Dimension getPreferredSize() {
			// Fixed at 100 by 100 whatever the label text.
			return new Dimension(100,100);
	}

	/**
	 * @param graph
	 * @param view
	 * @param sel
	 * @param focus
	 * @param preview
	 * @return FeatureVertexRenderer or null (if wrong view given)
	 * @see org.jgraph.graph.CellViewRenderer#getRendererComponent(org.jgraph.JGraph, org.jgraph.graph.CellView, boolean, boolean, boolean)
	 */
	public Component getRendererComponent(JGraph graph, CellView view, boolean sel,
			boolean focus, boolean preview) {
		// Any other view type gets no renderer.
		if (view instanceof FeatureVertexView) {
			Map map = view.getAllAttributes();
			String text="- unknown -";
			// The label text depends on the cell type. Other cell types keep "- unknown -".
			if (view.getCell() instanceof FeatureCell)
				text = ((FeatureCell)view.getCell()).getFeatureName();
			else if (view.getCell() instanceof QueryCell)
				text = ((QueryCell)view.getCell()).getQueryName();
			else if (view.getCell() instanceof VisualisationCell)
				text = ((VisualisationCell)view.getCell()).getVisualisationName();
			else if (view.getCell() instanceof InputCell)
				text = "<INPUT>";
			else if (view.getCell() instanceof OutputCell)
				text = "<OUTPUT>";
			// Colours come from the view's attributes, so a missing background or border colour
			// there reaches the label as is.
			label.setBackground(GraphConstants.getBackground(map));
			label.setText(text);
			label.setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createLineBorder(GraphConstants
							.getBorderColor(map)), BorderFactory
							.createEmptyBorder(5, 5, 5, 5)));
			// Little hack to set the border also to the panel
			// TODO: would it be possible that the panel "simply" gets the background-color of this renderer?
			mainPanel.setBorder(BorderFactory.createLineBorder(GraphConstants
					.getBorderColor(map)));
			this.view = view;
			isSelected = sel;
			isFocused = focus;
			isPreview = preview;
			// The same component is returned on every call and reconfigured each time, so it must
			// be painted before the next call.
			return this;

		} else
			return null;
	}
}
