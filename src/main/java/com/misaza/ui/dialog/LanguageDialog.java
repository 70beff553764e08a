/*
 * Edits a Language skill. It renames two inherited labels to "Display:" and "Level:", narrows the
 * display field, and adds a Native Tongue checkbox in row 82. Toggling the checkbox writes the
 * choice into the Language and then refreshes the dialog.
 */
package com.misaza.ui.dialog;

import com.misaza.objects.skills.Language;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class LanguageDialog extends SkillDialog{
	private static final long serialVersionUID = 7744678314925830578L;
	private JCheckBox nativeTongueCB;
	public LanguageDialog(Language language, boolean isNew, boolean isPower) {
		super(language, isNew, isPower);
		// The checkbox is hidden when this language is not native but nativeTongueSelected()
		// reports true.
		if(!language.isNativeTongue() && language.nativeTongueSelected()){
			nativeTongueCB.setVisible(false);
		}
	}

	@Override
	protected JPanel getTopPanel() {
		JPanel topPanel = super.getTopPanel();
        GridBagConstraints c = new GridBagConstraints();
        c.gridy=82;
        c.gridx=1;
        // weightx is first set to 1.0 and later reset to 0, so the checkbox takes no extra width.
        c.weightx=1.0;
        c.gridwidth=GridBagConstraints.REMAINDER;
        c.fill=GridBagConstraints.NONE;
        c.anchor=GridBagConstraints.WEST;
    	c.weighty = 0;
    	c.weightx = 0;
		topPanel.add(nativeTongueCB, c);
		return topPanel;
	}
	@Override
	protected void initListeners() {
		super.initListeners();
		// Refreshes the values once before the checkbox listener is attached, so the dialog
		// reflects the current state from the start.
		updateValues();
		nativeTongueCB.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent arg0) {
				((Language)object).setNativeTongue(nativeTongueCB.isSelected());
				updateValues();
			}
		});
	}
	@Override
	protected void initWidgets() {
		super.initWidgets();
		
		displayLbl.setText("Display:");
		displayTF.setColumns(6);
		optionsLbl.setText("Level:");
		nativeTongueCB = new JCheckBox("Native Tongue");
		// The checkbox starts from the language's stored native-tongue flag.
		nativeTongueCB.setSelected(((Language)object).isNativeTongue());
	}
}
