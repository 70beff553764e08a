/*
 * Shows a stack of named bar buttons around one shared selection list, in the style of an outlook
 * bar. Buttons up to and including the visible bar sit in the top panel, the rest sit in the
 * bottom panel, and the list fills the center. Clicking a button makes that bar visible. The bar's
 * item list is then loaded and cached, picked from its prefab file by the list type, and put into
 * the center list. The caches of all other bars are dropped.
 */
package com.misaza.ui.widgets;

import com.misaza.HeroDesigner;
import com.misaza.Prefab;
import com.misaza.objects.GenericObject;
import com.misaza.ui.SelectionList;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class PrefabOutlookBar extends JPanel implements ActionListener {
	/**
	 * These codes are stored as listType and choose which Prefab list getPrefab returns; the demo
	 * main passes 5, the power list.
	 */
	public final static int SKILLLIST = 1;
	public final static int TALENTLIST = 2;
	public final static int PERKLIST = 3;
	public final static int MANEUVERLIST = 4;
	public final static int POWERLIST = 5;
	public final static int DISADLIST = 6;
	public final static int EQUIPMENTLIST = 7;
	
	private int listType;
	
	private JPanel topPanel = new JPanel(new GridLayout(1,1));
	private JPanel bottomPanel = new JPanel(new GridLayout(1,1));
	/**
	 * Maps a name to its BarInfo in insertion order, and that iteration order is the bar index
	 * that visibleBar and render use.
	 */
	private Map bars = new LinkedHashMap();
	/**
	 * Index into the iteration order of bars; render puts bars 0 through this index on top.
	 */
	private int visibleBar = 0;
	/**
	 * One list shared by every bar, empty until a button is clicked, after which actionPerformed
	 * replaces its contents.
	 */
	private SelectionList visibleComponent = new SelectionList(new ArrayList<GenericObject>(), true);
	
	public PrefabOutlookBar(int type) {
		listType = type;
		setLayout(new BorderLayout());
		add(topPanel, BorderLayout.NORTH);
		add(visibleComponent, BorderLayout.CENTER);
		add(bottomPanel, BorderLayout.SOUTH);
	}
	
	/**
	 * Registers this panel as the button's listener so actionPerformed can match the click.
	 * Reusing an existing name replaces that BarInfo but keeps its original position, because
	 * LinkedHashMap keeps the first insertion order.
	 */
	public void addBar(String name, File contents) {
		BarInfo barInfo = new BarInfo(name, contents);
		barInfo.getButton().addActionListener(this);
		bars.put(name, barInfo);
		render();		
	}
	
	public void addBar(String name, Icon icon, File contents) {
		BarInfo barInfo = new BarInfo(name, icon, contents);
		barInfo.getButton().addActionListener(this);
		bars.put(name, barInfo);
		render();		
	}
	
	/**
	 * Clamps visibleBar into the new range: with 3 bars and visibleBar 2, removing one leaves 2
	 * bars and visibleBar 1, and an empty map gives 0. The center list keeps whatever it last
	 * showed.
	 */
	public void removeBar(String name) {
		bars.remove(name);
		if ( visibleBar >= bars.size() ) {
			visibleBar = Math.max(0, bars.size()-1);
		}
		render();
	}
	
	public int getVisibleBar() {
		return visibleBar;
	}
	
	/**
	 * An out-of-range index is ignored without error. This only moves buttons between panels; it
	 * does not load anything into the center list.
	 */
	public void setVisibleBar(int index) {
		if ( index >= 0 && index < bars.size() ) {
			visibleBar = index;
			render();
		}
	}
	
	/**
	 * Rebuilds both button panels from bars. The top loop calls next() at most bars.size() times
	 * without checking hasNext(), so an empty map leaves both panels empty.
	 */
	public void render() {
		int barCount = bars.size();
		// With 6 bars and visibleBar 2, topRows is 3 and bottomRows is 3; with no bars both are 0.
		int topRows = Math.min(visibleBar + 1, barCount);
		int bottomRows = barCount - topRows;
		
		// Both loops share this iterator, so the bottom loop picks up at the first key the top
		// loop did not use.
		Iterator keys = bars.keySet().iterator();
		
		// Each button is removed and re-added on every render, because a bar can move from one
		// panel to the other when visibleBar changes.
		topPanel.removeAll();
		((GridLayout)topPanel.getLayout()).setRows(topRows);
		String key = null;
		BarInfo barInfo = null;
		int currentRow = 0;
		while ( currentRow < topRows ) {
			key = (String)keys.next();
			barInfo = (BarInfo)bars.get(key);
			topPanel.add(barInfo.getButton());
			currentRow++;
		}
		topPanel.validate();
		
		bottomPanel.removeAll();
		((GridLayout)bottomPanel.getLayout()).setRows(bottomRows);
		currentRow = 0;
		while ( currentRow < bottomRows ) {
			key = (String)keys.next();
			barInfo = (BarInfo)bars.get(key);
			bottomPanel.add(barInfo.getButton());
			currentRow++;
		}
		bottomPanel.validate();
		validate();
	}

	/**
	 * Finds the clicked bar by comparing the button identity with the event source, while counting
	 * indexes to set visibleBar. Every other bar has its cache cleared, so switching back to a bar
	 * parses its file again.
	 */
	public void actionPerformed(ActionEvent event) {
		BarInfo barInfo = null;
		String key = null;
		Iterator keys = bars.keySet().iterator();
		
		int barIndex = 0;
		while ( keys.hasNext() ) {
			key = (String)keys.next();
			barInfo = (BarInfo)bars.get(key);
			if ( barInfo.getButton() == event.getSource() ) {
				visibleBar = barIndex;
				visibleComponent.setAvailableList(barInfo.getPrefab());
				render();
			} else {
				barInfo.clearList();
			}
			barIndex++;
		}
	}
	
	/**
	 * Non-static inner class, so getPrefab reads the listType of the enclosing bar.
	 */
	class BarInfo {
		private String name;
		private JButton button;
		private ArrayList<GenericObject> availableList;
		private File file;
		
		public BarInfo(String name, File file) {
			this.name = name;
			this.file = file;
			this.button = new JButton(name);
		}
		
		public BarInfo(String name, Icon icon, File file) {
			this.name = name;
			this.file = file;
			this.button = new JButton(name, icon);
		}
		
		public String getName() {
			return name;
		}
	
		public void setName(String name) {
			this.name = name;
		}
	
		public JButton getButton() {
			return button;
		}
		
		public void clearList() {
			availableList = null;
		}
		
		/**
		 * Returns the cached list if one is present. Otherwise it builds a Prefab from the file
		 * and keeps the list that matches listType, until clearList drops it.
		 */
		public ArrayList<GenericObject> getPrefab() {
			if ( availableList != null ) {
				return availableList;
			}

			System.out.println("Loading prefab...");
			
			Prefab prefab = new Prefab(file);
			System.out.println(prefab.getPowers().size());
			switch ( listType ) {
				case SKILLLIST:
					availableList = prefab.getSkills();
					break;
				case TALENTLIST:
					availableList = prefab.getTalents();
					break;
				case PERKLIST:
					availableList = prefab.getPerks();
					break;
				case MANEUVERLIST:
					availableList = prefab.getManeuvers();
					break;
				case POWERLIST:
					availableList = prefab.getPowers();
					break;
				case DISADLIST:
					availableList = prefab.getDisads();
					break;
				case EQUIPMENTLIST:
					availableList = prefab.getEquipment();
					break;
				default:
					break;
			}
			
			System.out.println("List size = " + availableList.size());
			
			return availableList;
		}
	
	}
	
	/**
	 * Demo: builds a power-list bar with six prefab files, shows bar index 2, and centers an
	 * 800x600 frame using x = screenWidth/2 − 400.
	 */
	public static void main(String[] args) {
		try {
			HeroDesigner.getInstance().openHero(new File("C:\\Documents and Settings\\Demo User\\My Documents\\HDv3\\Acid Powers.hdp"), false);

			JFrame frame = new JFrame("JOutlookBar Test");
			PrefabOutlookBar ob = new PrefabOutlookBar(5);
			ob.addBar("Acid Powers", new File("C:\\Documents and Settings\\Demo User\\My Documents\\HDv3\\Prefabs\\Acid Powers.hdp"));
			ob.addBar("Air and Wind Powers", new File("C:\\Documents and Settings\\Demo User\\My Documents\\HDv3\\Prefabs\\Air and Wind Powers.hdp"));
			ob.addBar("Animal Powers (Aquatic Powers)", new File("C:\\Documents and Settings\\Demo User\\My Documents\\HDv3\\Prefabs\\Animal Powers (Aquatic Powers).hdp"));
			ob.addBar("Animal Powers (Avian Powers)", new File("C:\\Documents and Settings\\Demo User\\My Documents\\HDv3\\Prefabs\\Animal Powers (Avian Powers).hdp"));
			ob.addBar("Animal Powers (General)", new File("C:\\Documents and Settings\\Demo User\\My Documents\\HDv3\\Prefabs\\Animal Powers (General).hdp"));
			ob.addBar("Body Control Powers", new File("C:\\Documents and Settings\\Demo User\\My Documents\\HDv3\\Prefabs\\Body Control Powers.hdp"));
			ob.setVisibleBar(2);
			frame.getContentPane().add(ob);
			frame.setSize(800, 600);
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			frame.setLocation((screenSize.width/2)-(frame.getSize().width/2),(screenSize.height/2)-(frame.getSize().height/2));
			frame.setVisible(true);
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}
}
