package com.misaza.objects;

import com.misaza.objects.modifiers.Modifier;
import com.misaza.ui.dialog.GenericDialog;
import com.misaza.ui.dialog.ListDialog;

import java.util.ArrayList;

import org.jdom.Element;

/**
 * A folder that groups abilities. Also the base of the power frameworks.
 */
public class List extends GenericObject {
	protected ArrayList<GenericObject> objects;

	protected ArrayList<Modifier> privateMods;

	protected ArrayList<Adder> privateAdders;

	public List(Element saved) {
		super(saved);
	}

	public List(Element data, String name) {
		super(data, name);
	}

	public List(String name) {
		super();
	}

	public ArrayList<GenericObject> getObjects() {
		return objects;
	}

	public void setObjects(ArrayList<GenericObject> objects) {
		this.objects = objects;
	}

	public void addObject(GenericObject obj) {
		objects.add(obj);
	}

	public void remove(GenericObject obj) {
		objects.remove(obj);
	}

	public ArrayList<Modifier> getPrivateMods() {
		return privateMods;
	}

	public ArrayList<Adder> getPrivateAdders() {
		return privateAdders;
	}

	public boolean objectAllowed(GenericObject obj) {
		return objectAllowed(obj, true);
	}

	public boolean objectAllowed(GenericObject obj, boolean notify) {
		return true;
	}

	public String getRejectionMessage() {
		return "";
	}

	public double getRealCostForChild(GenericObject child) {
		return child.getRealCostPreList();
	}

	public String getColumn1Suffix(GenericObject child) {
		return "";
	}

	public String getColumn2Prefix(GenericObject child) {
		return "";
	}

	public String getColumn2Suffix(GenericObject child) {
		return "";
	}

	public void updateChildPositions() {
	}

	@Override
	public GenericDialog getDialog(boolean editMode, boolean newItem) {
		return new ListDialog(this, newItem);
	}
}
