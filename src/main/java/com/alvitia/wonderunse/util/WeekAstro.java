/*
 * Provides date helpers keyed on "yyyy-M-d" strings: a zodiac sign from month and day, a
 * zero-based week-of-year number, a Monday-to-Sunday week label, and a fixed 52-entry table that
 * rotates week indices. The string methods split on "-" and parse each part with Integer.parseInt,
 * so a malformed or short string throws rather than returning a default. Only getStarName depends
 * on another member, passing its packed month and day to getStarName2.
 */
package com.alvitia.wonderunse.util;

import android.util.Log;

import java.util.Calendar;

public class WeekAstro {

	/**
	 * Filled once by the constructor and read only through getStrDateValue; entry i holds (i + 42)
	 * % 52, so index 10 gives 0 and index 9 gives 51.
	 */
	private int[] strDateValue = new int[52];
	
	public WeekAstro() {
		strDateValue[0] = 42;
		strDateValue[1] = 43;
		strDateValue[2] = 44;
		strDateValue[3] = 45;
		strDateValue[4] = 46;
		strDateValue[5] = 47;
		strDateValue[6] = 48;
		strDateValue[7] = 49;
		strDateValue[8] = 50;
		strDateValue[9] = 51;
		
		strDateValue[10] = 0;
		strDateValue[11] = 1;
		strDateValue[12] = 2;
		strDateValue[13] = 3;
		strDateValue[14] = 4;
		strDateValue[15] = 5;
		strDateValue[16] = 6;
		strDateValue[17] = 7;
		strDateValue[18] = 8;
		strDateValue[19] = 9;
		strDateValue[20] = 10;
		strDateValue[21] = 11;
		strDateValue[22] = 12;
		strDateValue[23] = 13;
		strDateValue[24] = 14;
		strDateValue[25] = 15;
		strDateValue[26] = 16;
		strDateValue[27] = 17;
		strDateValue[28] = 18;
		strDateValue[29] = 19;
		strDateValue[30] = 20;
		strDateValue[31] = 21;
		strDateValue[32] = 22;
		strDateValue[33] = 23;
		strDateValue[34] = 24;
		strDateValue[35] = 25;
		strDateValue[36] = 26;
		strDateValue[37] = 27;
		strDateValue[38] = 28;
		strDateValue[39] = 29;
		strDateValue[40] = 30;
		strDateValue[41] = 31;
		strDateValue[42] = 32;
		strDateValue[43] = 33;
		strDateValue[44] = 34;
		strDateValue[45] = 35;
		strDateValue[46] = 36;
		strDateValue[47] = 37;
		strDateValue[48] = 38;
		strDateValue[49] = 39;
		strDateValue[50] = 40;
		strDateValue[51] = 41;
	}
	
	// strDate is "yyyy-M-d"
	public String getStarName(String strDate)
	{
		String strStarName = "";
		
		// Packs month and day as month * 100 + day, so month 3 day 25 becomes 325, which
		// getStarName2 places in Aries; the year part is parsed by nobody here and ignored.
		strStarName = getStarName2(Integer.parseInt(strDate.split("-")[1]) * 100 + Integer.parseInt(strDate.split("-")[2]));
		
		return strStarName;
	}
	
	public int getWeekOfYear(String strDateCode)
	{

		String[] tmpDate = strDateCode.split("-");

		// Only year, month and day are set, so the time of day from getInstance is kept;
		// WEEK_OF_YEAR follows the default locale's first day of week and minimal days, and
		// subtracting 1 makes the first week 0.
		Calendar cal = Calendar.getInstance();

		cal.set(Integer.parseInt(tmpDate[0]), Integer.parseInt(tmpDate[1]) - 1, Integer.parseInt(tmpDate[2]));

		return cal.get(Calendar.WEEK_OF_YEAR)-1;
	}

	
	// Returns the Monday~Sunday range that contains the given date
	public String getWeekPeriod(String strDateCode)
	{
		Log.d("test", strDateCode+"");
		String[] tmpDate = strDateCode.split("-");

		Calendar cal = Calendar.getInstance();

		cal.set(Calendar.YEAR, Integer.parseInt(tmpDate[0]));
		cal.set(Calendar.MONTH, Integer.parseInt(tmpDate[1])-1);
		cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(tmpDate[2]));
		
		// Each case steps back to the Monday of the same week, treating Sunday as the week's last
		// day, so a Wednesday moves back 2 days and a Sunday back 6; Calendar.add rolls across
		// month and year boundaries.
		int week = cal.get(Calendar.DAY_OF_WEEK);
		
		switch (week) {
	    case Calendar.SUNDAY:
	    	cal.add(Calendar.DAY_OF_MONTH, -6);
	        break;
	    case Calendar.MONDAY:
	    	break;
	    case Calendar.TUESDAY:
	    	cal.add(Calendar.DAY_OF_MONTH, -1);
	        break;
	    case Calendar.WEDNESDAY:
	    	cal.add(Calendar.DAY_OF_MONTH, -2);
	        break;
	    case Calendar.THURSDAY:
	    	cal.add(Calendar.DAY_OF_MONTH, -3);
	        break;
	    case Calendar.FRIDAY:
	    	cal.add(Calendar.DAY_OF_MONTH, -4);
	        break;
	    case Calendar.SATURDAY:
	    	cal.add(Calendar.DAY_OF_MONTH, -5);
	        break;
    }
		
		
		// The start shows year, month and day, while the end, six days later, shows only month and
		// day, giving the form Y.M.D~M.D even when the week spans two years.
		String strDate = cal.get(Calendar.YEAR) + "." + (cal.get(Calendar.MONTH) + 1) + "." + cal.get(Calendar.DAY_OF_MONTH) + "~";

		cal.add(Calendar.DAY_OF_MONTH, 6);

		strDate += (cal.get(Calendar.MONTH) + 1) + "." + cal.get(Calendar.DAY_OF_MONTH);

		return strDate;
	}

	public int getStrDateValue(int nIndex)
	{
		// Valid indices are 0 to 51; any other index throws ArrayIndexOutOfBoundsException.
		return strDateValue[nIndex];
	}
	
	// nDateValue is month * 100 + day
	public String getStarName2(int nDateValue)
	{
		String strStarName = "";
		// The ranges are contiguous over every int, so each input gets a sign and the empty
		// initial value is never returned; Capricorn appears twice because it wraps the year end,
		// below 120 and from 1222 upward.
		if (nDateValue < 120)
			strStarName = "Capricorn";
		else if (nDateValue >= 120 && nDateValue <= 218)
			strStarName = "Aquarius";
		else if (nDateValue >= 219 && nDateValue <= 320)
			strStarName = "Pisces";
		else if (nDateValue >= 321 && nDateValue <= 419)
			strStarName = "Aries";
		else if (nDateValue >= 420 && nDateValue <= 520)
			strStarName = "Taurus";
		else if (nDateValue >= 521 && nDateValue <= 621)
			strStarName = "Gemini";
		else if (nDateValue >= 622 && nDateValue <= 722)
			strStarName = "Cancer";
		else if (nDateValue >= 723 && nDateValue <= 822)
			strStarName = "Leo";
		else if (nDateValue >= 823 && nDateValue <= 922)
			strStarName = "Virgo";
		else if (nDateValue >= 923 && nDateValue <= 1022)
			strStarName = "Libra";
		else if (nDateValue >= 1023 && nDateValue <= 1121)
			strStarName = "Scorpio";
		else if (nDateValue >= 1122 && nDateValue <= 1221)
			strStarName = "Sagittarius";
		else if (nDateValue >= 1222)
			strStarName = "Capricorn";
		
		return strStarName;
		
	}
}
