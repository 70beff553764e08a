package com.misaza.ui.widgets;

import com.misaza.model.NumericDocument;
import com.misaza.objects.GenericObject;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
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

/**
 * A numeric level editor that uses a JTextField for displaying/editing the value.  LevelTF
 * includes an increment (>) and decrement (<) Button next to the JTextField.
 *
 */
public class LevelTF extends JComponent {

	/** serialVersionUID **/
	private static final long serialVersionUID = -5052663705888531663L;

	/** starting value **/
	int start;

	/** maximum value allowed **/
	int max;

	/** minimum value allowed **/
	int min;

	/** value prior to change **/
	int oldVal = -999999;

	/** holder for result of change **/
	int holder = 0;

	/** location of value **/
	JTextField tf;

	/** button for incrementing the value **/
	JButton inc;

	/** button for decrementing the value **/
	JButton dec;

	/** change listener of value **/
	DocumentListener tfListener;

	/** whether the user is holding down the increment button or not **/
	boolean incMouseDown;

	/** whether the user is holding down the decrement button or not **/
	boolean decMouseDown;

	/** the object we track changes for/with **/
	private GenericObject trackObject;

	/**
	 * Constructs an instance given the starting value and the lowest and highest values allowed.
	 *
	 * @param start starting value
	 * @param max the highest value allowed for this level tf
	 * @param min the lowest value allowed for this level tf
	 */
	public LevelTF(int start, int max, int min) {
		// Layout, widgets, listeners and contents are set up in this order because the listeners
		// attach to the widgets that initWidgets creates.
		setLayout(new BorderLayout());
		this.start = start;
		this.max = max;
		this.min = min;
		// oldVal starts equal to start, so the first setCurrent call below fires no "Level"
		// property change.
		oldVal = this.start;
		holder = this.start;
		initWidgets();
		initListeners();
		layoutComponent();
		setCurrent(this.start);
	}

	/**
	 * Sets the object this component corresponds to.
	 *
	 * @param trackObject the object this component corresponds to
	 */
	public void setTrackObject(GenericObject trackObject) {
		this.trackObject = trackObject;
	}

	/**
	 * Returns the object this component corresponds to.
	 *
	 * @return the object this component corresponds to
	 */
	public GenericObject getTrackObject() {
		return trackObject;
	}

	/**
	 * Returns the current value in this component's value.
	 *
	 * @return the current value in this component's value
	 */
	public int getCurrent() {
		return holder;
	}

	/**
	 * Overrides the super minimum size.  The minimum size is restricted to the preferred size.
	 *
	 * @return the minimum size restricted to the preferred size
	 */
	@Override
	public Dimension getMinimumSize() {
		return super.getPreferredSize();
	}

	/**
	 * Initializes the component listeners.
	 * <p/>
	 * The <code>inc</code> and <code>dec</code> buttons increment and decrement the value when
	 * clicked, and keep repeating the change while the mouse button is held down on them.  The
	 * longer the button is held, the faster the value changes.
	 * <p/>
	 * The <code>tfListener</code> listens for changes in the value of the text.  A value above the
	 * maximum or below the minimum is replaced by the maximum or minimum respectively, a blank value
	 * is ignored, and a non-numeric value is reset to the current value.
	 */
	private void initListeners() {
		// Text that does not parse counts as 0, so the first click on unparsable text gives 1.
		// Values above max are dropped rather than clamped.
		inc.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				int value = 0;
				try {
					value = Integer.parseInt(tf.getText());
				} catch (NumberFormatException nfe) {
				}
				value++;
				if (value <= max) {
					setCurrent(value);
				}
			}
		});
		// While the button is held, a background thread repeats the increment. An existing runner
		// that is still alive is reused, so repeated presses start no second thread.
		inc.addMouseListener(new MouseAdapter() {
			Thread runner;
			// A field rather than a local, because the Runnable passed to invokeAndWait reads it.
			int current;
			int pressVal;

			@Override
			public void mousePressed(MouseEvent e) {
				incMouseDown = true;
				pressVal = holder;
				if (runner == null || !runner.isAlive()) {
					runner = new Thread() {
						@Override
						public void run() {
							int count = 0;
							while (incMouseDown) {
								try {
									// The first repeat comes after 1000 ms, the next ten after 500
									// ms each, and every later one after 200 ms.
									Thread.sleep((count == 0 ? 1000 : (count > 10 ? 200 : (count > 50 ? 100 : 500))));
									count++;
									// The flag is checked again after the sleep, so releasing the
									// button during the wait adds no extra step.
									if (!incMouseDown) {
										break;
									}
									current = Integer.parseInt(tf.getText());
									current++;
									if (current <= max) {
										// setCurrent touches Swing components, so it runs on the
										// event thread. This thread waits for it so the next step
										// reads the updated text.
										SwingUtilities.invokeAndWait(new Runnable() {
											@Override
											public void run() {
												setCurrent(current);
											}
										});
									} else {
										break;
									}
								} catch (Exception e) {
									// Any failure, such as unparsable text or an interrupted
									// sleep, ends the repeat.
									break;
								}
							}
						}
					};
					runner.start();
				}
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				incMouseDown = false;
				/**
				 * Indicate Level change... (called only when mouse up)... fire up old and new value
				 */
				firePropertyChange("Level", pressVal, holder);
			}
		});
		inc.addFocusListener(new FocusListener() {
			@Override
			public void focusGained(FocusEvent e) {
			}

			@Override
			public void focusLost(FocusEvent e) {
				// Losing focus ends any repeat, so a release that is never seen cannot leave the
				// thread running.
				incMouseDown = false;
				firePropertyChange("Level", holder - 1, holder);
			}
		});

		dec.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				int value = 0;
				try {
					value = Integer.parseInt(tf.getText());
				} catch (NumberFormatException nfe) {
				}
				value--;
				if (value >= min) {
					setCurrent(value);
				}
			}
		});
		// Mirrors the increment handling, stepping down and stopping at min.
		dec.addMouseListener(new MouseAdapter() {
			Thread runner;
			int current;
			int pressVal;

			@Override
			public void mousePressed(MouseEvent e) {
				decMouseDown = true;
				pressVal = holder;
				if (runner == null || !runner.isAlive()) {
					runner = new Thread() {
						@Override
						public void run() {
							int count = 0;
							while (decMouseDown) {
								try {
									Thread.sleep((count == 0 ? 1000 : (count > 10 ? 200 : (count > 50 ? 100 : 500))));
									count++;
									if (!decMouseDown) {
										break;
									}
									current = Integer.parseInt(tf.getText());
									current--;
									if (current >= min) {
										SwingUtilities.invokeAndWait(new Runnable() {
											@Override
											public void run() {
												setCurrent(current);
											}
										});
									} else {
										break;
									}
								} catch (Exception e) {
									break;
								}
							}
						}
					};
					runner.start();
				}
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				decMouseDown = false;
				firePropertyChange("Level", pressVal, holder);
			}
		});
		dec.addFocusListener(new FocusListener() {
			@Override
			public void focusGained(FocusEvent e) {
			}

			@Override
			public void focusLost(FocusEvent e) {
				decMouseDown = false;
				firePropertyChange("Level", holder - 1, holder);
			}
		});

		// The three callbacks share one rule. Blank text is ignored so the user can clear the
		// field and type. A value within range is taken as is. A value below min is also taken
		// while the current value is itself below min. Anything else is clamped, so with max 20,
		// typing 25 becomes 20. Unparsable text is rewritten with the current value.
		tfListener = new DocumentListener() {
			@Override
			public void changedUpdate(DocumentEvent e) {
				if (tf.getText().trim().length() == 0) {
					return;
				}
				try {
					int parseInt = Integer.parseInt(tf.getText());
					if (parseInt <= max && (parseInt >= min || getCurrent() < min)) {
						setCurrent(parseInt);
					} else if (parseInt > max) {
						setCurrent(max);
					} else if (parseInt < min) {
						setCurrent(min);
					}
				} catch (NumberFormatException nfe) {
					setCurrent(getCurrent());
				}
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				if (tf.getText().trim().length() == 0) {
					return;
				}
				try {
					int parseInt = Integer.parseInt(tf.getText());
					if (parseInt <= max && (parseInt >= min || getCurrent() < min)) {
						setCurrent(parseInt);
					} else if (parseInt > max) {
						setCurrent(max);
					} else if (parseInt < min) {
						setCurrent(min);
					}
				} catch (NumberFormatException nfe) {
					setCurrent(getCurrent());
				}
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				if (tf.getText().trim().length() == 0) {
					return;
				}
				try {
					int parseInt = Integer.parseInt(tf.getText());
					if (parseInt <= max && (parseInt >= min || getCurrent() < min)) {
						setCurrent(parseInt);
					} else if (parseInt > max) {
						setCurrent(max);
					} else if (parseInt < min) {
						setCurrent(min);
					}
				} catch (NumberFormatException nfe) {
					setCurrent(getCurrent());
				}
			}
		};
		tf.getDocument().addDocumentListener(tfListener);
		tf.addFocusListener(new FocusListener() {
			@Override
			public void focusGained(FocusEvent e) {
				tf.selectAll();
			}

			@Override
			public void focusLost(FocusEvent e) {
				// A field left blank gets the current value back, because blank text never reaches
				// setCurrent.
				if (tf.getText().trim().length() == 0) {
					tf.setText(getCurrent() + "");
				}
				incMouseDown = false;
				decMouseDown = false;
			}
		});

		this.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent evt) {
				incMouseDown = false;
				decMouseDown = false;
			}
		});
	}

	/**
	 * Creates the components of the level tf, instantiating the inc and dec buttons.
	 */
	private void initWidgets() {
		int columns = 4;
		// Wider field for large ranges, so max 99999 gets 7 columns.
		if (max > 9999) {
			columns = 7;
		}
		// The document also receives the bounds, so typed input is limited as well as the stepped
		// value.
		tf = new JTextField(new NumericDocument(max, min), start + "", columns);
		tf.setHorizontalAlignment(JTextField.CENTER);
		inc = new JButton(">");
		inc.setMargin(new Insets(0, 0, 0, 0));
		// The buttons never take focus, so clicking them leaves keyboard focus where it was.
		inc.setFocusable(false);
		dec = new JButton("<");
		dec.setMargin(new Insets(0, 0, 0, 0));
		dec.setFocusable(false);
	}

	/**
	 * Adds the components of the level tf to the panel.
	 */
	private void layoutComponent() {
		add(dec, BorderLayout.WEST);
		add(tf, BorderLayout.CENTER);
		add(inc, BorderLayout.EAST);
	}

	/**
	 * Sets the next value for the level tf and updates the enabled state of the inc and dec
	 * buttons.  A property change is fired only if the value differs from the old value and
	 * neither button is being held down.
	 *
	 * @param i the next value for the level tf
	 */
	public synchronized void setCurrent(int i) {
		holder = i;
		tf.getDocument().removeDocumentListener(tfListener);
		try {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					// Skipping an identical setText avoids a document event that would call
					// setCurrent again.
					if (tf.getText().equals(holder + "")) {
						return;
					}
					tf.setText(holder + "");
				}
			});
		} catch (Exception e) {
		}

		if (holder >= max) {
			inc.setEnabled(false);
		} else {
			inc.setEnabled(true);
		}

		if (holder <= min) {
			dec.setEnabled(false);
		} else {
			dec.setEnabled(true);
		}
		// now handle listener
		if (holder != oldVal) {
			int tmp = oldVal;
			oldVal = holder;
			if (!(incMouseDown || decMouseDown)) {
				firePropertyChange("Level", tmp, holder);
			}
		}
		tf.getDocument().addDocumentListener(tfListener);
	}

	/**
	 * Enables/disables the tf, inc and dec components based on parameter.
	 *
	 * @param enabled Whether or not these components are enabled or disabled
	 */
	@Override
	public void setEnabled(boolean enabled) {
		tf.setEnabled(enabled);
		inc.setEnabled(enabled);
		dec.setEnabled(enabled);
	}

	/**
	 * Sets max value of level tf.
	 *
	 * @param max max value of level tf
	 */
	public void setMax(int max) {
		this.max = max;
		((NumericDocument) tf.getDocument()).setMax(this.max);
		// A current value above the new max is clamped through setCurrent, which also updates the
		// buttons and fires the change. Otherwise only the increment button's state needs
		// adjusting.
		if (getCurrent() > this.max) {
			setCurrent(this.max);
		} else if (getCurrent() < this.max) {
			inc.setEnabled(true);
		} else {
			inc.setEnabled(false);
		}
	}

	/**
	 * Sets min value of level tf.
	 *
	 * @param min min value of level tf
	 */
	public void setMin(int min) {
		this.min = min;
		((NumericDocument) tf.getDocument()).setMin(this.min);
		// A current value below the new min is clamped through setCurrent. Otherwise only the
		// decrement button's state needs adjusting.
		if (getCurrent() < this.min) {
			setCurrent(this.min);
		} else if (getCurrent() > this.min) {
			dec.setEnabled(true);
		} else {
			dec.setEnabled(false);
		}
	}
}
