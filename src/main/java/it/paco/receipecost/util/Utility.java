/*
 * Static helpers for a recipe-costing Android app: half-up BigDecimal rounding, a recipe's extra
 * cost from manpower, energy and preparation time, a non-blank string test, a climb from a view up
 * to its CardView, and string-resource lookup by name or id.
 */
package it.paco.receipecost.util;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.View;

import it.paco.receipecost.applicationdata.ReceipeData;

import java.math.BigDecimal;

public class Utility {

	/**
	 * Parses the text first, so non-numeric input throws NumberFormatException; for example
	 * "2.345" at 2 places gives 2.35.
	 */
	public static BigDecimal roundPrecision(String val, int decimalPos) {
		return new BigDecimal(val).setScale(decimalPos,BigDecimal.ROUND_HALF_UP);
	}
	
	public static BigDecimal roundPrecision(BigDecimal val, int decimalPos) {
		return val.setScale(decimalPos,BigDecimal.ROUND_HALF_UP);
	}
	
	
	/**
	 * A missing cost record gives zero, and each missing field counts as zero.
	 */
	public static BigDecimal getOtherCostPrice(ReceipeData receipeData){
		BigDecimal  other_cost;
		// manpower cost per minute times recipe time, plus energy cost
		if (receipeData.getOtherCostData() == null) {
			other_cost = BigDecimal.ZERO;
		} else {
			Float manpowerCost = receipeData.getOtherCostData()
					.getManpowerCost();
			// Turns the hourly rate into a per-minute one; for example 12 an hour over 30 minutes
			// plus energy 1.5 gives 0.2 × 30 + 1.5 = 7.5.
			manpowerCost = manpowerCost != null ? manpowerCost / 60 : 0f; // per minute

			Float energyCost = receipeData.getOtherCostData().getEnergyCost();
			energyCost = energyCost != null ? energyCost : 0f;

			Integer receipeTime = receipeData.getReceipeTime();
			receipeTime = receipeTime != null ? receipeTime : 0;

			// From the floats' decimal text, so 0.2f counts as 0.2 and not 0.200000003.
			other_cost = new BigDecimal(manpowerCost.toString())
					.multiply(new BigDecimal(receipeTime)).add(
							new BigDecimal(energyCost.toString()));

		}
		return other_cost;
		
	}
	
	
	public static boolean isAssigned(String val){
		return val != null && val.trim().length()>0; 
	}
	
	public static View getRootViewParent(View child){
		View myView = child;
		
		// Returns the child itself when it is already a CardView.
		while(!(myView instanceof CardView)){
			myView = (View) myView.getParent();
		}
		
		return myView;
	}
	
	
	/**
	 * Restituisce la stringa impostata con resourceName
	 */
	public static String getI18NString(String resourceName, Context ctx){
		// Resolves the name to a string id in the package named here, then reads its text.
		return (String) ctx.getResources().getText(ctx.getResources().getIdentifier(resourceName,"string","it.paco.receipecost"));
	}
	
	public static String getI18NString(int resourceID, Context ctx){
		return (String) ctx.getResources().getText(resourceID);
	}
	
	
	
	
	
}
