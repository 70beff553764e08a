/*
 * Shows a short message in a MessageWindow beside a component, after getInstance strips tabs and
 * reflows the text. The constructor picks an error or information icon and builds the content.
 * setVisible decides what actually appears: it ignores blank messages, keeps an already-showing
 * popup with the same text for that component, hides one with different text, and refuses texts
 * the user opted out of. A popup hides when its text is clicked, and once it has been shown it
 * also hides when it loses focus.
 */
package com.misaza.ui.widgets;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.UIManager;

public class PopupMessage extends MessageWindow{

	private static final long serialVersionUID = 8384186899512899068L;

	public static final int TIMEOUT = 2000;

	/**
	 * Keyed by parent component, holding the popup last shown for it; shared by all instances.
	 */
	private static Hashtable visiblePopups = new Hashtable();
	/**
	 * Message texts the user opted out of; static, so the choice holds for every later popup with
	 * the same text while the class stays loaded.
	 */
	private static List<String> doNotShow = new ArrayList<String>();
	
	/**
	 * Set by setVisible; before that, focus loss does not hide the popup.
	 */
	boolean timesUp = false;
	
	private JCheckBox disableCB;//allows to user to confirm disable...
	
	private String message;
	
	boolean disabled = false;//set to true after not show again checkbox has been checked...
	private boolean showDisable = false;
	private Icon icon;
	
	public static PopupMessage getInstance(JFrame owner, JComponent parent, String message, boolean showDisable){
		message = removeTabs(message);
		message = normalizeText(message);
		return new PopupMessage(owner,parent, message.trim(), showDisable);
	}
	
	/**
	 * Only text starting with "(" and containing ")" changes. A blank line follows the head, body
	 * newlines become spaces except leading or trailing ones, which are dropped, and carriage
	 * returns are deleted. Example: "(Cost) a\nb" gives "(Cost)\n\n a b".
	 */
	public static String normalizeText(String message){
		String head;
		String body;
		String text = message;
		text = text.trim();
		int i = 0;
		if(text.startsWith("(") && text.indexOf(")") > 0){
		    i = text.indexOf(")") + 1;
		}
	    if (i > 0) {
	      head = text.substring(0, i) + "\n\n";
	      body = text.substring(i, text.length());
	      while (body.indexOf("\n") >= 0){
	    	  if(body.indexOf("\n") == 0){
	    		  body = body.substring(1, body.length());
	    	  }else if(body.indexOf("\n") < body.length()-1){
	    		  String rem = body.substring(0, body.indexOf("\n"));
	    		  String add = body.substring(body.indexOf("\n")+1, body.length());
	    		  body = rem+" "+add;
	    	  }else{
	    		  body = body.substring(0, body.length()-1);
	    	  }
	      }
	      while (body.indexOf("\r") >= 0){
	    	  if(body.indexOf("\r") == 0){
	    		  body = body.substring(1, body.length());
	    	  }else if(body.indexOf("\r") < body.length()-1){
	    		  String rem = body.substring(0, body.indexOf("\r"));
	    		  String add = body.substring(body.indexOf("\r")+1, body.length());
	    		  body = rem+add;
	    	  }else{
	    		  body = body.substring(0, body.length()-1);
	    	  }
	      }	      
	      text = head+body;
	  }	
	  return text;

	}
	
	/**
	 * Deletes every tab character, wherever it sits.
	 */
	public static String removeTabs(String message){
		String text = message;
		//remove any tabs
		while (text.indexOf("\t") >= 0){
	    	  if(text.indexOf("\t") == 0){
	    		  text = text.substring(1, text.length());
	    	  }else if(text.indexOf("\t") < text.length()-1){
	    		  String rem = text.substring(0, text.indexOf("\t"));
	    		  String add = text.substring(text.indexOf("\t")+1, text.length());
	    		  text = rem+add;
	    	  }else{
	    		  text = text.substring(0, text.length()-1);
	    	  }
	      }
	  return text;
	}
	
	//constructors
	private PopupMessage(JFrame owner, JComponent parent, String message, boolean showDisable){
		super(owner, parent, message);
		this.message = message.trim();
		this.showDisable = showDisable;
		if(showDisable){
			icon = UIManager.getIcon("OptionPane.errorIcon");
		}else{
			icon = UIManager.getIcon("OptionPane.informationIcon");
		}

		init();
		initListeners();
	}//end constructors
	
	
	
	protected void init(){
		super.init();
		
		//disable checkbox
		disableCB = new JCheckBox("Do not show this again");
		// Ticking records this exact text so later popups with the same text stay hidden too, then
		// hides this one.
		disableCB.addActionListener(new ActionListener(){

			public void actionPerformed(ActionEvent arg0) {
				disabled = true;
				doNotShow.add(message);
				setVisible(false);				
			}
			
		});
		disableCB.setOpaque(false);
		
		GridBagConstraints cBag = new GridBagConstraints();
		
		cBag.fill = GridBagConstraints.NONE;
		cBag.anchor = GridBagConstraints.NORTH;
		cBag.gridx = 0;
		cBag.gridy = 0;
		cBag.gridwidth = 1;
		cBag.gridheight = 1;
		cBag.weightx = 0.0;
		cBag.weighty = 0.0;
		cBag.insets = new Insets(0,5,5,5);
		// The icon goes in the first cell, and the opt-out box goes on the next row spanning two
		// columns.
		getContentPane().add(new JLabel(icon), cBag);
		
		cBag.gridy++;
		cBag.gridwidth = 2;
		
		cBag.anchor = GridBagConstraints.SOUTH;
		if(showDisable){
			getContentPane().add(disableCB,cBag);
		}
		
		pack();
		
	}//end init method
	
	
	protected void initListeners(){
		
		// Clicking the message text closes the popup.
		editor.addMouseListener(new MouseAdapter(){
			@Override
			public void mouseClicked(MouseEvent event){
				setVisible(false);
				
			}});
			
		editor.addKeyListener(new KeyAdapter(){
			
		});
		
		this.addMouseListener(new MouseAdapter(){
			
		});
		
		this.addKeyListener(new KeyAdapter(){
			
		});
		
		this.addFocusListener(new FocusListener(){

			public void focusGained(FocusEvent arg0) {
				
			}
			public void focusLost(FocusEvent arg0) {
				if(timesUp){
					PopupMessage.this.setVisible(false);					
				}
					
			}});
		
		addWindowFocusListener(new WindowFocusListener(){

			public void windowGainedFocus(WindowEvent arg0) {
				
			}

			// Before the popup has been shown, losing window focus brings it back to the front
			// instead of hiding it.
			public void windowLostFocus(WindowEvent arg0) {
				if(timesUp){
					PopupMessage.this.setVisible(false);
				}else{
					toFront();
				}
				
			}
			
		});
	}//end initlisteners method
	
	protected void setParent(JComponent parent){
		this.parent = parent;
	}

	/**
	 * This method sets the visibility of the popup.
	 * The parent component and the owner window must not be null,
	 * also there must be text in the popup.
	 * If a popup for this parent is visible and this popup's text is not
	 * identical to that popup, then the visible popup is hidden and this
	 * popup is shown. If the text is the same, then nothing happens
	 * and this popup stays hidden.
	 */
	@Override
	public void setVisible(boolean visible){
		// A popup without a component, owner or non-blank text is never shown or hidden.
		if(parent == null) return;
		if(owner == null) return;
		if(this.message == null) return;
		if(this.message.trim().length() == 0) return;

		// Same text already showing for this component means return without showing. Different
		// text hides the other popup first, whose own setVisible(false) drops the table entry.
		if(visible && !disabled && !doNotShow.contains(message) && visiblePopups.get(parent) != null){
			
			PopupMessage temp = (PopupMessage)visiblePopups.get(parent);
			if(temp.message.equals(message)){
				return;
			}else{
				((PopupMessage)visiblePopups.get(parent)).setVisible(false);
			}
		}else if(visible == false && visiblePopups.get(parent) != null){
			visiblePopups.remove(parent);
		}
		
		// Opted-out texts are hidden even for visible=true, before being registered in the table.
		if(disabled){
			super.setVisible(false);
			return;
		}
		if(doNotShow.contains(message)){
			super.setVisible(false);
			return;
		}
		
		if(visible){
			visiblePopups.put(parent, this);
		}
		
		// Marks the popup as shown, which enables hiding on focus loss.
		timesUp = true;
		
		super.setVisible(visible);
		
		// Only popups with the opt-out box beep when shown.
		if(visible && showDisable){	
    		Toolkit tk = Toolkit.getDefaultToolkit();
    		tk.beep();
    	}
		
	}
	
}
