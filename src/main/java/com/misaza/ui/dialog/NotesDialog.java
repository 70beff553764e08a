/*
 * Modal dialog that edits a GenericObject's notes and print flag in place. The constructor stores
 * the object, builds the widgets from its current values, wires the listeners and then lays out,
 * in that order, since the listeners and the layout use the widgets. Every keystroke and checkbox
 * click writes through to the object at once and stamps the shared edit time, so there is nothing
 * to cancel. Closing by the button or the window frame only disposes the dialog.
 */
package com.misaza.ui.dialog;

import com.misaza.objects.GenericObject;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Edits an object's notes and whether they go into the printout. As in
 * GenericDialog.MultiplierDialog, changes apply as they are made; Close only ends the dialog.
 */
public class NotesDialog extends JDialog
{
	private static final long serialVersionUID = -4127093554216390471L;

	private GenericObject object;
	private JTextArea notesTA;
	private JCheckBox includeCB;
	private JButton closeBtn;

	public NotesDialog(GenericObject object, GenericDialog owner)
	{
		// The dialog is modal and owned by the GenericDialog, so setVisible(true) blocks the
		// caller until the dialog is closed.
		super(owner, "Notes", true);
		this.object = object;
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		initWidgets();
		initListeners();
		layoutComponent();

		// pack sizes the window to the text area's 10 rows by 40 columns plus the button row.
		this.pack();
	}

	private void initListeners()
	{
		// Each callback copies the full text, so the notes match the area after any insert or
		// removal.
		this.notesTA.getDocument().addDocumentListener(new DocumentListener()
		{
			@Override
			public void changedUpdate(DocumentEvent e)
			{
				NotesDialog.this.object.setNotes(NotesDialog.this.notesTA.getText());
				GenericObject.lastEdit = System.currentTimeMillis();
			}

			@Override
			public void insertUpdate(DocumentEvent e)
			{
				NotesDialog.this.object.setNotes(NotesDialog.this.notesTA.getText());
				GenericObject.lastEdit = System.currentTimeMillis();
			}

			@Override
			public void removeUpdate(DocumentEvent e)
			{
				NotesDialog.this.object.setNotes(NotesDialog.this.notesTA.getText());
				GenericObject.lastEdit = System.currentTimeMillis();
			}
		});

		this.includeCB.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// The flag follows the box at every click, with no separate apply step.
				NotesDialog.this.object.setIncludeNotesInPrintout(NotesDialog.this.includeCB.isSelected());
				GenericObject.lastEdit = System.currentTimeMillis();
			}
		});

		this.closeBtn.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				dispose();
			}
		});
	}

	private void initWidgets()
	{
		this.notesTA = new JTextArea(this.object.getNotes(), 10, 40);
		// Wrapping at word boundaries keeps long notes within the 40-column width, so the scroll
		// pane only needs to scroll vertically.
		this.notesTA.setLineWrap(true);
		this.notesTA.setWrapStyleWord(true);
		this.includeCB = new JCheckBox("Include Notes in Printout");
		this.includeCB.setSelected(this.object.isIncludeNotesInPrintout());
		this.closeBtn = new JButton("Close");
	}

	private void layoutComponent()
	{
		final JPanel p = new JPanel(new BorderLayout());
		p.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		p.add(new JScrollPane(this.notesTA), BorderLayout.CENTER);

		final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttons.add(this.includeCB);
		buttons.add(this.closeBtn);
		p.add(buttons, BorderLayout.SOUTH);

		this.setContentPane(p);
	}
}
