/*
 * Edits a ForceField power. It hides the inherited level field and its labels and adds four number
 * fields: PD, ED, mental defense and power defense. Each field's "Level" change goes into the
 * matching ForceField setter and then updateValues.
 */
package com.misaza.ui.dialog;

import com.misaza.objects.powers.ForceField;
import com.misaza.ui.widgets.LevelTF;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class ForceFieldDialog extends PowerDialog{
	private static final long serialVersionUID = 8808441129185534205L;
	JLabel pdLbl;
	LevelTF pdLevelTF;
	JLabel edLbl;
	LevelTF edLevelTF;
	JLabel mdLbl;
	LevelTF mdLevelTF;
	JLabel powdLbl;
	LevelTF powdLevelTF;
	public ForceFieldDialog(ForceField power, boolean isNew, boolean isPower) {
		super(power, isNew, isPower);
		// The power is assigned before init() so that initWidgets can read the starting levels
		// from it.
		this.power = power;
		init();
	}

	@Override
	protected JPanel getTopPanel() {
		JPanel topPanel = super.getTopPanel();

		GridBagConstraints c = new GridBagConstraints();
		c.gridx=0;
		c.gridy=10;
		c.weightx=0;
        c.weighty=0;
        c.gridwidth=1;
        c.gridheight=1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        c.insets = new Insets(2,5,5,2);

        // The labels are placed downward from row 70 with gridy++. The fields are then placed
        // upward from row 73 with gridy--. Each field lands on its label's row: PD at 70, ED at
        // 71, mental at 72 and power defense at 73.
        c.gridy=70;
        topPanel.add(pdLbl, c);
        c.gridy++;
        topPanel.add(edLbl, c);
        c.gridy++;
        topPanel.add(mdLbl, c);
        c.gridy++;
        topPanel.add(powdLbl, c);

		c.gridx=1;
		c.anchor = GridBagConstraints.WEST;
        topPanel.add(powdLevelTF, c);
        c.gridy--;
        topPanel.add(mdLevelTF, c);
        c.gridy--;
        topPanel.add(edLevelTF, c);
        c.gridy--;
        topPanel.add(pdLevelTF, c);

		return topPanel;
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		// Each listener writes its field's value into the ForceField and then recalculates through
		// updateValues.
		pdLevelTF.addPropertyChangeListener("Level", new PropertyChangeListener(){
			public void propertyChange(PropertyChangeEvent evt) {
				((ForceField)power).setPdLevels(pdLevelTF.getCurrent());
				updateValues();
			}
		});
		edLevelTF.addPropertyChangeListener("Level", new PropertyChangeListener(){
			public void propertyChange(PropertyChangeEvent evt) {
				((ForceField)power).setEdLevels(edLevelTF.getCurrent());
				updateValues();
			}
		});
		mdLevelTF.addPropertyChangeListener("Level", new PropertyChangeListener(){
			public void propertyChange(PropertyChangeEvent evt) {
				((ForceField)power).setMdLevels(mdLevelTF.getCurrent());
				updateValues();
			}
		});
		powdLevelTF.addPropertyChangeListener("Level", new PropertyChangeListener(){
			public void propertyChange(PropertyChangeEvent evt) {
				((ForceField)power).setPowdLevels(powdLevelTF.getCurrent());
				updateValues();
			}
		});
	}
	
	@Override
	protected void initWidgets() {
		super.initWidgets();
		// The inherited level field and labels are hidden because the four defense fields replace
		// them.
		levelTF.setVisible(false);
		damageLbl.setVisible(false);
		levelsLbl.setVisible(false);

		pdLbl = new JLabel("PD:");
		edLbl = new JLabel("ED:");
		mdLbl = new JLabel("Mental Def.:");
		powdLbl = new JLabel("Power Def.:");

		// Every field starts from the power's stored level, with the bounds 999 and 0.
		pdLevelTF = new LevelTF(((ForceField)power).getPdLevels(), 999, 0);
		edLevelTF = new LevelTF(((ForceField)power).getEdLevels(), 999, 0);
		mdLevelTF = new LevelTF(((ForceField)power).getMdLevels(), 999, 0);
		powdLevelTF = new LevelTF(((ForceField)power).getPowdLevels(), 999, 0);
	}
	/**
	 * Only delegates to the superclass.
	 */
	public void updateValues() {
		super.updateValues();
	}
}
