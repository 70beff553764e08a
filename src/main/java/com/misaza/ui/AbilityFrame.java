/*
 * A standalone window that shows a tab's container as its content pane. Closing it sets that
 * pane's state to "0" in the main panel and resets the panel. Gaining focus while showing reports
 * the pane as the current tab. Showing restores the size and location saved under the window title
 * in the tear-off preferences, and hiding stores them.
 */
package com.misaza.ui;

import com.misaza.HeroDesigner;

import java.awt.Container;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

import javax.swing.JFrame;

public class AbilityFrame extends JFrame {
	private static final long serialVersionUID = -618555923403972580L;

	public AbilityFrame(String title, Container tab) {
		super(title);

		Image img =  Toolkit.getDefaultToolkit().createImage(ClassLoader.getSystemResource("icon.jpg"));
		setIconImage(img);
		
		setContentPane(tab);
		
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				HeroDesigner.getInstance().mainPanel.states.put(getContentPane(), "0");

				HeroDesigner.getInstance().mainPanel.reset();
			}
		});

		addWindowFocusListener(new WindowFocusListener() {
			public void windowGainedFocus(WindowEvent e) {
				if (isShowing()) {
					HeroDesigner.getInstance().mainPanel.tabChanged(getContentPane());
				}
			}
			public void windowLostFocus(WindowEvent e) {}
		});
	}

	
	public void setVisible(boolean b) {
		if (b) {
			super.setVisible(true);
			// Geometry is applied after the window is shown, read as width, height, x, y from the
			// saved array.
			if (HeroDesigner.getInstance().getPrefs().getTearOffPrefs().get(getTitle()) != null) {
				Integer[] s = (Integer[])HeroDesigner.getInstance().getPrefs().getTearOffPrefs().get(getTitle());
				setSize(s[0], s[1]);
				setLocation(s[2], s[3]);
				validate();
			}
		}
		else {
			// The fifth slot is always stored as 0.
			Integer[] s = new Integer[5];
			s[0] = new Integer(getWidth());
			s[1] = new Integer(getHeight());
			s[2] = new Integer((int)getLocation().getX());
			s[3] = new Integer((int)getLocation().getY());
			s[4] = new Integer(0);
			HeroDesigner.getInstance().getPrefs().getTearOffPrefs().put(getTitle(), s);
			super.setVisible(false);
		}
	}
}
