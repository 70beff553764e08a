/*
 * Edits a number in quarter steps through a text field between a decrement and an increment
 * button, keeping the exact value in current and showing it as whole-plus-fraction text such as
 * "+1 1/2" or, in multiplier mode, "x2". Typed text goes through checkTF, which parses it and
 * calls setCurrent. Button clicks and the threads that repeat while a button is held also end in
 * setCurrent, which rewrites the text with its own document listener detached, enables or disables
 * the buttons at the bounds and fires a "Level" property change when the value moved. In
 * multiplier mode the stored value is one below the displayed factor.
 */
package com.misaza.ui.widgets;

import com.misaza.model.FractionDocument;
import com.misaza.model.MultiplierDocument;
import com.misaza.util.Rounder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

public class FractionTF extends JComponent {

	private static final long serialVersionUID = -3419149473699452202L;
	/**
	 * The exact value; the text shows it snapped to the nearest quarter, so getCurrent can be more
	 * precise than the field.
	 */
	double current;
	double max;
	double min;
	JTextField tf;
	JButton inc;
	JButton dec;
	DocumentListener tfListener;
	/**
	 * Set by the mouse and focus listeners and polled by the repeat threads, which stop once it is
	 * false.
	 */
	boolean incMouseDown;
	boolean decMouseDown;
	boolean useMultiplier = false;
	/**
	 * Sentinel, so the first setCurrent, run by the constructor, fires "Level" unless the value
	 * happens to equal it.
	 */
	double oldVal = -9999999.0;

	public FractionTF(double current, double max, double min) {
		super();
		this.setLayout(new BorderLayout());
		this.current = current;
		this.max = max;
		this.min = min;
		if (max < min) max = min;
		if (this.current < min) this.current = min;
		if (this.current > max) this.current = max;
		// Widgets must exist before listeners attach to them; setCurrent runs last to set the
		// button states.
		this.initWidgets();
		this.initListeners();
		this.layoutComponent();
		this.setCurrent(this.current);
	}
	
	/**
	 * Same as the first constructor but can switch to multiplier parsing and display; the flag is
	 * set before initWidgets so the matching document type and initial text are chosen.
	 */
	public FractionTF(double current, double max, double min, boolean multiplier) {
		super();
		this.setLayout(new BorderLayout());
		this.useMultiplier = multiplier;
		this.current = current;
		this.max = max;
		this.min = min;
		if (max < min) max = min;
		if (this.current < min) this.current = min;
		if (this.current > max) this.current = max;
		this.initWidgets();
		this.initListeners();
		this.layoutComponent();
		this.setCurrent(this.current);
	}

	// Parses the typed text ("+1 1/2", "x2 1/4", ...) and applies it when valid
	void checkTF(){
		
		String text = tf.getText();
		// An empty field is left alone so the user can clear it before typing; current keeps its
		// last value.
		if (text.length() == 0) return;
		try{
			
			int sign = 1;
			int whole = 0;
			int num = 0;
			int denom = 0;
			
			if (!useMultiplier){
			
				if (text.startsWith("+"))
					text = text.substring(1, text.length());
				else if (text.startsWith("-")){
					text = text.substring(1, text.length());
					sign = -1;
				}
				if (text.length() == 0){ 
					this.setForeground(Color.red);
					return;
				}
				
				// Accepted forms are "W N/D", "N/D" and "W"; a slash at the end, as while typing
				// "1/", leaves denom at 0.
				if (text.indexOf(" ") > 0){
					
					whole = Integer.parseInt(text.substring(0, text.indexOf(" ")));
					text = text.substring(text.indexOf(" ") + 1, text.length());
					if (text.indexOf("/") > 0){
						
						num = Integer.parseInt(text.substring(0, text.indexOf("/")));
						if (text.indexOf("/") < text.length() - 1)
							denom = Integer.parseInt(text.substring(text.indexOf("/") + 1, text.length()));
						
					}
					
				}
				
				else if (text.indexOf("/") > 0){
					
					num = Integer.parseInt(text.substring(0, text.indexOf("/")));
					if (text.indexOf("/") < text.length() - 1)
						denom = Integer.parseInt(text.substring(text.indexOf("/") + 1, text.length()));					
					
				}
				
				else {
					
					whole = Integer.parseInt(text);	
				}
				
				whole = whole * sign;
				
				// In this method only the whole part is checked against the bounds.
				if (whole < this.min || whole > this.max){
					tf.setForeground(Color.red);
					return;
				}
				// A numerator without a denominator is incomplete input and is shown red without
				// storing.
				if (num > 0 && denom == 0){
					tf.setForeground(Color.red);
					return;
				}
				
				tf.setForeground(Color.black);
				
				double value = whole;
				
				if (denom != 0){
					
					// The sign is undone, the fraction added and the sign put back: "-1 1/2" gives
					// whole -1, then (1 + 0.5) * -1 = -1.5.
					value = ((whole * sign) + (((double) num) / denom)) * sign;
					
				}
				
				// Runs inside a document notification, so Swing rejects setCurrent's setText with
				// IllegalStateException, which setCurrent swallows; current updates but the typed
				// text stays until a focus change reformats it.
				this.setCurrent(value);
			
			}
			else {
				
				// Multiplier text may start with "x" and then "-"; the number forms match the
				// plain mode.
				if (text.startsWith("x"))
					text = text.substring(1, text.length());
				
				if (text.startsWith("-")){
					text = text.substring(1, text.length());
					sign = -1;
				}
				
				if (text.length() == 0){
					this.setForeground(Color.red);
					return;
				}
				
				if (text.indexOf(" ") > 0){
					
					whole = Integer.parseInt(text.substring(0, text.indexOf(" ")));
					text = text.substring(text.indexOf(" ") + 1, text.length());
					if (text.indexOf("/") > 0){
						
						num = Integer.parseInt(text.substring(0, text.indexOf("/")));
						if (text.indexOf("/") < text.length() - 1)
							denom = Integer.parseInt(text.substring(text.indexOf("/") + 1, text.length()));
						
					}
					
				}
				
				else if (text.indexOf("/") > 0){
					
					num = Integer.parseInt(text.substring(0, text.indexOf("/")));
					if (text.indexOf("/") < text.length() - 1)
						denom = Integer.parseInt(text.substring(text.indexOf("/") + 1, text.length()));					
					
				}
				
				else {
					
					whole = Integer.parseInt(text);	
				}
				
				whole = whole * sign;
				
				if (num > 0 && denom == 0){
					tf.setForeground(Color.red);
					return;
				}
				
				tf.setForeground(Color.black);
				
				double value = whole;
				
				if (denom != 0){
					
					value = ((whole * sign) + (((double) num) / denom)) * sign;
					
				}
				
				// A multiplier is stored one lower: "x1 1/2" gives 1.5 - 1 = 0.5.
				value -= 1.0;
				
				// Out-of-range multipliers are marked red but still stored, while the plain mode
				// returns before storing.
				if (value < this.min || value > this.max)
					tf.setForeground(Color.red);
				this.setCurrent(value);
			}	
			
		}
		catch(Exception ex){
			
			// Any parse failure, such as non-digits, re-applies the last good value without
			// changing current.
			this.setCurrent(current);
			ex.printStackTrace();
			
		}
		
	}
	
	public double getCurrent(){ return this.current; }
	
	public Document getDocument(){ return this.tf.getDocument(); }	
	
	public String getFraction(double value){
		
		return this.getFraction(value, useMultiplier);
		
	}
	
	private String getFraction(double value, boolean multiplier){
		
		String aug = "";
		
		// Zero maps to the neutral text: "+0" in plain mode and "x1" for a multiplier, since it is
		// stored one lower.
		if (value == 0){
			if (multiplier) return "x1"; 
			else
				return "+0";
		}
		
		// Multipliers show the stored value plus one: the whole part is incremented and any
		// remainder is formatted through the plain path with its "+" stripped; a negative value is
		// written as a reciprocal "x1/N".
		if (multiplier){
			
			aug = "x";
			boolean negative = false;
			if (value < 0){
				negative = true;
				value = Math.abs(value);
			}
			
			String frac = "";
			long whole = Rounder.roundDown(value + 0.0000001);
			if (whole < value){
				
				frac = getFraction(value - whole, false);
				if (frac.startsWith("+")){
					frac = frac.substring(1, frac.length());
				}
				
			}
			
			if (frac.trim().length() > 0){
				
				frac = " " + frac;
				
			}
			
			String result = "";
			
			whole++;
			
			if (negative)
				result = aug + "1/" + whole + frac;
			else
				result = aug + whole + frac;
				
			return result;
			
		}
		
		
		if (value < 0)
			aug += "-";
		else
			aug += "+";
		
		value = Math.abs(value);
		
		// Values above one write their whole part after the sign and keep only the remainder;
		// exactly 1 skips this and snaps to "+1" below.
		if (value > 1){
			
			if (multiplier){
				
				aug += (int) (Rounder.roundDown(value + 1.0));
				
			}
			else
				aug += (int) Rounder.roundDown(value);
			
			value -= Rounder.roundDown(value);
			
		}
		
		if (value == 0) return aug;
		
		// The remainder snaps to the nearest of 1/4, 1/2, 3/4 or 1, the earlier test winning ties:
		// 0.3 gives "+1/4", and a tiny remainder such as 0.05 also shows as 1/4 because its
		// difference beats the starting 1.0.
		double smallestDiff = 1.0;
		String frac = "";
		
		if (Math.abs(0.25 - value) < smallestDiff){
			
			smallestDiff = Math.abs(0.25 - value);
			frac = "1/4";
			
		}
		
		if (Math.abs(0.5 - value) < smallestDiff){
			
			smallestDiff = Math.abs(0.5 - value);
			frac = "1/2";
			
		}
		
		if (Math.abs(0.75 - value) < smallestDiff){
			
			smallestDiff = Math.abs(0.75 - value);
			frac = "3/4";
			
		}
		
		// A remainder nearest 1 carries: a written whole part is incremented, "+2" becoming "+3";
		// with only a sign, "+" becomes "+1" and "-" becomes "-1", so 0.9 gives "+1".
		if (Math.abs(1.0 - value) < smallestDiff){
			
			frac = "";
			
			if (aug.length() > 1){
				
				int i = Integer.parseInt(aug.substring(1, aug.length()));
				i++;
				aug = aug.substring(0, 1) + i;
				
			}
			else if (aug.length() == 1 && !aug.equals("+") && !aug.equals("-") && !aug.equals("x")){
				
				int i = Integer.parseInt(aug);
				
				aug = "" + (i + 1);
				
			}
			else if (!aug.trim().equals("") && !aug.trim().equals("+"))
				aug = "-1";
			else
				aug = "+1";
		}
		
		// A space separates whole and fraction only when digits follow the sign; trim drops it
		// again when no fraction was added.
		if (aug.length() > 1)			
			aug += " ";
				
		return (aug + frac).trim();
		
	}	
	
	private void initListeners(){
		
		// One click steps 0.25 and ignores a step that would pass max.
		this.inc.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent event) {
			
				double newVal = current + 0.25;
				if (newVal <= max)
					setCurrent(newVal);
			
			}			
		});
		
		// Holding the button runs one repeat thread; the isAlive check keeps a second press from
		// starting another while it runs.
		this.inc.addMouseListener(new MouseAdapter(){
			
			Thread runner;
			double check;
			
			@Override
			public void mousePressed(MouseEvent e) {
			
				incMouseDown = true;
				if (runner == null || !runner.isAlive()){
					
					runner = new Thread(){
						
						@Override
						public void run() {
						
							int count = 0;
							while (incMouseDown){
								
								try{
								
									// Waits 1 s before the first repeat, 500 ms for the next ten,
									// 200 ms for the forty after that and 100 ms from then on, so
									// holding speeds up.
									Thread.sleep(count == 0 ? 1000 : 
										(count > 50 ? 100 : 
											(count > 10 ? 200 : 500)));
									count++;
									if (!incMouseDown) return;
									// check is a field so the Runnable can read it; invokeAndWait
									// blocks until setCurrent has run on the event thread, so the
									// next step reads the updated current.
									check = current + 0.25;
									if (check <= max){										
										
										SwingUtilities.invokeAndWait(new Runnable(){
											
											@Override
											public void run() {
											
												setCurrent(check);
												
											}			
										});	
									}
									else
										return;
									
								}
								
								catch(Exception ex){
									
									// Interruption or a failure inside invokeAndWait ends the
									// repeat.
									return;
									
								}
								
							}
						
						}
						
					};
					
					runner.start();
						
				}
				
			}
			
			public void mouseReleased(MouseEvent e) {
						
				incMouseDown = false;
				
			}

		});
		
		// Losing focus also clears the flag, ending a repeat thread at its next wake-up.
		this.inc.addFocusListener(new FocusListener(){

			@Override
			public void focusGained(FocusEvent event) {}

			@Override
			public void focusLost(FocusEvent event) {
				incMouseDown = false;				
			}			
		});

		
		// Mirrors the increment side with a step of -0.25 checked against min.
		this.dec.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent event) {
			
				double newVal = current - 0.25;
				if (newVal >= min)
					setCurrent(newVal);
			
			}			
		});
		
		// Same repeat thread and timing as the increment button, stepping down and stopping at
		// min.
		this.dec.addMouseListener(new MouseAdapter(){
			
			Thread runner;
			double check;
			
			@Override
			public void mousePressed(MouseEvent e) {
			
				decMouseDown = true;
				if (runner == null || !runner.isAlive()){
					
					runner = new Thread(){
						
						@Override
						public void run() {
						
							int count = 0;
							while (decMouseDown){
								
								try{
								
									Thread.sleep(count == 0 ? 1000 : 
										(count > 50 ? 100 : 
											(count > 10 ? 200 : 500)));
									count++;
									if (!decMouseDown) return;
									check = current - 0.25;
									if (check >= min){										
										
										SwingUtilities.invokeAndWait(new Runnable(){
											
											@Override
											public void run() {
											
												setCurrent(check);
												
											}			
										});	
									}
									else
										return;
									
								}
								
								catch(Exception ex){
									
									return;
									
								}
								
							}
						
						}
						
					};
					
					runner.start();
						
				}
				
			}
			
			public void mouseReleased(MouseEvent e) {
						
				decMouseDown = false;
				
			}

		});
		
		this.dec.addFocusListener(new FocusListener(){

			@Override
			public void focusGained(FocusEvent event) {}

			@Override
			public void focusLost(FocusEvent event) {
				decMouseDown = false;				
			}			
		});
		
		// Every document change, each keystroke included, reparses the text; setCurrent detaches
		// this listener so its own rewrites are not parsed again.
		this.tfListener = new DocumentListener(){

			@Override
			public void changedUpdate(DocumentEvent event) {
				checkTF();
				
			}

			@Override
			public void insertUpdate(DocumentEvent event) {
				checkTF();				
			}

			@Override
			public void removeUpdate(DocumentEvent event) {
				checkTF();				
			}			
		};
		this.tf.getDocument().addDocumentListener(this.tfListener);
		
		// Entering or leaving the field rewrites it from current; outside a document notification
		// the setText succeeds, so partial text such as "1/" is replaced by the canonical form.
		this.tf.addFocusListener(new FocusListener(){
			
			@Override
			public void focusGained(FocusEvent event) {
				setCurrent(current);				
			}

			@Override
			public void focusLost(FocusEvent event) {
				setCurrent(current);
				
			}
			
		});
		
	}
	
	private void initWidgets(){
		
		// The document type follows the mode and gets the bounds; the initial text comes from
		// getFraction, so useMultiplier must already be set.
		if (this.useMultiplier)
			this.tf = new JTextField(new MultiplierDocument(max, min), getFraction(current), 5);
		else
			this.tf = new JTextField(new FractionDocument(max, min), getFraction(current), 5);
		this.tf.setHorizontalAlignment(JTextField.CENTER);
		this.inc = new JButton(">");
		this.inc.setMargin(new Insets(0,0,0,0));
		this.dec = new JButton("<");
		this.dec.setMargin(new Insets(0,0,0,0));
		
	}
	
	private void layoutComponent(){
		
		this.add(this.dec, BorderLayout.WEST);
		this.add(this.tf, BorderLayout.CENTER);
		this.add(this.inc, BorderLayout.EAST);
		
	}
	
	public void setCurrent(double current){
		
		// Detached so the setText below does not run checkTF again.
		this.tf.getDocument().removeDocumentListener(this.tfListener);
		// Store the value first so document listeners see the new value during setText
		this.current = current;
		try{ this.tf.setText(getFraction(current)); } catch(Exception ex){}
		// Buttons are off at a bound or whenever the field is disabled, so a disabled widget stays
		// disabled through value changes.
		if (this.getCurrent() >= this.max || !this.tf.isEnabled())
			this.inc.setEnabled(false);
		else
			this.inc.setEnabled(true);
		if (this.getCurrent() <= this.min || !this.tf.isEnabled())
			this.dec.setEnabled(false);
		else
			this.dec.setEnabled(true);
		// Fires only for a new value, passing the previous one as old value; calls that repeat the
		// same number, as on focus changes, fire nothing.
		if (this.getCurrent() != this.oldVal){
			double old = this.oldVal;
			this.oldVal = this.getCurrent();
			firePropertyChange("Level", old, this.getCurrent());
		}
		this.tf.getDocument().addDocumentListener(this.tfListener);
		
	}
	
	/**
	 * Enabling re-runs setCurrent so an arrow at min or max is disabled again; disabling turns off
	 * all three parts.
	 */
	public void setEnabled(boolean enabled){
		
		this.tf.setEnabled(enabled);
		this.inc.setEnabled(enabled);
		this.dec.setEnabled(enabled);
		if (enabled){
			this.setCurrent(this.getCurrent());
		}
			
	}

}
