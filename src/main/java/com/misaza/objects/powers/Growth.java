/*
 * Builds the character-sheet text for the Growth power. getColumn2Output assembles the row from
 * the name, alias, input, option, adders, modifiers and an END note, and puts the effect summary
 * from getPlainDamageDisplay in parentheses. That summary reads the active hero's weight and
 * height, the active template's 6E flag, the metric preference and the rules' expanded growth
 * chart flag, all through HeroDesigner. Under 6E with an option selected, the figures come from a
 * fixed table per size option; otherwise each bonus is scaled from the power's levels.
 * getDamageDisplay returns the same summary inside an html wrapper.
 */
package com.misaza.objects.powers;

import com.misaza.HeroDesigner;
import com.misaza.objects.GenericObject;
import com.misaza.ui.dialog.GenericDialog;
import com.misaza.ui.dialog.PowerDialog;
import com.misaza.util.Rounder;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.jdom.Element;

public class Growth extends Power
{
	private static String xmlID="GROWTH";

	public Growth(Element element)
	{
		super(element, xmlID);
	}

	public String getColumn2Output()
	{
		String returnString=getAlias()+" ("+getPlainDamageDisplay()+")";
		if (getName().trim().length()>0)
			returnString="<i>"+getName()+":</i>  "+returnString;
		if (getInput()!=null&&getInput().trim().length()>0)
			returnString+=":  "+getInput();
		// Under 6E the selected option already sets the figures inside the parentheses, so its
		// alias is appended only for other templates.
		if (getSelectedOption()!=null && !HeroDesigner.getActiveTemplate().is6E())
		{
			returnString+=" (";
			returnString+=getSelectedOption().getAlias();
			String adderString=getAdderString();
			if (adderString.trim().length()>0)
				returnString+="; "+adderString;
			returnString+=")";
		}
		else
		{
			String adderString=getAdderString();
			if (adderString.trim().length()>0)
				returnString+=" ("+adderString+")";
		}
		returnString+=getModifierString();
		// The END note appears only when the power costs END, the hero owns an ENDURANCERESERVE
		// power, no ENDRESERVEOREND modifier is assigned and the WG preference is off.
		if (getEndUsage()>0&&GenericObject.findObjectByID(HeroDesigner.getActiveHero().getPowers(), "ENDURANCERESERVE")!=null&&GenericObject.findObjectByID(getAllAssignedModifiers(), "ENDRESERVEOREND")==null&&!HeroDesigner.getInstance().getPrefs().useWG())
			if (getUseENDReserve())
				returnString+=" (uses END Reserve)";
			else
				returnString+=" (uses Personal END)";
		return returnString;
	}

	public String getDamageDisplay()
	{
		return "<html>"+getPlainDamageDisplay()+"</html>";
	}

	public GenericDialog getDialog(boolean isNew, boolean isPower)
	{
		GenericDialog genericDialog=new PowerDialog(this, isNew, isPower);
		// Widens the standard power dialog by 100 and keeps its height.
		genericDialog.setSize(genericDialog.getSize().width+100, genericDialog.getSize().height);
		return genericDialog;
	}

	private String getPlainDamageDisplay()
	{
		// With no selected option, even under 6E, the level-scaled branch below is used instead.
		if (HeroDesigner.getActiveTemplate().is6E()&&getSelectedOption()!=null)
		{
			DecimalFormat decimalFormat=new DecimalFormat("#,###");
			// Weight is carried in grams: the imperial hero weight is taken as pounds times
			// 453.5924, and the metric weight as kilograms times 1000.
			long absWeight=Rounder.roundHalfUp(HeroDesigner.getActiveHero().getWeight()*453.5924);
			if (HeroDesigner.getInstance().getPrefs().isMetric())
				absWeight=HeroDesigner.getActiveHero().getWeight()*1000;
			// The mass factor is cast to long before multiplying, so a fractional factor is
			// truncated; a factor of 2.8 multiplies the weight by 2.
			absWeight*=(long)Math.pow(massMultiplier, (double)getLevels()/massMultiplierLevels);
			BigDecimal bigDecimal=new BigDecimal((double)absWeight/100000).setScale(0, BigDecimal.ROUND_HALF_UP);
			bigDecimal=new BigDecimal(bigDecimal.doubleValue()*100).setScale(0, BigDecimal.ROUND_HALF_UP);
			// Past 9,999 units of 100 kg, that is above 999,900 kg, the weight switches to
			// scientific notation; the text divides grams by 1000 to show kilograms.
			if (((double)absWeight/100000)>9999)
			{
				decimalFormat=new DecimalFormat("#.###E0");
			}
			String adderString=decimalFormat.format((double)absWeight/1000)+" kg";

			// Height is worked in centimetres, from inches times 2.54 or taken as is when metric,
			// and width is later taken as half the height.
			double height=2.54*HeroDesigner.getActiveHero().getHeight();
			if (HeroDesigner.getInstance().getPrefs().isMetric())
				height=HeroDesigner.getActiveHero().getHeight();
			// Below one full step of height levels, the height grows only under the expanded
			// chart's fractional exponent; at or past a step, the standard chart uses the quotient
			// without the double cast.
			if (getLevels()>=getHeightIncreaseLevels())
			{
				if (HeroDesigner.getActiveHero().getRules().useExpandedGrowthChart())
					height*=(Math.pow(getHeightIncrease(), (double)getLevels()/getHeightIncreaseLevels()));
				else
					height*=(Math.pow(getHeightIncrease(), getLevels()/getHeightIncreaseLevels()));
			}
			else
			{
				if (HeroDesigner.getActiveHero().getRules().useExpandedGrowthChart())
					height*=(Math.pow(getHeightIncrease(), (double)getLevels()/getHeightIncreaseLevels()));
			}
			// Both sizes are shown in metres; over 9,999 m they use scientific notation, otherwise
			// the expanded chart shows one decimal place.
			double heightM=height/100;
			double widthM=height/200;
			decimalFormat=new DecimalFormat("#,###");
			if ((heightM)>9999)
			{
				decimalFormat=new DecimalFormat("#.###E0");
			}
			else if (HeroDesigner.getActiveHero().getRules().useExpandedGrowthChart())
				decimalFormat=new DecimalFormat("#,###.#");
			String heightString=decimalFormat.format(heightM)+" m tall, ";
			decimalFormat=new DecimalFormat("#,###");
			if ((widthM)>9999)
			{
				decimalFormat=new DecimalFormat("#.###E0");
			}
			else if (HeroDesigner.getActiveHero().getRules().useExpandedGrowthChart())
				decimalFormat=new DecimalFormat("#,###.#");
			String widthString=decimalFormat.format(widthM)+" m wide";
			heightString+=widthString;

			int STR=0;
			int CON=0;
			int PRE=0;
			int PD=0;
			int ED=0;
			int BODY=0;
			int STUN=0;
			int reach=0;
			int running=0;
			int KB=0;
			int AOERadius=0;
			int OCV=0;
			int PERRoll=0;
			// Each recognised size option sets every bonus and replaces the computed weight and
			// size text with fixed ranges; an unmatched option leaves all bonuses at zero with the
			// computed weight and size.
			if (getSelectedOption().getXMLID().equals("LARGE"))
			{
				STR=15;
				CON=5;
				PRE=5;
				PD=3;
				ED=3;
				BODY=3;
				STUN=6;
				reach=1;
				running=12;
				KB=6;
				AOERadius=0;
				OCV=2;
				PERRoll=2;
				adderString="101-800 kg";
				heightString="2-4m tall, 1-2m wide";
			}
			else if (getSelectedOption().getXMLID().equals("ENORMOUS"))
			{
				STR=30;
				CON=10;
				PRE=10;
				PD=6;
				ED=6;
				BODY=6;
				STUN=12;
				reach=3;
				running=24;
				KB=12;
				AOERadius=0;
				OCV=4;
				PERRoll=4;
				adderString="801-6,400 kg";
				heightString="5-8m tall, 3-4m wide";
			}
			else if (getSelectedOption().getXMLID().equals("HUGE"))
			{
				STR=45;
				CON=15;
				PRE=15;
				PD=9;
				ED=9;
				BODY=9;
				STUN=18;
				reach=7;
				running=36;
				KB=18;
				AOERadius=1;
				OCV=6;
				PERRoll=6;
				adderString="6,401-50,000 kg";
				heightString="9-16m tall, 5-8m wide";
			}
			else if (getSelectedOption().getXMLID().equals("GIGANTIC"))
			{
				STR=60;
				CON=20;
				PRE=20;
				PD=12;
				ED=12;
				BODY=12;
				STUN=24;
				reach=15;
				running=48;
				KB=24;
				AOERadius=2;
				OCV=8;
				PERRoll=8;
				adderString="50,001-400,000 kg";
				heightString="17-32m tall, 9-16m wide";
			}
			else if (getSelectedOption().getXMLID().equals("GARGANTUAN"))
			{
				STR=75;
				CON=25;
				PRE=25;
				PD=15;
				ED=15;
				BODY=15;
				STUN=30;
				reach=31;
				running=60;
				KB=30;
				AOERadius=3;
				OCV=10;
				PERRoll=10;
				adderString="400,001-3.2 mil kg";
				heightString="33-64m tall, 17-32m wide";
			}
			else if (getSelectedOption().getXMLID().equals("COLOSSAL"))
			{
				STR=90;
				CON=30;
				PRE=30;
				PD=18;
				ED=18;
				BODY=18;
				STUN=36;
				reach=63;
				running=72;
				KB=36;
				AOERadius=4;
				OCV=12;
				PERRoll=12;
				adderString="3.3-25.6 mil kg";
				heightString="65-125m tall, 33-64m wide";
			}
			// The Area Of Effect clause appears only when the radius is positive, which among the
			// listed options means HUGE and larger.
			return "+"+STR+
			" STR, "+
			"+"+CON+
			" CON, "+
			"+"+PRE+
			" PRE, "+
			"+"+PD+
			" PD, "+
			"+"+ED+
			" ED, "+
			"+"+BODY+
			" BODY, "+
			"+"+STUN+
			" STUN, "+
			"+"+reach+
			"m Reach, "+
			"+"+running+
			"m Running, "+
			"-"+KB+
			"m KB, "+
			(AOERadius>0?"hands/feet are Area Of Effect ("+AOERadius+"m Radius) attacks, ":"")+
			adderString+
			", +"+OCV+
			" to OCV to hit, "+
			"+"+PERRoll+
			" to PER Rolls to perceive character, "+
			heightString;
		}
		else
		{
			DecimalFormat decimalFormat=new DecimalFormat("#,###");
			long absWeight=Rounder.roundHalfUp(HeroDesigner.getActiveHero().getWeight()*453.5924);
			if (HeroDesigner.getInstance().getPrefs().isMetric())
				absWeight=HeroDesigner.getActiveHero().getWeight()*1000;
			absWeight*=(long)Math.pow(massMultiplier, (double)getLevels()/massMultiplierLevels);
			BigDecimal bigDecimal=new BigDecimal((double)absWeight/100000).setScale(0, BigDecimal.ROUND_HALF_UP);
			bigDecimal=new BigDecimal(bigDecimal.doubleValue()*100).setScale(0, BigDecimal.ROUND_HALF_UP);
			if (((double)absWeight/100000)>9999)
			{
				decimalFormat=new DecimalFormat("#.###E0");
			}
			String adderString=decimalFormat.format((double)absWeight/1000)+" kg";

			// Multiplication binds before string concatenation, so STR is the increase times whole
			// steps of strIncreaseLevels; 12 levels at 5 per step give 2 steps.
			String strString="+"+(int)getStrIncrease()*
					Rounder.roundDown((double)getLevels()/strIncreaseLevels)+" STR";
			// Without the expanded chart each bonus counts only completed steps: 7 levels at 5 per
			// step give roundDown(1.4), so one increment.
			int BODY=(int)Rounder.roundHalfUp(bodyIncrease*
					Rounder.roundDown((double)getLevels()/bodyIncreaseLevels*1.0));
			int KB=(int)Rounder.roundHalfUp(kbIncrease*
					Rounder.roundDown((double)getLevels()/kbIncreaseLevels*1.0));
			int STUN=(int)Rounder.roundHalfUp(stunIncrease*
					Rounder.roundDown((double)getLevels()/stunIncreaseLevels*1.0));
			int DCV=(int)Rounder.roundHalfUp(dcvIncrease*
					Rounder.roundDown((double)getLevels()/dcvIncreaseLevels*1.0));
			int PERRoll=(int)Rounder.roundHalfUp(perIncrease*
					Rounder.roundDown((double)getLevels()/perIncreaseLevels*1.0));

			// The expanded chart rounds STR steps half up and scales the other bonuses in
			// proportion, keeping the sign of the increase and rounding its size down; an increase
			// of -2 per 5 levels at 7 levels gives 2*7/5 rounded down to 2, so -2.
			if (HeroDesigner.getActiveHero().getRules().useExpandedGrowthChart())
			{
				strString="+"+(int)getStrIncrease()*
						Rounder.roundHalfUp((double)getLevels()/strIncreaseLevels)+" STR";
				BODY=(int)(bodyIncrease/(Math.abs(bodyIncrease))*Rounder.roundDown((Math.abs(bodyIncrease))*getLevels()/bodyIncreaseLevels));
				KB=(int)(kbIncrease/(Math.abs(kbIncrease))*Rounder.roundDown((Math.abs(kbIncrease))*getLevels()/kbIncreaseLevels));
				STUN=(int)(stunIncrease/(Math.abs(stunIncrease))*Rounder.roundDown((Math.abs(stunIncrease))*getLevels()/stunIncreaseLevels));
				DCV=(int)(dcvIncrease/(Math.abs(dcvIncrease))*Rounder.roundDown((Math.abs(dcvIncrease))*getLevels()/dcvIncreaseLevels));
				PERRoll=(int)(perIncrease/(Math.abs(perIncrease))*Rounder.roundDown((Math.abs(perIncrease))*getLevels()/perIncreaseLevels));
			}

			String perString="+"+PERRoll+" PER Rolls to perceive character";
			// DCV and KB may be negative and then already carry a minus sign, so the plus is added
			// only for zero or positive values.
			String dcvString=(DCV<0?"":"+")+DCV+" DCV";
			String kbString=(KB<0?"":"+")+KB+"\" KB";
			// This branch also runs under 6E when no option is selected, and there KB is shown in
			// metres instead of the inch mark.
			if (HeroDesigner.getActiveTemplate().is6E())
				kbString=(KB<0?"":"+")+KB+"m KB";
			String bodyString="+"+BODY+" BODY";
			String stunString="+"+STUN+" STUN";

			// Height and width are worked and formatted the same way as in the 6E branch above.
			double height=2.54*HeroDesigner.getActiveHero().getHeight();
			if (HeroDesigner.getInstance().getPrefs().isMetric())
				height=HeroDesigner.getActiveHero().getHeight();
			if (getLevels()>=getHeightIncreaseLevels())
			{
				if (HeroDesigner.getActiveHero().getRules().useExpandedGrowthChart())
					height*=(Math.pow(getHeightIncrease(), (double)getLevels()/getHeightIncreaseLevels()));
				else
					height*=(Math.pow(getHeightIncrease(), getLevels()/getHeightIncreaseLevels()));
			}
			else
			{
				if (HeroDesigner.getActiveHero().getRules().useExpandedGrowthChart())
					height*=(Math.pow(getHeightIncrease(), (double)getLevels()/getHeightIncreaseLevels()));
			}
			double heightM=height/100;
			double widthM=height/200;
			decimalFormat=new DecimalFormat("#,###");
			if ((heightM)>9999)
			{
				decimalFormat=new DecimalFormat("#.###E0");
			}
			else if (HeroDesigner.getActiveHero().getRules().useExpandedGrowthChart())
				decimalFormat=new DecimalFormat("#,###.#");
			String heightString=decimalFormat.format(heightM)+" m tall, ";
			decimalFormat=new DecimalFormat("#,###");
			if ((widthM)>9999)
			{
				decimalFormat=new DecimalFormat("#.###E0");
			}
			else if (HeroDesigner.getActiveHero().getRules().useExpandedGrowthChart())
				decimalFormat=new DecimalFormat("#,###.#");
			String widthString=decimalFormat.format(widthM)+" m wide";
			heightString+=widthString;

			//get reach
			double reach=0;
			if ((getLevels()/getReachIncreaseLevels())>=1)
				if ((getLevels()/getReachIncreaseLevels())>=2)
					if ((getLevels()/getReachIncreaseLevels())>=3)
						reach=(int)Math.pow(reachIncrease, (double)getLevels()/getReachIncreaseLevels()-1.0);
					else
						reach=2;
				else
					reach=1;
			decimalFormat=new DecimalFormat("#,###");
			if ((reach)>9999)
			{
				decimalFormat=new DecimalFormat("#.###E0");
			}

			return strString+", "+
					bodyString+", "+
					stunString+", "+
					kbString+", "+
					adderString+", "+
					dcvString+", "+
					perString+", "+
					heightString;
		}
	}
}
