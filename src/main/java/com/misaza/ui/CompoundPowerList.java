/*
 * Edits the component powers of one compound power, backed by the parent's power list. Each added
 * object is marked as a power belonging to the parent. Unless the hero is prefab, it is then
 * checked against the campaign's Active Point caps for attacks and defenses. Paste rules keep
 * maneuvers, enhancers and nested compound powers out. The extra Add button opens the
 * available-powers chooser for the parent and then refreshes the total and the enclosing dialog.
 */
package com.misaza.ui;

import com.misaza.HeroDesigner;
import com.misaza.Rules;
import com.misaza.objects.GenericObject;
import com.misaza.objects.List;
import com.misaza.objects.enhancers.Enhancer;
import com.misaza.objects.martialarts.Maneuver;
import com.misaza.objects.powers.CompoundPower;
import com.misaza.ui.dialog.AvailablePowersDialog;
import com.misaza.ui.dialog.CompoundPowerDialog;
import com.misaza.ui.widgets.PopupMessage;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class CompoundPowerList extends GenericObjectList {
	private static final long serialVersionUID = 2447924922730948445L;

	protected JButton addPowerBtn;

	protected CompoundPower parent;
	
	public CompoundPowerList(CompoundPower parent) {
		super("Compound Power", "Cost", "Power", "END", parent.getPowers());
		this.parent = parent;
		updateTotal();
	}

	public void addObject(GenericObject o) {
		// Prefab heroes skip the cap checks.
		if (HeroDesigner.getActiveHero().isPrefab()) {
			o.setPower(true);
			o.setMainPower(parent);
			super.addObject(o);
			return;
		}

		o.setPower(true);
		o.setMainPower(parent);

		boolean performAdd = true;

		// At most one popup is shown: if the attack cap fires, the defense check is skipped.
		boolean alreadyDone = false;
		final Rules r = HeroDesigner.getActiveHero().getRules();
		if (!alreadyDone && r.getAttackAPMaxResponse() > 0 && o.getTypes().contains("ATTACK") && o.getActiveCost() > r.getAttackAPMaxValue()) {
			PopupMessage popup = PopupMessage.getInstance(HeroDesigner.getAppFrame(), this, "This Attack exceeds the maximum Active Points for an Attack set in the campaign rules.", r.getAttackAPMaxResponse() == 1);
			popup.setVisible(true);
			alreadyDone = true;
			// A response of 1 warns but still adds; any other positive response blocks. Example
			// with cap 60 and active cost 75: response 1 adds after the warning, response 2 does
			// not.
			performAdd = r.getAttackAPMaxResponse() == 1;
		}
		if (!alreadyDone && r.getDefenseAPMaxResponse() > 0 && o.getTypes().contains("DEFENSE") && o.getActiveCost() > r.getDefenseAPMaxValue()) {
			PopupMessage popup = PopupMessage.getInstance(HeroDesigner.getAppFrame(), this, "This Defense ability exceeds the maximum Active Points for a Defense ability set in the campaign rules.", r.getDefenseAPMaxResponse() == 1);
			popup.setVisible(true);
			alreadyDone = true;
			performAdd = r.getDefenseAPMaxResponse() == 1;
		}

		if (performAdd) {
			super.addObject(o);
		}
	}

	protected boolean checkPaste() {
		GenericObject copied = HeroDesigner.getCopyBuffer();
		if (copied == null)
			return false;

		// maneuvers don't go in powers
		if (copied instanceof Maneuver)
			return false;

		// neither do enhancers
		if (copied instanceof Enhancer)
			return false;

		// neither do compound powers
		if (copied instanceof CompoundPower) {
			return false;
		}
		else if (copied instanceof List) {
			// A list is rejected if any member is a maneuver; other lists pass.
			List p2 = (List)copied;
			for (int x=0; x<p2.getObjects().size(); x++) {
				if (p2.getObjects().get(x) instanceof Maneuver)
					return false;
			}
		} 

		return true;
	}

	/**
	 * o1 is blocked only if it exceeds the cap and also exceeds o2's active cost. For example,
	 * with cap 60, o1 at 70 replacing o2 at 80 passes without a popup.
	 */
	protected boolean checkReplace(GenericObject o1, GenericObject o2) {
		if (HeroDesigner.getActiveHero().isPrefab()) {
			return true;
		}

		boolean performReplace = true;

		boolean alreadyDone = false;
		Rules r = HeroDesigner.getActiveHero().getRules();
		if (!alreadyDone && r.getAttackAPMaxResponse() > 0 && o1.getTypes().contains("ATTACK")) {
			double APDifference = o1.getActiveCost();
			
			if (APDifference > r.getAttackAPMaxValue() && APDifference > o2.getActiveCost()) {

				PopupMessage popup = PopupMessage.getInstance(HeroDesigner.getAppFrame(), this, "This Attack exceeds the maximum Active Points for an Attack set in the campaign rules.", r.getAttackAPMaxResponse() == 1);
				popup.setVisible(true);

				alreadyDone = true;
				performReplace = r.getAttackAPMaxResponse() == 1;
			}
		}
		if (!alreadyDone && r.getDefenseAPMaxResponse() > 0 && o1.getTypes().contains("DEFENSE")) {
			double APDifference = o1.getActiveCost();
			
			if (APDifference > r.getDefenseAPMaxValue() && APDifference > o2.getActiveCost()) {

				PopupMessage popup = PopupMessage.getInstance(HeroDesigner.getAppFrame(), this, "This Defense ability exceeds the maximum Active Points for a Defense ability set in the campaign rules.", r.getDefenseAPMaxResponse() == 1);
				popup.setVisible(true);

				alreadyDone = true;
				performReplace = r.getDefenseAPMaxResponse() == 1;
			}
		}
		return performReplace;
	}

	protected JPanel getButtonPanel() {
		JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		btnPanel.add(downBtn);
		btnPanel.add(addPowerBtn);
		btnPanel.add(editBtn);
		btnPanel.add(insertBtn);
		btnPanel.add(deleteBtn);
		btnPanel.add(upBtn);
		btnPanel.setOpaque(false);
		return btnPanel;
	}

	protected void initListeners() {
		super.initListeners();
		addPowerBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Climbs the parent chain to the enclosing CompoundPowerDialog, which owns the
				// chooser.
				Container c = getParent();
				while (c != null && !(c instanceof CompoundPowerDialog)) {
					c = c.getParent();
				}
				AvailablePowersDialog aPD = new AvailablePowersDialog(parent, (JDialog)c);
				aPD.setLocationRelativeTo(CompoundPowerList.this);
				aPD.setVisible(true);
				// The total and the enclosing dialog are refreshed once setVisible returns.
				updateTotal();
				((CompoundPowerDialog)c).updateValues();
			}
		});
	}
	
	protected void initWidgets() {
		super.initWidgets();
		addPowerBtn = new JButton("Add");
	}
	
	/**
	 * Sets a fixed title instead of a cost total.
	 */
	public void setTotalCost() {
		setTitle("Component Powers");
	}
}
