/*
 * Builds the editing dialog for a ForceWall power: the inherited single level input is hidden and
 * replaced by one bounded field each for the four defenses, length and height, plus thickness and
 * BODY on 6E templates. The constructor stores the power and then calls init, which (judging by
 * the overrides) builds the widgets in initWidgets, places them in getTopPanel and wires them in
 * initListeners. Each field's "Level" change writes into the matching ForceWall setter and then
 * refreshes the dialog through updateValues. The three overrides each ask is6E() on their own, so
 * they rely on it giving the same answer throughout one dialog's setup.
 */
package com.misaza.ui.dialog;

import com.misaza.HeroDesigner;
import com.misaza.objects.powers.ForceWall;
import com.misaza.ui.widgets.FractionTF;
import com.misaza.ui.widgets.LevelTF;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Power dialog with four defenses plus length and height. 6E templates add thickness and BODY.
 */
public class ForceWallDialog extends PowerDialog{
	private static final long serialVersionUID = 2691510605294218456L;
	private JLabel pdLbl;
	LevelTF pdLevelTF;
	private JLabel edLbl;
	LevelTF edLevelTF;
	private JLabel mdLbl;
	LevelTF mdLevelTF;
	private JLabel powdLbl;
	LevelTF powdLevelTF;
	private JLabel lengthLbl;
	LevelTF lengthLevelTF;
	private JLabel heightLbl;
	LevelTF heightLevelTF;
	//6E additions
	private JLabel widthLbl;
	/**
	 * These stay null unless the template is 6E, so every use needs the same is6E() check.
	 */
	private FractionTF widthTF;
	private JLabel bodyLbl;
	private LevelTF bodyTF;
	
	public ForceWallDialog(ForceWall power, boolean isNew, boolean isPower) {
		super(power, isNew, isPower);
		// The power is stored before init because initWidgets reads every starting value from it.
		this.power = power;
		init();
	}

	@Override
	protected JPanel getTopPanel() {
		// The parent's panel is extended in place, so these rows sit alongside whatever rows the
		// parent already placed.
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

        // Rows: PD 70, ED 71, Mental 72, Power 73, Length 74, Height 75, then on 6E Thickness 76
        // and BODY 77.
        c.gridy=70;
        topPanel.add(pdLbl, c);
        c.gridy++;
        topPanel.add(edLbl, c);
        c.gridy++;
        topPanel.add(mdLbl, c);
        c.gridy++;
        topPanel.add(powdLbl, c);
        // The larger top inset sets the length/height group apart from the defenses, and the
        // length field repeats it to stay aligned.
        c.insets = new Insets(10,5,5,2);
        c.gridy++;
        topPanel.add(lengthLbl, c);
        c.gridy++;
        // The small inset is restored after the length label, so height and any 6E rows go back to
        // the tight spacing.
        c.insets = new Insets(2,5,5,2);
        topPanel.add(heightLbl, c);
        // Labels here and fields below are only added when 6E, because the widgets do not exist
        // otherwise.
        if(HeroDesigner.getActiveTemplate().is6E()){
            c.gridy++;
            c.insets = new Insets(2,5,5,2);
            topPanel.add(widthLbl, c);
            c.gridy++;
            c.insets = new Insets(2,5,5,2);
            topPanel.add(bodyLbl, c);
        }
        
		c.gridx=1;
        c.anchor = GridBagConstraints.WEST;
        // The 6E rows are filled first so the downward walk reaches height at row 75 either way.
        if(HeroDesigner.getActiveTemplate().is6E()){
            topPanel.add(bodyTF, c);
            c.gridy--;
            topPanel.add(widthTF, c);
            c.gridy--;
        }
        topPanel.add(heightLevelTF, c);
        c.gridy--;
        // The length field gets the same 10-pixel top inset as its label, or the two would sit at
        // different heights in row 74.
        c.insets = new Insets(10,5,5,2);
        topPanel.add(lengthLevelTF, c);
        c.gridy--;
        c.insets = new Insets(2,5,5,2);
        topPanel.add(powdLevelTF, c);
        c.gridy--;
        topPanel.add(mdLevelTF, c);
        c.gridy--;
        topPanel.add(edLevelTF, c);
        c.gridy--;
        // Five decrements from 75 bring gridy back to 70, the PD label's row.
        topPanel.add(pdLevelTF, c);

		return topPanel;
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		pdLevelTF.addPropertyChangeListener("Level", new PropertyChangeListener(){
			public void propertyChange(PropertyChangeEvent evt) {
				((ForceWall)power).setPdLevels(pdLevelTF.getCurrent());
				updateValues();
			}
		});
		edLevelTF.addPropertyChangeListener("Level", new PropertyChangeListener(){
			public void propertyChange(PropertyChangeEvent evt) {
				((ForceWall)power).setEdLevels(edLevelTF.getCurrent());
				updateValues();
			}
		});
		mdLevelTF.addPropertyChangeListener("Level", new PropertyChangeListener(){
			public void propertyChange(PropertyChangeEvent evt) {
				((ForceWall)power).setMdLevels(mdLevelTF.getCurrent());
				updateValues();
			}
		});
		powdLevelTF.addPropertyChangeListener("Level", new PropertyChangeListener(){
			public void propertyChange(PropertyChangeEvent evt) {
				((ForceWall)power).setPowdLevels(powdLevelTF.getCurrent());
				updateValues();
			}
		});
		
		lengthLevelTF.addPropertyChangeListener("Level", new PropertyChangeListener(){
			public void propertyChange(PropertyChangeEvent evt) {
				((ForceWall)power).setLength(lengthLevelTF.getCurrent());
				updateValues();
			}
		});
		heightLevelTF.addPropertyChangeListener("Level", new PropertyChangeListener(){
			public void propertyChange(PropertyChangeEvent evt) {
				((ForceWall)power).setHeight(heightLevelTF.getCurrent());
				updateValues();
			}
		});
		
        // Listeners are attached only when the 6E fields were created, matching initWidgets.
        if(HeroDesigner.getActiveTemplate().is6E()){
    		widthTF.addPropertyChangeListener("Level", new PropertyChangeListener(){
    			public void propertyChange(PropertyChangeEvent evt) {
    				((ForceWall)power).setWidth(widthTF.getCurrent());
    				updateValues();
    			}
    		});
    		bodyTF.addPropertyChangeListener("Level", new PropertyChangeListener(){
    			public void propertyChange(PropertyChangeEvent evt) {
    				((ForceWall)power).setBody(bodyTF.getCurrent());
    				updateValues();
    			}
    		});
        }
	}
	
	@Override
	protected void initWidgets() {
		super.initWidgets();
		// These inherited widgets are used without null checks, so super.initWidgets must already
		// have created all three.
		levelTF.setVisible(false);
		damageLbl.setVisible(false);
		levelsLbl.setVisible(false);

		pdLbl = new JLabel("PD:");
		edLbl = new JLabel("ED:");
		mdLbl = new JLabel("Mental Def.:");
		powdLbl = new JLabel("Power Def.:");
		lengthLbl = new JLabel("Length:");
		heightLbl = new JLabel("Height:");
        // On non-6E templates these labels stay null, and getTopPanel skips them under the same
        // test.
        if(HeroDesigner.getActiveTemplate().is6E()){
            widthLbl = new JLabel("Thickness:");
            bodyLbl = new JLabel("BODY:");
        }
		// Each field starts at the power's current value, with 999 as the upper bound and 0 as the
		// lower, as in the other defense dialogs.
		pdLevelTF = new LevelTF(((ForceWall)power).getPdLevels(), 999, 0);
		edLevelTF = new LevelTF(((ForceWall)power).getEdLevels(), 999, 0);
		mdLevelTF = new LevelTF(((ForceWall)power).getMdLevels(), 999, 0);
		powdLevelTF = new LevelTF(((ForceWall)power).getPowdLevels(), 999, 0);
		// Length and height use 1 as the lower bound, where the defenses use 0.
		lengthLevelTF = new LevelTF(((ForceWall)power).getLength(), 999, 1);
		heightLevelTF = new LevelTF(((ForceWall)power).getHeight(), 999, 1);
        if(HeroDesigner.getActiveTemplate().is6E()){
            // Thickness uses a FractionTF with 0.5 in the place where the other fields have an
            // integer.
            widthTF = new FractionTF(((ForceWall)power).getWidth(), 999, 0.5);
            // BODY keeps the defenses' 0 lower bound, unlike length and height.
            bodyTF = new LevelTF(((ForceWall)power).getBody(), 999, 0);
        }
	}
}
