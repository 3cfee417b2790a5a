/*
 * Shows Weka J48 rules as a single HTML label in a vertically scrolling frame, titled after the
 * first rule's class attribute.
 */
package fipm.gui.game.view;

import java.awt.Dimension;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JScrollPane;

import weka.classifiers.trees.j48.Rule;

public class RuleFrame extends GameInternalFrame {
	private static final long serialVersionUID = -7441659406585619375L;
		public RuleFrame(Rule[] rules) {
    	this(rules,true);
    }
    
    public RuleFrame(Rule[] rules, boolean sort) {
    	// rules must hold at least one element; the title is taken from rules[0] before any
    	// sorting.
    	super(rules[0].getClassAttribute()+" (rules)");
    	
    	// Arrays.sort reorders the caller's array in place.
    	if( sort ) Arrays.sort(rules);
    	
    	StringBuffer sb = new StringBuffer("<HTML>");

    	for( int i = 0; i < rules.length; i++ ) 
    		sb.append(rules[i].toHTML());
    	sb.append("</HTML>");
    	JLabel l = new JLabel(sb.toString());
    	JScrollPane jsp = new JScrollPane(l, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    	getContentPane().add(jsp);
    	pack();
    	
    	// Height is capped at 300 pixels; width keeps the packed value.
    	setPreferredSize(new Dimension((int)getPreferredSize().getWidth(), Math.min(300, (int)getPreferredSize().getHeight())) );
    }
}
