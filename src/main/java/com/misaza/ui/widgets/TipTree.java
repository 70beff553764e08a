/*
 * A tree that shows, as each node's tooltip, the definition of the GenericObject under the mouse.
 * Tabs are removed from the definition and it is wrapped in HTML, with any leading parenthetical
 * in bold. The tip size comes from a word-wrap estimate that narrows long text. Near the bottom of
 * the application frame the tip is moved above the mouse. When the popup-definitions preference is
 * off, the text is empty.
 */
package com.misaza.ui.widgets;

import com.misaza.HeroDesigner;
import com.misaza.objects.GenericObject;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JToolTip;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class TipTree extends JTree {
	
	// Turns ({text}){rest} into <b>({text})</b><br><br>{rest}
	public static String normalizeText(String str) {
		// For example, "(Cost 5) Does X" becomes "<html><b>(Cost 5)</b><br><br> Does X</html>",
		// and the space after the bold part is kept. Text that does not start with "(", or that
		// has no ")", is only wrapped in html tags.
		int boldIndexPoint = 0;
		String insertString = "<b>";
		String theString = str.trim();
		
		if ( theString.startsWith("(") && theString.indexOf(")") > 0 ) {
			boldIndexPoint = theString.indexOf(")")+1;
		}
		
		if ( boldIndexPoint <= 0 ) {
			return "<html>" + theString + "</html>";
		} else {
			insertString += theString.substring(0,boldIndexPoint) + "</b><br><br>";
			String restString = theString.substring(boldIndexPoint,theString.length());
			return "<html>" + insertString + restString + "</html>";
		}
	}

	/**
	 * Deletes every tab, one per pass, so "\ta\tb\t" becomes "ab". The three branches handle a tab
	 * at the start, in the middle or at the end.
	 */
	public static String removeTabs(String str) {
		while ( str.indexOf("\t") >= 0 ) {
			if ( str.indexOf("\t") == 0 ) {
				str = str.substring(1,str.length());
			} else if ( str.indexOf("\t") < str.length()-1 ) {
				String start = str.substring(0,str.indexOf("\t"));
				String end = str.substring(str.indexOf("\t")+1,str.length());
				str = start + end;
			} else {
				str = str.substring(0,str.length()-1);
			}
		}
		return str;
	}
	
	
	private static final long serialVersionUID = 1176303450230758065L;


	/**
	 * @see javax.swing.JTree#JTree()
	 */
	public TipTree() {
		super();
	}


	/**
	 * @see javax.swing.JTree#JTree(Hashtable)
	 */
	public TipTree(Hashtable<?, ?> hashtable) {
		super(hashtable);
	}


	/**
	 * @see javax.swing.JTree#JTree(Object[])
	 */
	public TipTree(Object[] values) {
		super(values);
	}


	/**
	 * @see javax.swing.JTree#JTree(TreeModel)
	 */
	public TipTree(TreeModel model) {
		super(model);
	}


	/**
	 * @see javax.swing.JTree#JTree(TreeNode)
	 */
	public TipTree(TreeNode root) {
		super(root);
	}


	/**
	 * @see javax.swing.JTree#JTree(TreeNode, boolean)
	 */
	public TipTree(TreeNode root, boolean asksAllowsChildren) {
		super(root, asksAllowsChildren);
	}


	/**
	 * @see javax.swing.JTree#JTree(Vector)
	 */
	public TipTree(Vector<?> vector) {
		super(vector);
	}

	public JToolTip createToolTip() {
		JToolTip tip = super.createToolTip();

		// Sizes the tip from the stored tooltip text, which getToolTipText(MouseEvent) sets
		// through setToolTipText.
		tip.setPreferredSize(getToolTipSize(getToolTipText()));
		tip.setMinimumSize(getToolTipSize(getToolTipText()));
		
		return tip;
	}

	/**
	 * When the mouse y plus the estimated tip height passes the frame's bottom edge, it returns
	 * the mouse point raised by the tip height; otherwise it falls back to the default location.
	 */
	public Point getToolTipLocation(MouseEvent event) {
		Dimension d = getToolTipSize(getToolTipText(event));
		
		Point p = event.getPoint();
		
		// if we're too close to the lower boundary of the frame, make the tool tip appear above the point instead of below it.
		if (p.getY() + d.height > HeroDesigner.getAppFrame().getLocation().getY() + HeroDesigner.getAppFrame().getSize().height) {
			p = new Point(p.x, p.y - d.height); 
			return p;
		} else {
			return super.getToolTipLocation(event);
		}
	}
	
	/**
	 * Starts at one line of full text width. It then splits the text into scale columns of width
	 * textWidth/scale and simulates word wrap to count rows, which start at 2. It stops when the
	 * box is no more than three times as wide as high, or at most 100 pixels wide. Example with
	 * width 900 and line height 15: if the breaks give 3, 4 and 5 rows, the candidates are 450x45,
	 * 300x60 and 225x75, and it stops at 225x75.
	 */
	private Dimension getToolTipSize(String str) {
		if (str == null) {
			return new Dimension(0,0);
		}
		
		FontMetrics fm = this.getFontMetrics(this.getFont());
		
		int scale = 1;
		
		int fixedTextWidth = 100;
		
		int textWidth = fm.stringWidth(str);
		int lineHeight = fm.getHeight();
		
		int finalWidth = textWidth;
		int finalHeight = lineHeight;
		
		// repeat while the size is over 3x as wide as it is high
		while (finalWidth > fixedTextWidth && finalHeight*3 < finalWidth) {
			scale++;
			
			int rows = 2;
			int maxWidth = textWidth/scale;
			
			int startIndex = 0;
			int lastWhiteSpaceIndex = 0;
			for (int x=0; x<str.length(); x++) {
				String substr = str.substring(startIndex,x);
				if (substr.length() > 0) {
					char c = substr.charAt(substr.length()-1);
					if (c == ' ' || c == '\n' || c == '\r' || c == '\t') {
						lastWhiteSpaceIndex = x;
					}
				}

				// if the current substring is longer than the max width
				if (fm.stringWidth(substr) > maxWidth) {
					rows++;
					// If there has been no whitespace since the line start, it breaks at x.
					// Otherwise it rewinds x to the last whitespace, and the loop's x++ carries on
					// after it.
					if (lastWhiteSpaceIndex == startIndex) {
						// no whitespace to break at, so break right here
						startIndex = x;
						lastWhiteSpaceIndex = x;
					} else {
						startIndex = lastWhiteSpaceIndex; 
						x = lastWhiteSpaceIndex;
					}
				} else if (substr.length() > 0 && (substr.charAt(substr.length()-1) == '\n' || substr.charAt(substr.length()-1) == '\r')) {
					rows++;
					startIndex = x;
					lastWhiteSpaceIndex = x;
				}
			}
			
			int height = lineHeight * rows;
			
			// Integer division: a candidate less than twice as wide as tall is rejected, and the
			// last accepted size is kept.
			if (maxWidth / height < 2) {
				// if we're too small and tall, stop and use the previously calculated size
				break;
			}

			finalWidth = maxWidth;
			finalHeight = height;
		}
		
		return new Dimension(finalWidth,finalHeight);
	}
	
	/**
	 * Uses the node closest to the mouse, and needs every node to be a DefaultMutableTreeNode
	 * holding a GenericObject. The result is also stored with setToolTipText so createToolTip can
	 * size the tip.
	 */
	public String getToolTipText(MouseEvent e) {
		if ( !HeroDesigner.getInstance().getPrefs().showPopupDefinitions() ) {
			setToolTipText("");
			return "";
		}
		
		TreePath path = this.getClosestPathForLocation(e.getX(), e.getY());
		
		GenericObject theObject = 
			(GenericObject)((DefaultMutableTreeNode)path.getLastPathComponent()).getUserObject();
		
		if ( theObject.getDefinition() != null &&
			 theObject.getDefinition().trim().length() > 0) {
			String toolTipText = normalizeText(TipTree.removeTabs(theObject.getDefinition()));
			setToolTipText(toolTipText);
			return toolTipText;
		}
		
		setToolTipText("");
		return "";
	}
}
