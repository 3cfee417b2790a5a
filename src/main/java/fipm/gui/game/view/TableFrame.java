/*
 * Shows a QueryResult in a scrollable JTable inside a closable, resizable internal frame, and uses
 * the result itself as the table model.
 */
package fipm.gui.game.view;

import de.tum.in.fipm.base.data.QueryResult;

import java.awt.Dimension;

import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Represents an {@link InternalFrame} which displays a Table.<br>
 *
 */
public class TableFrame extends GameInternalFrame {


	private static final long serialVersionUID = -5793211487216711352L;
	JTable table;
	
	public TableFrame(QueryResult qr){
		setIconifiable(true);
		setResizable(true);
		setClosable(true);
		setMaximizable(true);
		String s = qr.toString();
		// Titles longer than 20 characters are cut to their first 16 characters plus an ellipsis,
		// with the full text as the tooltip.
		if(s.length() <= 20)
			setTitle(s + " (query)");
		else{
			setTitle(s.substring(0,16) + " ... (query)");
			setToolTipText(s);
		}
		table = new JTable();
		table.setModel(qr);
		// The viewport is one row taller than the data rows shown, up to ten; 3 rows give 4 row
		// heights, and 50 rows give 11.
		table.setPreferredScrollableViewportSize(new Dimension(
                                (int)table.getPreferredScrollableViewportSize().getWidth(),
				table.getRowHeight() * (1 + Math.min(10 ,qr.getRowCount()))));
		JScrollPane jsp = new JScrollPane(table);
		getContentPane().add(jsp);
		
		pack();
	}
	
	/**
	 * Swaps the model without resizing or renaming the frame.
	 */
	public void setData(QueryResult qr){
		table.setModel(qr);
	}
	
}
