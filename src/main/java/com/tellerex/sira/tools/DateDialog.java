package com.tellerex.sira.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.text.DecimalFormat;
import java.util.Calendar;

/**
 * The fragment receives its target views through a constructor instead of arguments, so the lint
 * check on fragment constructors is silenced here and on the constructor. The date field's id is
 * also kept in the arguments, so a fragment the system re-creates finds the field again.
 */
@SuppressLint("ValidFragment")
public class DateDialog extends DialogFragment implements DatePickerDialog.OnDateSetListener{

	final Calendar c = Calendar.getInstance();
	int year=0;
	int month=0;
	int day=0 ;
	
	EditText date_input;	
	LinearLayout personnePAP;
	String contrat;
	
	static final  String prefs_name="Dates";
	
	// Used by the system when it re-creates the fragment (rotation, restored process)
	public DateDialog() {
	}

	@SuppressLint("ValidFragment")
	public DateDialog(View v, LinearLayout personePAP, String contrat) {
		// v must be an EditText, or this cast throws ClassCastException.
		date_input=((EditText) v);
		this.personnePAP = personePAP;
		this.contrat = contrat;
		Bundle args = new Bundle();
		args.putInt("date_input", v.getId());
		setArguments(args);
	}

	public Dialog onCreateDialog(Bundle savedInstanceState) {
	// Use the saved date, or else the current date, as the default date in the picker
		
		SharedPreferences dateprefs= getActivity().getSharedPreferences(prefs_name,Activity.MODE_PRIVATE);
		
	    // A stored year of 0 means no date was saved yet. Only a positive year reopens the picker
	    // on the last chosen date.
	    year=dateprefs.getInt("YEAR", 0);
		month=dateprefs.getInt("MONTH", 0);
		day=dateprefs.getInt("DAY", 0);
		if(year>0)
		return new DatePickerDialog(getActivity(), this, year, month, day);
		
		// Calendar.MONTH is zero-based, which is the same convention the picker and the stored
		// "MONTH" value use.
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);

		//on affiche le picker, la methode onDateSet de cette classe est appelee a la selection
		return new DatePickerDialog(getActivity(), this, year, month, day);
	
	}

	public void onDateSet(android.widget.DatePicker view, int year, int monthOfYear,int dayOfMonth) {
		int age;
		StringBuilder returnOfDate;
		DecimalFormat formatter = new DecimalFormat("00");	
		SharedPreferences datepref=getActivity().getSharedPreferences(prefs_name, Activity.MODE_PRIVATE );
		SharedPreferences.Editor editor= datepref.edit();
		
		// The month is stored zero-based as received, so onCreateDialog can hand it back to the
		// picker unchanged.
		editor.putInt("YEAR",year);
		editor.putInt("MONTH", monthOfYear);
		editor.putInt("DAY", dayOfMonth);
		
		// Example: year 2001, month 0, day 5 gives "2001-01-05". The "00" pattern pads month and
		// day to two digits.
		returnOfDate=new StringBuilder().append(year).append("-").append(formatter.format(monthOfYear+1)).append("-").append(formatter.format(dayOfMonth));
		//on incremente le monthOFYear parce-qu'on commence des janvier qui a 0 comme ordre ds calendar 
		String dateOfBirth=String.valueOf(returnOfDate);
		
		if (date_input == null)
			date_input = getActivity().findViewById(getArguments().getInt("date_input"));
		date_input.setText(dateOfBirth);
		
		age=getAge(year, monthOfYear, dayOfMonth); //			generer l'age de la personne
		
		Log.e("TESTE TDE", "ARRF::::::" + age);
		
		editor.putBoolean("MINEUR", age < Constantes.majeur);
		// The put calls above take effect only when this synchronous commit runs.
		editor.commit(); 
	}
	
	/**
	 * Whole years from the given date to now. _month is zero-based, as in Calendar.
	 */
	private int getAge (int _year, int _month, int _day) {

	    Calendar birth = Calendar.getInstance();
	    Calendar today = Calendar.getInstance();
	    int a;

	    birth.set(_year, _month, _day);
	    a = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
	    // l'anniversaire n'est pas encore passe cette annee (mois puis jour, qu'une annee soit bissextile ou non)
	    if (today.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
	            || (today.get(Calendar.MONTH) == birth.get(Calendar.MONTH) && today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
	        --a;
	    }
	    return a;
	}
	
}
