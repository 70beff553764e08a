package com.misaza.ui.widgets;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * The message window appears above gui components when the cursor rests over the component for a
 * set period of time.  The purpose of the message window is to display a brief message explaining
 * the function of the component that the cursor is resting on.
 *
 */
class MessageWindow extends JDialog {

	/** Serial version UID **/
	private static final long serialVersionUID = -7636027891614060053L;

	/** The background color for the message window **/
	private static Color background = new Color(230, 230, 230);

	/** The text message **/
	protected SizingTextPane editor;

	/** The message of the message window **/
	protected String message = "";

	/** An instance of the main JFrame **/
	protected JFrame owner = null;

	/** A component whose location determines where the message window is placed **/
	protected JComponent parent = null;

	/** Debug mode: true for debug mode, false otherwise **/
	protected static boolean debug = true;

	/**
	 * Constructor.
	 *
	 * @param owner an instance of the main JFrame
	 * @param parent a component whose location determines where the message window goes
	 * @param message the text for the MessageWindow
	 */
	public MessageWindow(JFrame owner, JComponent parent, String message) {
		// Modal dialog owned by the main frame.
		super(owner, true);
		this.owner = owner;
		this.parent = parent;
		this.message = message;
		editor = new SizingTextPane();
		this.editor.setText(message);
	}

	/**
	 * Initialize method.
	 */
	protected void init() {

		// Callers run init before showing the window, because setLocation relies on the size that
		// pack gives here.
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.insets = new Insets(3, 5, 0, 5);
		editor.setOpaque(false);
		panel.add(editor, gbc);
		panel.setBackground(background);
		panel.setBorder(BorderFactory.createLineBorder(Color.black, 1));
		setContentPane(panel);
		pack();
	}

	/**
	 * Resets the location of the window based on the location of the window and the location of the
	 * component which the message window is providing information for.  In most cases, the message
	 * will appear below the component, but if there is a lack of screen space, then the message window
	 * will display above the component.
	 */
	private void setLocation() {
		int x = 0;
		int y = 0;
		int width = Toolkit.getDefaultToolkit().getScreenSize().width;
		int height = Toolkit.getDefaultToolkit().getScreenSize().height;
		int ownerY = (int) owner.getLocationOnScreen().getY();
		int ownerYMax = ownerY + owner.getHeight();
		int parentY = (int) parent.getLocationOnScreen().getY();
		int parentYMax = parentY + parent.getHeight();
		int parentX = (int) parent.getLocationOnScreen().getX();
		int parentXMax = parentX + parent.getWidth();
		int popupHeight = getHeight();
		int popupWidth = getWidth();
		// Horizontally centred on the parent, shifted 6 pixels left.
		x = parentX + ((parentXMax - parentX) / 2) - (popupWidth / 2) - 6;

		if (x < 0) {
			x = 0;
		}

		// When the popup is wider than the screen, the negative overflow is halved. A 1200-pixel
		// popup on a 1000-pixel screen gets x = -100, so it overhangs equally on both sides.
		if (x + popupWidth > width) {
			x = width - popupWidth;
			if (x < 0) {
				x /= 2;
			}
		}

		// Placed below the parent unless it would pass the bottom of the owner or the screen. It
		// then goes 5 pixels above the parent. If that rises past the owner's top, it goes below
		// when it fits on screen, otherwise above, otherwise it is centred vertically.
		y = parentYMax;
		if (y + popupHeight > ownerYMax || y + popupHeight > height) {
			y = parentY - popupHeight - 5;
			if (y < ownerY) {
				if (parentYMax + popupHeight < height) {
					y = parentYMax;
				} else if (parentY - popupHeight > 0) {
					y = parentY - popupHeight;
				} else {
					y = (height - popupHeight) / 2;
				}
			}
		}
		setLocation(x, y);
	}

	/**
	 * Resets the message of the MessageWindow.
	 */
	public void setMessage(String message) {
		this.message = message;
		this.editor.setText(message);
	}

	/**
	 * Resets the parent of the MessageWindow.  The parent of the MessageWindow is used to determine
	 * the placement of the MessageWindow.
	 *
	 * @param parent a component whose location determines where the MessageWindow goes
	 */
	protected void setParent(JComponent parent) {
		this.parent = parent;
	}

	/**
	 * Shows or hides the window, positioning it next to its parent component before showing it.
	 *
	 * @param visible true to show the window, false to hide it
	 */
	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			// Positioned only when shown, since the placement depends on where the parent
			// currently is.
			setLocation();
		}
		super.setVisible(visible);
	}

	/**
	 * A read-only, word-wrapping JTextArea that computes its preferred size so that the text is
	 * wrapped into a reasonably proportioned block.
	 */
	class SizingTextPane extends JTextArea {
		/**
		 * Magic ID
		 */
		private static final long serialVersionUID = -3624727298744098408L;

		/**
		 * minimum width in pixels of the editor
		 */
		private int minWidth = 200;

		/**
		 * Constructs an instance of this SizingTextPane class.
		 */
		public SizingTextPane() {
			setWrapStyleWord(true);
			setLineWrap(true);
			setEditable(false);
		}

		/**
		 * Returns the maximum size of the window based on the current screen size.
		 *
		 * @return the maximum size of the window based on the current screen size
		 */
		@Override
		public Dimension getMaximumSize() {
			return Toolkit.getDefaultToolkit().getScreenSize();
		}

		/**
		 * Returns the preferred size as the minimum size of the editor.
		 *
		 * @return the minimum size of the editor
		 */
		@Override
		public Dimension getMinimumSize() {
			return this.getPreferredSize();
		}

		/**
		 * Returns the preferred size of this editor.
		 *
		 * @return the preferred size of this editor
		 */
		@Override
		public Dimension getPreferredSize() {
			// Starts from the width of the text as a single line. It then tries widths of 1/2, 1/3
			// and so on of that width, wrapping at each. A width is kept while the block stays at
			// least twice as wide as tall. Text already within 200 pixels, or less than three
			// lines' height wide, is not narrowed.
			FontMetrics fm = this.getFontMetrics(this.getFont());
			int message = fm.stringWidth(this.getText());
			int minMessage = message;
			int lineHeight = fm.getHeight();
			int minLineHeight = lineHeight;
			int counter = 1;
			for (; minMessage > minWidth && minLineHeight * 3 < minMessage;) {
				counter++;
				int lines = 3;
				int len = message / counter;
				int lastBreak = 0;
				int start = 0;
				// Simulates wrapping. Once the line since start grows wider than len, it breaks at
				// the last space, tab or line end. With no such break since start, it breaks at
				// the current character. A newline or carriage return always starts a new line.
				for (int i = 0; i < this.getText().length(); i++) {
					String sub = this.getText().substring(start, i);
					if (sub.length() > 0) {
						char last = sub.charAt(sub.length() - 1);
						if (last == ' ' || last == '\n' || last == '\r' || last == '\t') {
							lastBreak = i;
						}
					}
					if (fm.stringWidth(sub) > len) {
						lines++;
						if (fm.stringWidth(sub) > len) {
							lines++;
							if (lastBreak == start) {
								start = i;
								lastBreak = i;
							} else {
								i = start = lastBreak;
							}
						}
					} else if (sub.length() > 0 && (sub.charAt(sub.length() - 1) == '\n' || sub.charAt(sub.length() - 1) == '\r')) {
						lines++;
						start = i;
						lastBreak = i;
					}
				}
				int lh = lines * lineHeight;
				// stop before the block becomes too narrow; the previous size is kept
				if (len / lh < 2) {
					break;
				}
				minLineHeight = lh;
				minMessage = len;
			}
			// Width is the chosen wrap width and height is its line count times the font height.
			return new Dimension(minMessage, minLineHeight);
		}
	}
}
