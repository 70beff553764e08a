/*
 * Shows an ordered, flat list of character objects in a one-table internal frame, with move,
 * insert, edit and delete buttons and a right-click menu for clipboard and modifier actions. A
 * List entry is stored in the flat ArrayList directly followed by its children. Moves, inserts,
 * deletes and level changes edit the flat list and the List's own child collection together so the
 * two stay in step. Each change marks the active hero dirty and ends in updateTotal, which
 * recomputes the title totals, refreshes the table model and restores the selection. The
 * selectedIndex field mirrors the table's selected row and is resynchronised from it before most
 * reads, while the locked flag stops selection events fired by the code's own updates from being
 * handled a second time.
 */
package com.misaza.ui;

import com.misaza.HeroDesigner;
import com.misaza.objects.Adder;
import com.misaza.objects.GenericObject;
import com.misaza.objects.List;
import com.misaza.objects.disads.Disadvantage;
import com.misaza.objects.enhancers.Enhancer;
import com.misaza.objects.martialarts.Maneuver;
import com.misaza.objects.modifiers.Modifier;
import com.misaza.objects.perks.Perk;
import com.misaza.objects.powers.Power;
import com.misaza.objects.skills.Skill;
import com.misaza.objects.talents.MageSight;
import com.misaza.objects.talents.Talent;
import com.misaza.ui.dialog.GenericDialog;
import com.misaza.ui.widgets.PopupMessage;
import com.misaza.util.Rounder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public abstract class GenericObjectList extends JInternalFrame
{
	/**
	 * Time in milliseconds of the last selection change or total calculation; a plain left click
	 * within 1000 ms of it is not treated as a click to clear the selection.
	 */
	long lastSet = -1;

	/**
	 * Set while a handler is changing the table or selection, so the selection and mouse listeners
	 * return at once and setSelectedIndex neither requests focus nor scrolls; each path that sets
	 * it clears it again before returning.
	 */
	private boolean	locked;

	protected ActionListener copyListener;

	protected JMenuItem copyMI;

	protected ActionListener cutListener;

	protected JMenuItem cutMI;

	protected JMenuItem defineMI;

	JButton	deleteBtn;

	protected JMenuItem deleteMI;

	JButton	downBtn;

	protected JMenuItem downMI;

	JButton	editBtn;

	protected JMenuItem editMI;

	String column1;

	String column2;

	String column3;

	/**
	 * True only when a non-blank third heading was given; it makes the model report 3 columns
	 * instead of 2 and decides whether column 2 is sized and labelled.
	 */
	boolean col3Present;

	// Widgets
	JButton	insertBtn;

	protected JMenuItem pasteMI;

	protected JMenuItem copyModsMI;

	protected JMenuItem cutModsMI;

	protected JMenuItem pasteModsMI;

	// Other UI components
	protected int selectedIndex = -1;

	protected ActionListener pasteListener;

	protected JPopupMenu	popup;

	// Data
	protected HeroModel model;

	JScrollPane scroll;

	/**
	 * Running totals written on each pass of the setTotalCost loop; with an empty list the loop
	 * body never runs, so they keep their previous values, which for thisTotal starts at -999999.
	 */
	double thisTotal = -999999;

	double thisCarried = 0;

	double thisWeight = 0;

	protected JTable table;

	/**
	 * Flat backing list of all rows, where each List is followed directly by its children and an
	 * object's index is its table row; the constructor keeps the caller's list itself, so edits
	 * here change that list.
	 */
	ArrayList<GenericObject> objects;

	/**
	 * When true, new objects go before the selected row, or at the top with no selection; when
	 * false they go after it, or at the end. Toggled by insertBtn.
	 */
	boolean	insertBefore	= false;

	/**
	 * Run in order at the end of every updateTotal.
	 */
	ArrayList<UpdateListener> listeners;

	/** Records the day/time when the total was last set */
	protected long totalCostCalcTime;

	/** Records the day/time when the indices were last checked */
	protected long checkIndicesTime;
	
	/**
	 * Starts as the frame title; setTotalCost compares it with "Equipment", "Disadvantages" and
	 * "Complications" and may switch between the last two to follow the active template.
	 */
	String	type;

	protected JMenuItem	upMI;

	JButton upBtn;

	public GenericObjectList( String title, String col1Heading, String col2Heading, String col3Heading,
					ArrayList<GenericObject> items )
	{
		// The four false flags make the frame neither resizable, closable, maximizable nor
		// iconifiable.
		super( title, false, false, false, false );
		type = title;
		column1 = col1Heading;
		column2 = col2Heading;
		column3 = col3Heading;
		// A null or whitespace-only third heading leaves the table with two columns.
		if( column3 == null || col3Heading.trim().length() == 0 )
			col3Present = false;
		else
			col3Present = true;
		objects = items;
		listeners = new ArrayList<UpdateListener>();
		// Widgets must exist before initListeners attaches to them, and layoutComponent creates
		// the scroll pane that HeroModel.fireTableDataChanged reads, so these three calls must
		// stay in this order.
		initWidgets();

		initListeners();

		layoutComponent();

		pack();
		setVisible( true );
		toFront();
		setFrameIcon( new ImageIcon( Toolkit.getDefaultToolkit().createImage( new byte[0], 0, 0 ) ) );
	}

	/**
	 * Inserts object at the row from getInsertionIndex and decides whether it joins a neighbouring
	 * List, the neighbour being the row just above the insertion point. Below a List header it
	 * becomes the first child; below a child it goes into that List at the matching offset; a List
	 * that refuses it makes the insertion point skip its children and shows the rejection message.
	 * Example: with [A, L, c1, c2, B], L selected and inserting after, insertPos is 2, and an
	 * accepted X gives [A, L, X, c1, c2, B] while a refused X moves to 2 + 2 = 4, giving [A, L,
	 * c1, c2, X, B].
	 */
	public void addObject( GenericObject object )
	{
		int tnsertPos = getInsertionIndex();
		// Find the available slot before insertPos
		int listPos = tnsertPos - 1;
		// When inserting before at the top, listPos stays at -1, which skips the neighbour check
		// below.
		if( listPos < 0 )
			listPos = 0;
		if( insertBefore )
			listPos = tnsertPos - 1;
		// Shouldn't be possible
		if( listPos >= objects.size() )
			listPos = objects.size() - 1;
		if( listPos >= 0 && objects.size() > 0 )
		{
			GenericObject neighbor = objects.get( listPos );
			if( neighbor instanceof List )
			{
				List list = ( List )neighbor;
				if( !list.objectAllowed( object ) )
				{
					object.setParent( null );
					if( insertBefore )
					{
						// Before a refusing List header, step back one row so the object lands
						// above the header rather than becoming its first row.
						tnsertPos--;
					}
					else
					{
						// After a refusing header, skip over its children; a header at 1 with 2
						// children turns insertPos 2 into 4.
						tnsertPos += list.getObjects().size();
					}
					if( list.getRejectionMessage().trim().length() > 0 )
					{
						PopupMessage.getInstance( HeroDesigner.getAppFrame(), this, list.getRejectionMessage(),
										true ).setVisible( true );
					}
				}
				else
				{
					list.getObjects().add( 0, object );
					object.setParent( list );
				}
			}
			else if( neighbor.getParentList() != null )
			{
				List list = neighbor.getParentList();
				if( !list.objectAllowed( object ) )
				{
					object.setParent( null );
					if( insertBefore )
						tnsertPos -= ( neighbor.getPosition() - list.getPosition() ) + 1;
					else
						tnsertPos = list.getPosition() + list.getObjects().size() + 1;
					if( list.getRejectionMessage().trim().length() > 0 )
					{
						PopupMessage.getInstance( HeroDesigner.getAppFrame(), this, list.getRejectionMessage(),
										true ).setVisible( true );
					}
				}
				else
				{
					// Offset inside the child collection: with the header at 1 and insertPos 3,
					// pos is 1, so the object goes between the first and second child; an offset
					// at or past the end appends.
					int pos = tnsertPos - list.getPosition() - 1;
					if( pos >= list.getObjects().size() )
						list.getObjects().add( object );
					else if( pos < 0 )
						pos = 0;
					else
						list.getObjects().add( pos, object );
					object.setParent( list );
				}
			}
		}
		object.setPosition( tnsertPos );
		// Stored positions at or after the insertion row move down by the number of rows being
		// inserted: one, plus the child count when a List with children is added.
		int offset = 1;
		if( object instanceof List )
			offset += ( ( List )object ).getObjects().size();
		Iterator i = objects.iterator();
		while( i.hasNext() )
		{
			GenericObject next = ( GenericObject )i.next();
			if( next.getPosition() >= tnsertPos )
				next.setPosition( next.getPosition() + offset );
		}
		if( tnsertPos < objects.size() )
		{
			// Insert a list's children in reverse so they end up in order right after it.
			if( object instanceof List )
			{
				List list = ( List )object;
				for( int x = list.getObjects().size() - 1; x >= 0; x-- )
					objects.add( tnsertPos, list.getObjects().get( x ) );
			}
			objects.add( tnsertPos, object );
		}
		else
		{
			// Appending adds the List header first and then its children in their own order, which
			// matches the reversed indexed inserts above.
			objects.add( object );
			if( object instanceof List )
			{
				List list = ( List )object;
				i = list.getObjects().iterator();
				while( i.hasNext() )
				{
					GenericObject sub = ( GenericObject )i.next();
					sub.getRealCostPreList();
					objects.add( sub );
				}
			}
		}
		// The new object becomes the selection, and updateTotal then selects that row in the
		// table.
		selectedIndex = tnsertPos;
		HeroDesigner.getActiveHero().setDirty( true );
		updateTotal();
	}

	/**
	 * Adds a selection listener to the selection model on the underlying table.
	 * @param listener	The listener to add.
	 */
	public void addSelectionListener( SelectionListener listener )
	{
		table.getSelectionModel().addListSelectionListener( listener );
	}

	/**
	 * Adds the specified listener to recieve notification when an update is done to the
	 * list.
	 * @param listener	The listener to register.
	 */
	public void addUpdateListener( UpdateListener listener )
	{
		listeners.add( listener );
	}

	/**
	 * True whenever a row is selected, with no check on what kind of object it is.
	 */
	protected boolean checkCopy()
	{
		return selectedIndex >= 0;
	}

	protected boolean checkCut()
	{
		return selectedIndex >= 0;
	}

	/**
	 * A List can move down only when some row follows its last child: a header at 1 with 2
	 * children in 5 rows gives 1 + 2 = 3 < 4, so true, but in 4 rows it is false. A child may
	 * always move, since moving down can take it out of its List even from the last row; any other
	 * row needs a row below it.
	 */
	private boolean checkDown()
	{
		if( selectedIndex >= 0 && selectedIndex < objects.size() )
		{
			GenericObject object = objects.get( selectedIndex );
			if( object instanceof List )
			{
				int offset = ( ( List )object ).getObjects().size();
				if( ( selectedIndex + offset ) < ( objects.size() - 1 ) )
					return true;
				else
					return false;
			}
			else
			{
				// List items always and only appear after thier parents, so return true.
				if( object.getParentList() != null )
				{
					return true;
				}
				else
				{
					if( selectedIndex < objects.size() - 1 )
						return true;
					else
						return false;
				}
			}
		}
		else
			return false;
	}

	/**
	 * Iterates all items on this list and checks them against their parent lists,
	 * moving any item its list no longer allows to just after that list.
	 */
	void checkIndices()
	{
		// Skip if nothing was edited since the last check.
		if( checkIndicesTime > 0 && checkIndicesTime > HeroDesigner.lastEdit )
			return;
		for( int x = objects.size() - 1; x >= 0; x-- )
		{
			GenericObject item = objects.get( x );
			// Top-level rows and children of an Enhancer are not checked.
			if( item.getParentList() == null )
				continue;
			else if( item.getParentList() instanceof Enhancer )
				continue;
			List list = item.getParentList();
			if( !list.objectAllowed( item, false ) )
			{
				objects.remove( x );
				list.remove( item );
				item.setParent( null );
				// A refused item is reinserted right after its List's remaining children; a List
				// at position 2 left with 1 child puts it at 2 + 1 + 1 = 4, and a position at or
				// past the end appends. Each refused item raises its own warning dialog and is
				// flagged with setAppAdjusted.
				if( list.getPosition() + list.getObjects().size() + 1 >= objects.size() )
					objects.add( item );
				else
					objects.add( list.getPosition() + list.getObjects().size() + 1, item );
				JOptionPane.showMessageDialog( HeroDesigner.getAppFrame(), list.getRejectionMessage(),
								"Object not allowed in list", JOptionPane.WARNING_MESSAGE );
				item.setAppAdjusted( true );
				HeroDesigner.getActiveHero().setDirty( true );
			}
		}
		// The moves above leave stored positions stale, so every position is rewritten to its row
		// index before returning.
		normalize();
	}

	protected boolean checkPaste()
	{
		// Paste is enabled whenever the application-wide copy buffer holds something.
		return HeroDesigner.getCopyBuffer() != null;
	}

	/**
	 * Verifies that some modifiers are on the modifier copy buffer and thus it makes
	 * sense to ebable the paste action.
	 * @return	true if there is something to paste, false otherwise.
	 */
	protected boolean checkPasteMods()
	{
		return HeroDesigner.getInstance().getCopyModBuffer() != null
						&& HeroDesigner.getInstance().getCopyModBuffer().size() > 0;
	}

	/**
	 * Determines whether or not the replacement for the update provided can be added to
	 * this list.  Lists using criteria-basd content lists should apply those rules to
	 * the supplied object and return the appropriate value.
	 * @param update	The object being put in the list.
	 * @param original	The object being removed from the list.
	 * @return				true to perform the replacement, or false to cancel it.
	 */
	protected abstract boolean checkReplace( GenericObject update, GenericObject original );

	/**
	 * Every row but the first may move up.
	 */
	private boolean checkUp()
	{
		if( selectedIndex <= 0 )
			return false;
		else
			return true;
	}

	/**
	 * Removes the selected row without filling the copy buffer; the cut action stores a clone
	 * first. Adder rows are left in place. The object is taken out of its main power's power list.
	 * A List with children also takes those children out of the flat list, though they stay in the
	 * List's own collection, while a child is removed from its parent List.
	 */
	public void cutSelection()
	{
		locked = true;
		syncSelectedIndex();
		if( selectedIndex >= 0 )
		{
			GenericObject cut = objects.get( selectedIndex );
			if( cut instanceof Adder )
			{
				locked = false;
				return;
			}
			if( cut.getMainPower() != null )
				cut.getMainPower().getPowers().remove( cut );
			if( ( cut instanceof List ) && ( ( List )cut ).getObjects().size() > 0 )
			{
				List list = ( List )cut;
				for( int x = 0; x < list.getObjects().size(); x++ )
					objects.remove( list.getObjects().get( x ) );
			}
			else if( cut.getParentList() != null )
				cut.getParentList().remove( cut );
			int pos = objects.indexOf( cut );
			objects.remove( cut );
			if( pos >= objects.size() )
				pos = objects.size() - 1;
		}
		// The hero is marked dirty even when no row was selected.
		HeroDesigner.getActiveHero().setDirty( true );
		updateTotal();
		locked = false;
	}

	/**
	 * The buttons appear left to right as down, edit, insert, delete, up.
	 */
	protected JPanel getButtonPanel()
	{
		JPanel panel = new JPanel( new FlowLayout( FlowLayout.CENTER ) );

		panel.add( downBtn );
		panel.add( editBtn );
		panel.add( insertBtn );
		panel.add( deleteBtn );
		panel.add( upBtn );

		panel.setOpaque( false );
		return panel;
	}

	protected ActionListener getCopyAction()
	{
		return copyListener;
	}

	protected ActionListener getCutAction()
	{
		return cutListener;
	}

	/**
	 * Gives the flat-list row where a new object goes, clamped to 0..size. With 5 rows and row 2
	 * selected it is 2 when inserting before and 3 when inserting after; with no selection it is 0
	 * before and 5 after.
	 */
	protected int getInsertionIndex()
	{
		syncSelectedIndex();
		int tnsertPos = 0;
		if( selectedIndex >= 0 && selectedIndex < objects.size() )
		{
			if( insertBefore )
				tnsertPos = selectedIndex;
			else
				tnsertPos = selectedIndex + 1;
		}
		else if( insertBefore )
			tnsertPos = 0;
		else
			tnsertPos = objects.size();
		if( tnsertPos < 0 )
			tnsertPos = 0;
		if( tnsertPos > objects.size() )
			tnsertPos = objects.size();
		return tnsertPos;
	}

	/**
	 * Gives a list to which objects may be added as a child.  This can be null if there
	 * is no containing list.
	 */
	protected List getInsertionParent()
	{
		syncSelectedIndex();
		List parent = null;
		GenericObject parentObj = null;
		if( selectedIndex >= 0 )
		{
			parentObj = objects.get( selectedIndex );
			parent = parentObj.getParentList();
			// A selected List header is the parent when inserting after it; when inserting before
			// it, the header's own parent list applies, and a selected child gives its List either
			// way.
			if( parentObj instanceof List && !insertBefore )
				parent = ( List )parentObj;
			else if( parentObj.getParentList() != null )
				parent = parentObj.getParentList();
		}
		return parent;
	}

	/**
	 * Returns the live backing list itself, so changes made through it show in the table on the
	 * next refresh.
	 */
	protected ArrayList<GenericObject> getObjects()
	{
		return objects;
	}

	protected ActionListener getPasteAction()
	{
		return pasteListener;
	}

	protected JPopupMenu getPopupMenu()
	{
		return popup;
	}

	public JScrollPane getScroll()
	{
		return scroll;
	}

	public int getSelectedIndex()
	{
		// The table's selected row wins over the stored index, so a stale selectedIndex is
		// corrected before it is returned.
		syncSelectedIndex();
		return selectedIndex;
	}

	public GenericObject getSelection()
	{
		// Returns null when no row is selected or the index falls outside the list.
		syncSelectedIndex();
		if( selectedIndex < 0 || selectedIndex >= objects.size() )
			return null;
		return objects.get( selectedIndex );
	}

	/**
	 * Wires every widget that initWidgets creates, so it must run after it. The move, edit and
	 * delete menu items just click the matching buttons, so the button handlers hold that logic,
	 * and the popup copies each button's enabled state to its item before opening.
	 */
	protected void initListeners()
	{
		upMI.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent event )
			{
				upBtn.doClick();
			}
		} );
		downMI.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent event )
			{
				downBtn.doClick();
			}
		} );

		editMI.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent event )
			{
				editBtn.doClick();
			}
		} );

		deleteMI.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent event )
			{
				deleteBtn.doClick();
			}
		} );

		defineMI.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent ev )
			{
				GenericObject object = getSelection();
				if( object == null )
					return;
				// Free-text notes take priority; the built-in definition is used only when the
				// notes are null or blank, and nothing is shown when both are blank.
				String def = object.getNotes();
				if( def == null || def.trim().length() == 0 )
					def = object.getDefinition();
				if( def == null )
					return;
				if( def.trim().length() == 0 )
					return;
				PopupMessage.getInstance( HeroDesigner.getAppFrame(), table, def, false ).setVisible( true );
			}
		} );

		table.addComponentListener( new ComponentListener()
		{
			public void componentHidden( ComponentEvent e )
			{
			}

			public void componentMoved( ComponentEvent e )
			{
			}

			public void componentResized( ComponentEvent e )
			{
				// Column 1 text and row heights depend on the table width, so any resize or show
				// reruns fireTableDataChanged to recompute them.
				model.fireTableDataChanged();
			}

			public void componentShown( ComponentEvent e )
			{
				model.fireTableDataChanged();
			}
		} );

		table.getSelectionModel().addListSelectionListener( new ListSelectionListener()
		{
			public void valueChanged( ListSelectionEvent event )
			{
				// setSelectedIndex changes the table's row selection, which fires this listener
				// again; locked stops that second call from recursing.
				if( locked )
					return;
				synchronized( table )
				{
					locked = true;
					setSelectedIndex( table.getSelectedRow(), false );
					// Recorded so mouseClicked can tell the click that made this selection apart
					// from a later click meant to clear it.
					lastSet = System.currentTimeMillis();
					locked = false;
				}
			}
		} );
		table.addMouseListener( new MouseListener()
		{
			public void mouseClicked( MouseEvent e )
			{
				if( locked )
					return;
				// Which mouse event carries the popup trigger depends on the platform, so the
				// clicked, pressed and released handlers all run the same popup preparation.
				if( e.isPopupTrigger() && popup != null )
				{
					// Popup-menu time, kids.
					if( !locked )
					{
						locked = true;
						synchronized( table )
						{
							selectedIndex = -1;
							// Right-clicking selects the row under the pointer before the menu
							// opens, so every menu action works on that row; a point outside any
							// row gives -1, which setSelectedIndex ignores, leaving the table's
							// selection as it was.
							setSelectedIndex( table.rowAtPoint( e.getPoint() ), false );
						}
						// Menu items are re-enabled from the current copy buffers, the selection's
						// assigned modifiers and the buttons' states each time the menu opens.
						pasteMI.setEnabled( checkPaste() );
						pasteModsMI.setEnabled( getSelection() != null && checkPasteMods() );
						if( getSelection() != null && getSelection().getAllAssignedModifiers() != null
										&& getSelection().getAllAssignedModifiers().size() > 0 )
						{
							cutModsMI.setEnabled( true );
							copyModsMI.setEnabled( true );
						}
						else
						{
							cutModsMI.setEnabled( false );
							copyModsMI.setEnabled( true );
						}
						editMI.setEnabled( editBtn.isEnabled() );
						deleteMI.setEnabled( deleteBtn.isEnabled() );
						upMI.setEnabled( upBtn.isEnabled() );
						downMI.setEnabled( downBtn.isEnabled() );
						// Define is enabled only when the selected object's built-in definition is
						// non-blank, whatever its notes hold.
						defineMI.setEnabled( selectedIndex >= 0
										&& objects.get( selectedIndex ).getDefinition().trim().length() > 0 );
						table.repaint();
						// The menu opens only while a row is selected.
						if( table.getSelectedRow() >= 0 )
							popup.show( e.getComponent(), e.getX(), e.getY() );
						locked = false;
					}
					return;
				}
				// A double click opens the editor through setSelectedIndex with doDefine true.
				if( e.getClickCount() == 2 )
				{
					synchronized( table )
					{
						selectedIndex = -1;
						setSelectedIndex( table.getSelectedRow(), true );
					}
				}
				else if( e.getButton() == MouseEvent.BUTTON1 && System.currentTimeMillis() - lastSet > 1000 )
				{
					// A single left click on the row already selected, more than 1000 ms after the
					// last selection change, clears the selection, disables the row buttons and
					// sets selectedIndex to -1.
					synchronized( table )
					{
						int pos = table.rowAtPoint( e.getPoint() );
						if( pos == selectedIndex )
						{
							table.clearSelection();
							upBtn.setEnabled( false );
							downBtn.setEnabled( false );
							editBtn.setEnabled( false );
							deleteBtn.setEnabled( false );
							// With nothing selected, the insert button's label names the end of
							// the list it will insert at.
							if( insertBefore )
								insertBtn.setText( "Insert At Top" );
							else
								insertBtn.setText( "Insert At End" );
							selectedIndex = -1;
						}
					}
				}
			}

			public void mouseEntered( MouseEvent e )
			{
			}

			public void mouseExited( MouseEvent e )
			{
			}

			public void mousePressed( MouseEvent e )
			{
				if( locked )
					return;
				if( e.isPopupTrigger() && popup != null )
				{
					// Popup-menu time, kids.
					if( !locked )
					{
						locked = true;
						synchronized( table )
						{
							selectedIndex = -1;
							setSelectedIndex( table.rowAtPoint( e.getPoint() ), false );
						}
						pasteMI.setEnabled( checkPaste() );
						pasteModsMI.setEnabled( getSelection() != null && checkPasteMods() );
						if( getSelection() != null && getSelection().getAllAssignedModifiers() != null
										&& getSelection().getAllAssignedModifiers().size() > 0 )
						{
							cutModsMI.setEnabled( true );
							copyModsMI.setEnabled( true );
						}
						else
						{
							cutModsMI.setEnabled( false );
							copyModsMI.setEnabled( true );
						}
						editMI.setEnabled( editBtn.isEnabled() );
						deleteMI.setEnabled( deleteBtn.isEnabled() );
						upMI.setEnabled( upBtn.isEnabled() );
						downMI.setEnabled( downBtn.isEnabled() );
						defineMI.setEnabled( selectedIndex >= 0
										&& objects.get( selectedIndex ).getDefinition().trim().length() > 0 );
						table.repaint();
						if( table.getSelectedRow() >= 0 )
							popup.show( e.getComponent(), e.getX(), e.getY() );
						locked = false;
					}
					return;
				}
			}

			public void mouseReleased( MouseEvent e )
			{
				if( locked )
					return;
				if( e.isPopupTrigger() && popup != null )
				{
					// Popup-menu time, kids.
					if( !locked )
					{
						locked = true;
						synchronized( table )
						{
							selectedIndex = -1;
							setSelectedIndex( table.rowAtPoint( e.getPoint() ), false );
						}
						pasteMI.setEnabled( checkPaste() );
						pasteModsMI.setEnabled( getSelection() != null && checkPasteMods() );
						if( getSelection() != null && getSelection().getAllAssignedModifiers() != null
										&& getSelection().getAllAssignedModifiers().size() > 0 )
						{
							cutModsMI.setEnabled( true );
							copyModsMI.setEnabled( true );
						}
						else
						{
							cutModsMI.setEnabled( false );
							copyModsMI.setEnabled( true );
						}
						editMI.setEnabled( editBtn.isEnabled() );
						deleteMI.setEnabled( deleteBtn.isEnabled() );
						upMI.setEnabled( upBtn.isEnabled() );
						downMI.setEnabled( downBtn.isEnabled() );
						defineMI.setEnabled( selectedIndex >= 0
										&& objects.get( selectedIndex ).getDefinition().trim().length() > 0 );
						table.repaint();
						if( table.getSelectedRow() >= 0 )
							popup.show( e.getComponent(), e.getX(), e.getY() );
						locked = false;
					}
					return;
				}
			}
		} );

		table.addKeyListener( new KeyAdapter()
		{

			public void keyPressed( KeyEvent e )
			{
				// Ctrl+C, Ctrl+V and Ctrl+X click the menu items, so the keys run whichever
				// actions setCopyAction, setPasteAction and setCutAction installed.
				if( e.isControlDown() )
				{
					if( e.getKeyCode() == KeyEvent.VK_C && getSelection() != null )
						copyMI.doClick();
					if( e.getKeyCode() == KeyEvent.VK_V && HeroDesigner.getCopyBuffer() != null )
					{
						pasteMI.setEnabled( checkPaste() );
						pasteMI.doClick();
					}
					if( e.getKeyCode() == KeyEvent.VK_X && getSelection() != null )
						cutMI.doClick();
				}
				else
				{
					// Enter opens the editor on the table's selected row.
					if( e.getKeyChar() == '\n' )
					{
						synchronized( table )
						{
							setSelectedIndex( table.getSelectedRow(), true );
						}
					}
					else if( e.getKeyCode() == KeyEvent.VK_DELETE )
					{
						deleteBtn.doClick();
					}
					else if( ( e.getKeyCode() == KeyEvent.VK_MINUS || e.getKeyCode() == KeyEvent.VK_PLUS || e
									.getKeyCode() == KeyEvent.VK_EQUALS )
									&& getSelection() != null )
					{
						// Adjust the levels of a leveled ability.
						GenericObject original = getSelection();
						// Only leveled objects respond: a zero level cost or zero level value
						// means there are no levels to step.
						if( original.getLevelCost() == 0.0 || original.getLevelValue() == 0.0 )
							return;
						// Minus steps down one level while above the minimum; plus or equals steps
						// up one while below the maximum. For example, 3 levels with a minimum of
						// 1 gives a clone at 2.
						if( e.getKeyCode() == KeyEvent.VK_MINUS
										&& original.getLevels() > original.getMinimumLevel() )
						{
							// The change is made on a clone that keeps the original's ID, main
							// power and parent List, so checkReplace can turn it down without the
							// original being touched.
							long id = original.getID();
							GenericObject template = original.clone();
							template.setID( id );
							template.setLevels( original.getLevels() - 1 );
							template.setMainPower( original.getMainPower() );
							if( original.getMainPower() != null )
								template.setParent( original.getMainPower().getParentList() );
							else
								template.setParent( original.getParentList() );
							if( !checkReplace( template, original ) )
							{
								locked = false;
								return;
							}
							// The clone takes the original's row. A List clone repoints its
							// children to itself, and a child clone takes the original's slot in
							// its parent's collection so both views stay matched; checkIndices
							// then moves out any child the changed object no longer permits.
							objects.set( selectedIndex, template );
							if( template instanceof List )
							{
								List list = ( List )template;
								Iterator i = list.getObjects().iterator();
								while( i.hasNext() )
									( ( GenericObject )i.next() ).setParent( list );
							}
							else if( template.getParentList() != null )
							{
								List list = template.getParentList();
								if( list.getObjects().indexOf( original ) >= 0 )
									list.getObjects().set(
													list.getObjects().indexOf( original ),
													template );
							}

							checkIndices();

							HeroDesigner.getActiveHero().setDirty( true );
							updateTotal();
							HeroDesigner.getActiveHero().setDirty( true );
							updateTotal();
						}
						else if( ( e.getKeyCode() == KeyEvent.VK_PLUS || e.getKeyCode() == KeyEvent.VK_EQUALS )
										&& original.getLevels() < original.getMaxLevel() )
						{
							long id = original.getID();
							GenericObject template = original.clone();
							template.setID( id );
							template.setLevels( original.getLevels() + 1 );
							template.setMainPower( original.getMainPower() );
							if( original.getMainPower() != null )
								template.setParent( original.getMainPower().getParentList() );
							else
								template.setParent( original.getParentList() );
							if( !checkReplace( template, original ) )
							{
								locked = false;
								return;
							}
							objects.set( selectedIndex, template );
							if( template instanceof List )
							{
								List list = ( List )template;
								Iterator i = list.getObjects().iterator();
								while( i.hasNext() )
									( ( GenericObject )i.next() ).setParent( list );
							}
							else if( template.getParentList() != null )
							{
								List list = template.getParentList();
								if( list.getObjects().indexOf( original ) >= 0 )
									list.getObjects().set(
													list.getObjects().indexOf( original ),
													template );
							}

							checkIndices();

							HeroDesigner.getActiveHero().setDirty( true );
							updateTotal();
							HeroDesigner.getActiveHero().setDirty( true );
							updateTotal();
						}
					}
				}
			}
		} );

		// Only toggles the insert direction and relabels the button; it inserts nothing itself,
		// and addObject reads insertBefore when an object is added.
		insertBtn.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				syncSelectedIndex();
				if( !insertBefore )
				{
					if( selectedIndex >= 0 )
						insertBtn.setText( "Insert Before" );
					else
						insertBtn.setText( "Insert At Top" );
					insertBefore = true;
				}
				else
				{
					if( selectedIndex >= 0 )
						insertBtn.setText( "Insert After" );
					else
						insertBtn.setText( "Insert At End" );
					insertBefore = false;
				}
			}
		} );
		downBtn.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				locked = true;
				// The last row may move only when it is a child, and then it just leaves its List.
				if( selectedIndex >= 0
								&& ( selectedIndex < objects.size() - 1 || objects.get( selectedIndex )
												.getParentList() != null ) )
				{
					GenericObject from = objects.get( selectedIndex );
					if( from instanceof List )
					{
						List list = ( List )from;
						GenericObject target = objects.get( selectedIndex
										+ list.getObjects().size() + 1 );
						// newLoc ends as the distance the header moves: past the following row
						// and, if that row is a List, past its children too. With the header at 1,
						// 2 children and a plain row at 4, it is 1 + 2 + 1 - 3 = 1, so the block
						// is reinserted from row 2; if row 4 is a List with 1 child, newLoc is 2
						// and the block lands after that child.
						int newLoc = 1 + list.getObjects().size() + 1;
						if( target instanceof List )
							newLoc += ( ( List )target ).getObjects().size();
						int size = 1 + list.getObjects().size();
						newLoc = newLoc - size;
						// Remove this list and its children; shift selection
						for( int x = 0; x < size; x++ )
							objects.remove( selectedIndex );
						// Add this lists content in reverse so they are still in order when inserted.
						for( int x = list.getObjects().size() - 1; x >= 0; x-- )
							objects.add( selectedIndex + newLoc, list.getObjects().get( x ) );
						objects.add( selectedIndex + newLoc, list );
						selectedIndex = selectedIndex + newLoc;
					}
					else
					{
						boolean reorder = true;
						if( selectedIndex < objects.size() - 1 )
						{
							GenericObject to = objects.get( selectedIndex + 1 );
							// A child whose next row is top-level is its List's last child; it
							// leaves the List and keeps its row, now as a top-level row.
							if( to.getParentList() == null && from.getParentList() != null )
							{
								from.getParentList().remove( from );
								from.setParent( null );
								reorder = false;
							}
							else if( to instanceof List )
							{
								List list = ( List )to;
								// A top-level row just above a List header joins that List, and
								// the swap below moves it under the header as the first child.
								if( list.objectAllowed( from ) )
								{
									( ( List )to ).getObjects().add( 0, from );
									from.setParent( ( List )to );
								}
								else
								{
									from.setParent( null );
									objects.remove( selectedIndex );
									// When refused, the row jumps past the header and all its
									// children. For a row at 0 above a header with 2 children, the
									// header moves to 0 after the removal, so newPos is 0 + 2 + 1
									// = 3, the row after the last child.
									int newPos = selectedIndex + list.getObjects().size() + 1;
									if( newPos >= objects.size() )
										objects.add( from );
									else
										objects.add( newPos, from );
									selectedIndex = newPos;
									reorder = false;
									if( list.getRejectionMessage().trim().length() > 0 )
									{
										PopupMessage.getInstance( HeroDesigner.getAppFrame(), downBtn,
														list.getRejectionMessage(), true )
														.setVisible( true );
									}
								}
							}
						}
						else
						{
							// Was the last element, removed it from any list
							from.getParentList().remove( from );
							from.setParent( null );
							reorder = false;
						}
						// Every remaining case simply swaps the row with the one below it, such as
						// two children of the same List.
						if( reorder )
						{
							objects.remove( selectedIndex );
							objects.add( selectedIndex + 1, from );
							selectedIndex++;
						}
					}
					HeroDesigner.getActiveHero().setDirty( true );
				}
				upBtn.setEnabled( checkUp() );
				downBtn.setEnabled( checkDown() );
				updateTotal();
				locked = false;
			}
		} );
		upBtn.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				locked = true;
				if( selectedIndex > 0 && selectedIndex < objects.size() )
				{
					GenericObject from = objects.get( selectedIndex );
					boolean reorder = true;
					if( selectedIndex > 0 )
					{
						GenericObject to = objects.get( selectedIndex - 1 );
						if( from instanceof List )
						{
							List list = ( List )from;
							// newPos is how far the header moves up: one row, or past the whole
							// block above when that row is a child of another List. With [A, M,
							// m1, L, c1] and L selected it is 1 + 1 = 2, so L and c1 are
							// reinserted at row 1, followed by M and m1.
							int newPos = 1;
							if( to.getParentList() != null )
								newPos += to.getParentList().getObjects().size();
							int size = 1 + list.getObjects().size();
							// Remove this list and all its children, shift the selection
							for( int x = 0; x < size; x++ )
							{
								// If selectedIndex runs past the end while removing the block, the
								// last row is removed instead.
								if( selectedIndex < objects.size() )
									objects.remove( selectedIndex );
								else
									objects.remove( objects.size() - 1 );
							}
							for( int x = list.getObjects().size() - 1; x >= 0; x-- )
								objects.add( selectedIndex - newPos, list.getObjects().get( x ) );
							objects.add( selectedIndex - newPos, list );
							selectedIndex = selectedIndex - newPos;
						}
						else
						{
							// The first child of a List sits just below its header; moving up
							// takes it out of the List, and the swap below puts it above the
							// header.
							if( to.getParentList() == null && from.getParentList() != null )
							{
								from.getParentList().remove( from );
								from.setParent( null );

							}
							else if( to.getParentList() != null && from.getParentList() == null )
							{
								// A top-level row under another List's last child joins that List
								// at the end and keeps its row.
								if( to.getParentList().objectAllowed( from ) )
								{
									to.getParentList().getObjects().add( from );
									from.setParent( to.getParentList() );
									reorder = false;
								}
								else
								{
									from.setParent( null );
									objects.remove( selectedIndex );
									// When refused, the row jumps above the whole List: [L, c1,
									// c2, X] with X at 3 gives max(3 - 1 - 2, 0) = 0.
									objects.add( Math.max(
													selectedIndex - 1
																	- to.getParentList().getObjects().size(),
													0 ), from );
									selectedIndex = Math.max( selectedIndex - 1
													- to.getParentList().getObjects().size(), 0 );
									reorder = false;
									PopupMessage.getInstance( HeroDesigner.getAppFrame(), upBtn,
													to.getParentList().getRejectionMessage(), true )
													.setVisible( true );
								}
							}
							else if( to instanceof List && from.getParentList() == null )
							{
								// A top-level row directly under a List header that has no
								// children joins it as its only child; if refused, the swap still
								// runs and the row ends above the header.
								List list = ( List )to;
								if( list.objectAllowed( from ) )
								{
									( ( List )to ).getObjects().add( from );
									from.setParent( ( List )to );
									reorder = false;
								}
								else
								{
									from.setParent( null );
									PopupMessage.getInstance( HeroDesigner.getAppFrame(), upBtn,
													list.getRejectionMessage(), true ).setVisible( true );
								}
							}
							if( reorder )
							{
								objects.remove( selectedIndex );
								objects.add( selectedIndex - 1, from );
								selectedIndex--;
							}
						}
					}
					HeroDesigner.getActiveHero().setDirty( true );
				}
				upBtn.setEnabled( checkUp() );
				downBtn.setEnabled( checkDown() );
				updateTotal();
				locked = false;
			}
		} );
		// Edits a clone of the selected row in the object's dialog and swaps the clone in only on
		// OK, so a cancelled or rejected edit leaves the original untouched. Adder rows and Lists
		// with blank text output are not edited.
		editBtn.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				locked = true;
				if( selectedIndex >= 0 && selectedIndex < objects.size() )
				{
					try
					{
						GenericObject oldTemplate = objects.get( selectedIndex );
						if( oldTemplate instanceof Adder )
						{
							locked = false;
							return;
						}
						if( oldTemplate instanceof List )
						{
							List tempList = ( List )oldTemplate;
							if( tempList.getTextOutput().trim().length() == 0 )
							{
								// A hidden list?
								locked = false;
								return;
							}
						}
						// Edit a copy that keeps the original's ID.
						long id = oldTemplate.getID();
						GenericObject template = oldTemplate.clone();
						template.setID( id );
						template.setMainPower( oldTemplate.getMainPower() );
						if( oldTemplate.getMainPower() != null )
							template.setParent( oldTemplate.getMainPower().getParentList() );
						else
							template.setParent( oldTemplate.getParentList() );
						// The dialog's second flag is true only when this list is the active
						// hero's powers or equipment list, compared by identity.
						GenericDialog dialog = template.getDialog( false,
										objects == HeroDesigner.getActiveHero().getPowers()
														|| objects == HeroDesigner.getActiveHero()
																		.getEquipment() );
						dialog.setLocationRelativeTo( GenericObjectList.this );
						dialog.setVisible( true );
						if( dialog.okButtonClicked )
						{
							if( !checkReplace( template, oldTemplate ) )
							{
								dialog.dispose();
								locked = false;
								return;
							}
							objects.set( selectedIndex, template );
							if( template instanceof List )
							{
								List list = ( List )template;
								Iterator i = list.getObjects().iterator();
								while( i.hasNext() )
									( ( GenericObject )i.next() ).setParent( list );
							}
							else if( template.getParentList() != null )
							{
								List list = template.getParentList();
								if( list.getObjects().indexOf( oldTemplate ) >= 0 )
									list.getObjects().set(
													list.getObjects().indexOf( oldTemplate ),
													template );
							}

							checkIndices();

							HeroDesigner.getActiveHero().setDirty( true );
						}
						else if( dialog.deleteButtonClicked )
						{
							// The dialog's delete button hands off to deleteBtn, which runs its
							// own confirmation.
							deleteBtn.doClick(); /* Eliminate the ability */
						}
						else if( dialog.cancelButtonClicked )
						{
							dialog.dispose();
							locked = false;
							return;
						}
						dialog.dispose();
						updateTotal();
					}
					catch( Exception ex )
					{
						// Any failure while editing is printed, and the lock is still released
						// below.
						ex.printStackTrace();
					}
				}
				locked = false;
			}
		} );
		deleteBtn.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				locked = true;
				if( selectedIndex >= 0 && selectedIndex < objects.size() )
				{
					GenericObject object = objects.get( selectedIndex );
					if( object instanceof Adder )
					{
						locked = false;
						return;
					}
					// The noun used in the confirmation text; a List is always called a list, and
					// anything in the Equipment list is called a piece of equipment. The frame's
					// own type field is read through GenericObjectList.this because this local
					// variable hides it.
					String type = "ability";
					if( object instanceof List )
						type = "list";
					else if( GenericObjectList.this.type.equals( "Equipment" ) )
						type = "piece of equipment";
					else if( object instanceof Skill )
						type = "skill";
					else if( object instanceof Perk )
						type = "perk";
					else if( object instanceof Talent || object instanceof MageSight )
						type = "talent";
					else if( object instanceof Maneuver )
						type = "maneuver";
					else if( object instanceof Power )
						type = "power";
					else if( object instanceof Disadvantage )
					{
						if( HeroDesigner.getActiveTemplate().is6E() )
							type = "complication";
						else
							type = "disadvantage";
					}
					// The confirmation appears only when the preference asks for it, and any
					// answer but Yes aborts.
					if( HeroDesigner.getInstance().getPrefs().confirmDelete() == true
									&& JOptionPane.showConfirmDialog( GenericObjectList.this,
													"Are you sure you want to delete this " + type + "?",
													"Confirm Delete", JOptionPane.YES_NO_OPTION ) != JOptionPane.YES_OPTION )
					{
						locked = false;
						return;
					}
					// A non-empty List asks a second time. Yes removes its children from the flat
					// list as well; No keeps them as top-level rows by clearing their parent, and
					// closing the dialog counts as No; Cancel aborts.
					if( object instanceof List && ( ( List )object ).getObjects().size() > 0 )
					{
						int result = JOptionPane.showConfirmDialog( GenericObjectList.this,
										"Do you want to delete all items contained by "
														+ object.getAlias() + "?" );
						if( result == JOptionPane.CANCEL_OPTION )
						{
							locked = false;
							return;
						}
						else if( result == JOptionPane.YES_OPTION )
						{
							List list = ( List )object;
							for( int x = list.getObjects().size() - 1; x >= 0; x-- )
								objects.remove( list.getObjects().get( x ) );
						}
						else
						{
							Iterator it = ( ( List )object ).getObjects().iterator();
							while( it.hasNext() )
								( ( GenericObject )it.next() ).setParent( null );
						}
					}
					else if( object.getParentList() != null )
					{
						object.getParentList().remove( object );
					}
					if( objects.size() > 1 )
						objects.remove( object );
					else
						objects.clear();
					// The selection moves to the row above; from row 0 it becomes -1, meaning no
					// selection.
					selectedIndex--;
				}
				HeroDesigner.getActiveHero().setDirty( true );
				updateTotal();
				locked = false;
			}
		} );
		// Default cut action: a clone goes into the copy buffer before cutSelection removes the
		// row, and paste is enabled to match the buffer.
		setCutAction( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				if( selectedIndex >= 0 )
				{
					GenericObject cut = objects.get( selectedIndex );
					HeroDesigner.getInstance().setCopyBuffer( cut.clone() );
					cutSelection();
					if( HeroDesigner.getCopyBuffer() != null )
						pasteMI.setEnabled( true );
					else
						pasteMI.setEnabled( false );
				}
			}
		} );
		setCopyAction( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				if( selectedIndex >= 0 )
				{
					GenericObject original = objects.get( selectedIndex );
					// The system clipboard gets readable text, prefixed with "Name:  " when the
					// object has a non-blank name, while the in-app buffer gets a clone for
					// pasting.
					String out = original.getNamelessColumn2Output();
					if( original.getName() != null && original.getName().trim().length() > 0 )
						out = original.getName() + ":  " + out;
					StringSelection ss = new StringSelection( out );
					Toolkit.getDefaultToolkit().getSystemClipboard().setContents( ss, ss );
					HeroDesigner.getInstance().setCopyBuffer( original.clone() );
					if( HeroDesigner.getCopyBuffer() != null )
						pasteMI.setEnabled( true );
					else
						pasteMI.setEnabled( false );
				}
			}
		} );
		copyModsMI.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				if( getSelection() != null )
					HeroDesigner.getInstance().setCopyModBuffer( getSelection().getAllAssignedModifiers() );
			}
		} );
		cutModsMI.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				if( getSelection() != null )
				{
					HeroDesigner.getInstance().setCopyModBuffer( getSelection().getAllAssignedModifiers() );
					// Cutting modifiers buffers the full modifier list and then gives the object a
					// new empty list.
					getSelection().setAssignedModifiers( new ArrayList() );
					updateTotal();
				}
			}
		} );
		pasteModsMI.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				if( getSelection() != null )
				{
					ArrayList buffer = HeroDesigner.getInstance().getCopyModBuffer();
					for( int x = 0; x < buffer.size(); x++ )
					{
						Modifier mod = ( Modifier )buffer.get( x );
						// Only buffered modifiers whose included check returns blank text for the
						// selection are added, and they are the same instances the buffer holds.
						if( mod.included( getSelection() ).trim().length() == 0 )
							getSelection().getAssignedModifiers().add( mod );
					}
					updateTotal();
				}
			}
		} );
		table.getColumnModel().addColumnModelListener( new TableColumnModelListener()
		{
			public void columnAdded( TableColumnModelEvent e )
			{
			}

			public void columnMarginChanged( ChangeEvent e )
			{
			}

			public void columnMoved( TableColumnModelEvent e )
			{
			}

			public void columnRemoved( TableColumnModelEvent e )
			{
			}

			public void columnSelectionChanged( ListSelectionEvent e )
			{
			}
		} );
	}

	/**
	 * Builds the menu, table and buttons but attaches no behaviour; the popup groups the
	 * clipboard, modifier, move, edit and define, and delete items between separators.
	 */
	protected void initWidgets()
	{
		popup = new JPopupMenu( "Edit Options" );
		copyMI = new JMenuItem( "Copy" );
		cutMI = new JMenuItem( "Cut" );
		pasteMI = new JMenuItem( "Paste" );
		copyModsMI = new JMenuItem( "Copy Modifiers" );
		cutModsMI = new JMenuItem( "Cut Modifiers" );
		pasteModsMI = new JMenuItem( "Paste Modifiers" );
		editMI = new JMenuItem( "Edit..." );
		deleteMI = new JMenuItem( "Delete" );
		defineMI = new JMenuItem( "Define" );
		upMI = new JMenuItem( "Move Up" );
		downMI = new JMenuItem( "Move Down" );

		popup.add( cutMI );
		popup.add( copyMI );
		popup.add( pasteMI );
		popup.addSeparator();
		popup.add( copyModsMI );
		popup.add( cutModsMI );
		popup.add( pasteModsMI );
		popup.addSeparator();
		popup.add( upMI );
		popup.add( downMI );
		popup.addSeparator();
		popup.add( editMI );
		popup.add( defineMI );
		popup.addSeparator();
		popup.add( deleteMI );

		// A null list from the constructor is replaced by an empty one, so the model and handlers
		// can always call size().
		if( objects == null )
		{
			objects = new ArrayList<GenericObject>();
		}
		model = new HeroModel();
		table = new JTable();
		table.setIntercellSpacing( new Dimension( 3, 3 ) );
		table.setModel( model );
		table.setShowGrid( true );
		table.setShowHorizontalLines( false );
		table.setShowVerticalLines( false );
		table.setCellSelectionEnabled( true );
		table.setRowSelectionAllowed( true );
		table.setColumnSelectionAllowed( false );
		// Only one row can be selected at a time, and that row's index is what selectedIndex
		// mirrors.
		table.getSelectionModel().setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
		table.getTableHeader().setReorderingAllowed( false );
		table.getTableHeader().setDefaultRenderer( new HeroHeaderRenderer() );
		table.getColumnModel().getColumn( 0 ).setHeaderValue( column1 );
		table.getColumnModel().getColumn( 1 ).setHeaderValue( column2 );
		if( col3Present )
			table.getColumnModel().getColumn( 2 ).setHeaderValue( column3 );
		// Columns 0 and 2 are fixed at 60 and 40 pixels and no column can be dragged, so width
		// changes fall to column 1, whose text is built for its current width.
		table.setAutoResizeMode( JTable.AUTO_RESIZE_NEXT_COLUMN );
		table.getColumnModel().getColumn( 0 ).setResizable( false );
		table.getColumnModel().getColumn( 1 ).setResizable( false );
		if( col3Present )
			table.getColumnModel().getColumn( 2 ).setResizable( false );
		table.getColumnModel().getColumn( 0 ).setMaxWidth( 60 );
		table.getColumnModel().getColumn( 0 ).setMinWidth( 60 );
		if( col3Present )
		{
			table.getColumnModel().getColumn( 2 ).setMaxWidth( 40 );
			table.getColumnModel().getColumn( 2 ).setMinWidth( 40 );
		}
		// The model reports String for every column, so this renderer and editor apply to all
		// cells.
		table.setDefaultRenderer( String.class, new HeroRenderer() );
		table.setDefaultEditor( String.class, new HeroEditor() );

		insertBtn = new JButton( "Insert At End" );
		insertBefore = false;
		// The arrow icons are read from the system class path; up, down, edit and delete start
		// disabled until a row is selected.
		Image upImage = Toolkit.getDefaultToolkit().createImage(
						ClassLoader.getSystemResource( "up.gif" ) );
		upBtn = new JButton( new ImageIcon( upImage ) );
		upBtn.setEnabled( false );
		upBtn.setMargin( new Insets( 0, 0, 0, 0 ) );
		Image downImage = Toolkit.getDefaultToolkit().createImage(
						ClassLoader.getSystemResource( "down.gif" ) );
		downBtn = new JButton( new ImageIcon( downImage ) );
		downBtn.setEnabled( false );
		downBtn.setMargin( new Insets( 0, 0, 0, 0 ) );
		editBtn = new JButton( "Edit" );
		editBtn.setEnabled( false );
		deleteBtn = new JButton( "Delete" );
		deleteBtn.setEnabled( false );
	}

	private void layoutComponent()
	{
		GridBagConstraints c = new GridBagConstraints();
		// Column 1
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.NORTH;
		// Column 1
		c.gridy = 1;
		c.weighty = 1;
		c.anchor = GridBagConstraints.NORTH;
		// Column 1
		c.gridy = 2;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.SOUTH;

		// The table sits in a white-backed scroll pane that fills the frame, with the button panel
		// along the bottom; each scroll step moves 10 pixels.
		scroll = new JScrollPane( table );
		scroll.getViewport().setBackground( Color.white );
		scroll.getVerticalScrollBar().setUnitIncrement( 10 );

		getContentPane().setLayout( new BorderLayout() );
		getContentPane().add( scroll, BorderLayout.CENTER );
		getContentPane().add( getButtonPanel(), BorderLayout.SOUTH );
	}

	/**
	 * Syncs the position values of the objects to their current index in the list.
	 */
	private void normalize()
	{
		for( int x = 0; x < objects.size(); x++ )
		{
			GenericObject next = objects.get( x );
			next.setPosition( x );
		}
		// Rows may have moved, so the selection is resynchronised with the table.
		syncSelectedIndex();
	}

	/**
	 * Removes a selection listener from the selection model on the underlying table.
	 * @param listener	The listener to remove.
	 */
	public void removeSelectionListener( SelectionListener listener )
	{
		table.getSelectionModel().removeListSelectionListener( listener );
	}

	/**
	 * Swaps in a new copy action, detaching the previous one first so only one runs per click;
	 * getCopyAction returns whichever is current.
	 */
	protected void setCopyAction( ActionListener newCopy )
	{
		if( copyListener != null )
			copyMI.removeActionListener( copyListener );
		copyMI.addActionListener( newCopy );
		copyListener = newCopy;
	}

	/**
	 * Works like setCopyAction for the cut item.
	 */
	protected void setCutAction( ActionListener newCut )
	{
		if( cutListener != null )
			cutMI.removeActionListener( cutListener );
		cutMI.addActionListener( newCut );
		cutListener = newCut;
	}

	/**
	 * Points the frame at a new backing list; updateTotal recomputes the totals and refreshes the
	 * table from it.
	 */
	public void setData( ArrayList<GenericObject> data )
	{
		objects = data;
		updateTotal();
		syncSelectedIndex();
	}

	/**
	 * Defines a new action listener for pasting.  This will remove the prior setting
	 * specified for pasting.
	 * @param newPaste	The new paste action to respond to paste actions.
	 */
	protected void setPasteAction( ActionListener newPaste )
	{
		if( pasteListener != null )
			pasteMI.removeActionListener( pasteListener );
		pasteMI.addActionListener( newPaste );
		pasteListener = newPaste;
	}

	/**
	 * Selects a row and refreshes the button states; an index outside 0..size-1 changes nothing,
	 * so the previous selection stays. When doDefine is true and the row is not an Adder, it
	 * clicks editBtn to open the editor.
	 */
	public synchronized void setSelectedIndex( int index, boolean doDefine )
	{
		if( !locked )
			table.requestFocus();
		if( index < 0 || index >= objects.size() )
			return;

		this.selectedIndex = index;

		if( selectedIndex < 0 && !locked )
			requestFocus( true );

		if( selectedIndex >= 0 )
		{
			// The table row is set only when it differs, which avoids firing the selection
			// listener for no change.
			if( table.getSelectedRow() != this.selectedIndex )
				table.setRowSelectionInterval( selectedIndex, selectedIndex );
		}
		else
			table.clearSelection();
		upBtn.setEnabled( checkUp() );
		downBtn.setEnabled( checkDown() );
		if( selectedIndex >= 0 && objects.get( selectedIndex ) != null )
		{
			GenericObject object = objects.get( selectedIndex );
			// Adder rows can never be edited or deleted.
			deleteBtn.setEnabled( !( objects.get( selectedIndex ) instanceof Adder ) );
			// Hidden lists leave the edit button alone
			if( !( object instanceof List ) || object.getTextOutput().trim().length() != 0 )
			{
				editBtn.setEnabled( !( objects.get( selectedIndex ) instanceof Adder ) );
				if( doDefine && !( objects.get( selectedIndex ) instanceof Adder ) )
					editBtn.doClick();
			}
		}
		else
		{
			editBtn.setEnabled( false );
			deleteBtn.setEnabled( false );
		}
		// The insert label shows both the direction and whether a row is selected.
		if( selectedIndex >= 0 && insertBefore )
			insertBtn.setText( "Insert Before" );
		else if( insertBefore )
			insertBtn.setText( "Insert At Top" );
		else if( selectedIndex >= 0 )
			insertBtn.setText( "Insert After" );
		else
			insertBtn.setText( "Insert At End" );

		// Scroll the selection to make it visible, with a little extra room below it.
		if( selectedIndex >= 0 && !locked )
		{
			Rectangle selectionRect = this.table.getCellRect( selectedIndex, 1, true );
			selectionRect.setRect( selectionRect.getX(), selectionRect.getY() + 30,
							selectionRect.getWidth(), selectionRect.getHeight() );
			this.table.scrollRectToVisible( selectionRect );
		}
		syncSelectedIndex();
	}

	/**
	 * Rebuilds the frame title from the rows' costs and weights. Equipment sums prices and shows
	 * cost, carried weight and total weight; any other list sums real costs and also shows the
	 * hero's spent points against its limit.
	 */
	public void setTotalCost()
	{
		// A Disadvantages or Complications list is retitled and its column 1 heading relabelled to
		// follow the active template's 6E setting on every call, before the skip check.
		if( type.equals( "Disadvantages" ) || type.equals( "Complications" ) )
		{
			if( HeroDesigner.getActiveTemplate().is6E() )
			{
				type = "Complications";
				table.getColumnModel().getColumn( 1 ).setHeaderValue( "Complication" );
			}
			else
			{
				type = "Disadvantages";
				table.getColumnModel().getColumn( 1 ).setHeaderValue( "Disadvantage" );
			}
		}
		// Skip if nothing was edited since the last calculation.
		if( totalCostCalcTime > 0 && totalCostCalcTime > HeroDesigner.lastEdit )
			return;
		Iterator i = objects.iterator();
		double total = 0;
		double carried = 0;
		double weight = 0;
		long now = System.currentTimeMillis();
		boolean isEquipment = type.equals( "Equipment" );
		while( i.hasNext() )
		{
			GenericObject object = ( GenericObject )i.next();
			if( isEquipment )
				total += object.getTotalPrice();
			else
				total += object.getRealCost();
			// Only carried objects add to the carried weight, but every object adds to the total
			// weight.
			if( object.isCarried() )
				carried += object.getTotalWeight();
			weight += object.getTotalWeight();
			thisTotal = total;
			thisCarried = carried;
			thisWeight = weight;
			lastSet = now;
		}
		// Points are rounded with Rounder.roundUp; weights are shown to 2 places rounded half up,
		// so 2.5 shows as 2.50, followed by kg or lbs according to the metric preference.
		String rtn = "" + Rounder.roundUp( total );
		BigDecimal dec = new BigDecimal( carried ).setScale( 2, BigDecimal.ROUND_HALF_UP );
		String carry = dec.toString()
						+ ( HeroDesigner.getInstance().getPrefs().isMetric() ? " kg" : " lbs" );
		dec = new BigDecimal( weight ).setScale( 2, BigDecimal.ROUND_HALF_UP );
		String weights = dec.toString()
						+ ( HeroDesigner.getInstance().getPrefs().isMetric() ? " kg" : " lbs" );
		if( isEquipment )
		{
			// Equipment cost uses the rules' number of decimal places, with the cost units put
			// before or after the number as the rules say.
			dec = new BigDecimal( total ).setScale( HeroDesigner.getActiveHero().getRules()
							.getEquipmentCostDecimalPlaces(), BigDecimal.ROUND_HALF_UP );
			rtn = dec.toString();
			if( HeroDesigner.getActiveHero().getRules().isEquipmentUnitsPrefix() )
				rtn = HeroDesigner.getActiveHero().getRules().getEquipmentCostUnits() + rtn;
			else
				rtn = rtn + HeroDesigner.getActiveHero().getRules().getEquipmentCostUnits();
		}
		double spent = HeroDesigner.getActiveHero().getSpentTotal();
		// For example, 200 base, 150 disadvantage and 10 experience points give a limit of 360;
		// under 6E the disadvantage points are subtracted again, giving 210.
		double limit = HeroDesigner.getActiveHero().getBasePoints()
						+ HeroDesigner.getActiveHero().getDisadPoints()
						+ HeroDesigner.getActiveHero().getExperience();
		if( HeroDesigner.getActiveTemplate().is6E() )
			limit -= HeroDesigner.getActiveHero().getDisadPoints();
		// Other lists get titles such as "Skills -- Total Skills Points: 45 (Total Spent:
		// 300/360)", with the "/360" part left out for a prefab hero.
		if( isEquipment )
			this.setTitle( type + " Totals -- Cost: " + rtn + ", Carried: " + carry
							+ ", Weight: " + weights );
		else
			this.setTitle( type + " -- Total " + type + ( isEquipment ? " Cost: " : " Points: " )
							+ rtn
							+ ( isEquipment ? "" : " (Total Spent: " + Rounder.roundUp( spent )
											+ ( ( HeroDesigner.getActiveHero().isPrefab() ) ? "" : "/"
															+ Rounder.roundUp( limit ) )
											+ ")" ) );
	}

	/**
	 * Ensures that the selectedIndex of this list is the same value as the selection in
	 * the table.
	 */
	private void syncSelectedIndex()
	{
		// When the table row and selectedIndex differ, the field takes the table's value and
		// setSelectedIndex reapplies it; that call's closing sync then finds both equal, so the
		// recursion stops. A table row of -1 makes setSelectedIndex return early and leaves the
		// field at -1.
		int newSelection = table.getSelectedRow();
		if( newSelection != selectedIndex )
		{
			System.out.println( "Selected index out of sync!  Resetting..." );
			selectedIndex = newSelection;
			setSelectedIndex( selectedIndex, false );
		}
	}

	/**
	 * Adapter for table selection events that looks up the selected row's object, or passes null
	 * when no row is selected; register it through addSelectionListener.
	 */
	public abstract class SelectionListener implements ListSelectionListener
	{
		/**
		 * subclasses should implement this method to evaluate and respond to the
		 * changed selection.
		 */
		public abstract void selectionChanged( GenericObject newObj );

		public void valueChanged( ListSelectionEvent event )
		{
			if( table.getSelectedRow() >= 0 )
				selectionChanged( objects.get( table.getSelectedRow() ) );
			else
				selectionChanged( null );

		}
	}

	// Custom renderers

	private class HeroEditor extends DefaultCellEditor
	{
		private static final long serialVersionUID = -258890461916547952L;

		/**
		 * Editing starts after two clicks, in a plain text field.
		 */
		public HeroEditor()
		{
			super( new JTextField() );
			setClickCountToStart( 2 );
		}

		public Component getTableCellEditorComponent( JTable table, Object value, boolean isSelected,
						int row, int column )
		{
			// The field is seeded with the object's stored text output rather than the rendered
			// cell value; setValueAt writes the result back.
			GenericObject object = objects.get( row );
			JComponent component = ( JComponent )super.getTableCellEditorComponent( table,
							object.getTextOutput(), isSelected, row, column );
			component.setBorder( BorderFactory.createEmptyBorder( 1, 1, 1, 5 ) );
			return component;
		}
	}

	/**
	 * Column 0 is right-aligned, column 2 centred, and column 1 left-aligned with a 5-pixel right
	 * gap; every cell is top-aligned for rows taller than one line.
	 */
	private class HeroRenderer extends DefaultTableCellRenderer
	{
		private static final long serialVersionUID = -258890461916547952L;

		public Component getTableCellRendererComponent( JTable table, Object value, boolean selected,
						boolean focused, int row, int column )
		{
			JLabel label = ( JLabel )super.getTableCellRendererComponent( table, value, selected,
							focused, row, column );
			if( column == 0 )
				label.setHorizontalAlignment( SwingConstants.RIGHT );
			else if( column == 2 )
				label.setHorizontalAlignment( SwingConstants.CENTER );
			else
			{
				label.setHorizontalAlignment( SwingConstants.LEFT );
				label.setBorder( BorderFactory.createEmptyBorder( 1, 1, 1, 5 ) );
			}
			label.setVerticalAlignment( SwingConstants.TOP );
			return label;
		}
	}

	/**
	 * Reads rows straight from objects on every call, so the table always shows the live list.
	 */
	private class HeroModel extends AbstractTableModel
	{
		private static final long serialVersionUID = 5084721192653813290L;

		/**
		 * Besides notifying the table, it rewrites each object's position to its row, sizes each
		 * row to its column 1 cell's preferred height plus 3 pixels, and reselects selectedIndex
		 * clamped to the last row.
		 */
		public void fireTableDataChanged()
		{
			// Suggest a preferred size for the scrolly bit.
			table.setPreferredScrollableViewportSize( scroll.getViewport().getSize() );
			super.fireTableDataChanged();
			Iterator<GenericObject> i = objects.iterator();
			int row = -1;
			while( i.hasNext() )
			{
				row++;
				GenericObject object = i.next();
				object.setPosition( row );
				TableCellRenderer renderer = table.getCellRenderer( row, 1 );
				Component cell = renderer.getTableCellRendererComponent( table,
								table.getValueAt( row, 1 ), false, false, row, 1 );
				int height = cell.getPreferredSize().height;
				// A preferred height under 10 pixels is replaced with 20, so such a row ends up 23
				// pixels high.
				if( height < 10 )
					height = 20;
				table.setRowHeight( row, height + 3 );
			}
			// A selection past the end, such as after a delete, is pulled back to the new last
			// row.
			if( selectedIndex >= 0 && objects.size() > 0 )
			{
				if( selectedIndex >= objects.size() )
					selectedIndex = objects.size() - 1;
				table.clearSelection();
				table.setRowSelectionInterval( selectedIndex, selectedIndex );
			}
			else
				table.clearSelection();
		}

		public Class getColumnClass( int col )
		{
			return String.class;
		}

		public int getColumnCount()
		{
			// Matches col3Present, so column 2 exists only when a third heading was given.
			return col3Present ? 3 : 2;
		}

		public int getRowCount()
		{
			return objects.size();
		}

		public Object getValueAt( int row, int col )
		{
			GenericObject object = objects.get( row );
			switch( col )
			{
			case 0:
				return object.getColumn1Output();
			case 1:
				// Column 1 text is built for the column's current pixel width.
				int width = table.getColumnModel().getColumn( 1 ).getWidth();
				return object.getTableColumn2Output( width );
			case 2:
				return object.getColumn3Output();
			default:
				break;
			}
			return "";
		}

		/**
		 * Only column 1 is editable, matching setValueAt.
		 */
		public boolean isCellEditable( int row, int col )
		{
			if( col == 1 )
				return true;
			else
				return false;
		}

		public void setValueAt( Object value, int rowIndex, int colIndex )
		{
			if( colIndex == 1 )
			{
				GenericObject mod = objects.get( rowIndex );
				mod.setTextOutput( value.toString() );
			}
		}
	}

	/**
	 * Draws bold, raised-bevel header labels from the stored headings; a column 1 heading of
	 * "Disadvantage" shows as "Complication" under a 6E template.
	 */
	private class HeroHeaderRenderer extends DefaultTableCellRenderer
	{
		private static final long serialVersionUID = -8515500448995331098L;

		public Component getTableCellRendererComponent( JTable table, Object value, boolean arg2,
						boolean arg3, int row, int column )
		{
			JLabel label = new JLabel();
			if( column == 0 )
			{
				label.setText( column1 );
				label.setHorizontalAlignment( JLabel.RIGHT );
				label.setHorizontalTextPosition( JLabel.RIGHT );
			}
			else if( column == 2 )
			{
				label.setText( column3 );
				label.setHorizontalAlignment( JLabel.CENTER );
				label.setHorizontalTextPosition( JLabel.RIGHT );
			}
			else
			{
				if( column2.equals( "Disadvantage" ) )
					label.setText( HeroDesigner.getActiveTemplate().is6E() ? "Complication"
									: "Disadvantage" );
				else
					label.setText( column2 );
				label.setHorizontalAlignment( JLabel.LEFT );
				label.setHorizontalTextPosition( JLabel.RIGHT );
			}
			label.setFont( label.getFont().deriveFont( Font.BOLD ) );
			label.setBorder( BorderFactory.createRaisedBevelBorder() );
			label.setOpaque( false );
			label.setVerticalAlignment( SwingConstants.CENTER );
			return label;
		}
	}

	/**
	 * Callback run at the end of each updateTotal, once the table and selection have been
	 * refreshed.
	 */
	public abstract class UpdateListener
	{
		public abstract void updatePerformed();
	}

	/**
	 * Central refresh after any change. Skill and perk lists first rebuild their enhancer lists,
	 * then setTotalCost retitles the frame, the model refreshes the rows, the saved selection is
	 * clamped and reapplied, and update listeners run. locked is held across the reselect and the
	 * listeners so their selection events are not handled again, and it is false on return even if
	 * the caller had set it.
	 */
	public void updateTotal()
	{
		if( this instanceof SkillList )
			( ( SkillList )this ).setEnhancerLists();
		if( this instanceof PerksList )
			( ( PerksList )this ).setEnhancerLists();

		setTotalCost();
		int selection = selectedIndex;
		model.fireTableDataChanged();
		// A negative selection becomes -1, meaning none, and one past the end becomes the last
		// row.
		if( selection < 0 )
			selection = -1;
		if( selection >= objects.size() )
			selection = objects.size() - 1;
		locked = true;
		synchronized( table )
		{
			setSelectedIndex( selection, false );
		}
		// Notify listeners that the update is done.
		Iterator<UpdateListener> i = listeners.iterator();
		while( i.hasNext() )
		{
			UpdateListener next = i.next();
			next.updatePerformed();
		}
		syncSelectedIndex();
		locked = false;
	}
}
