/*
 * Starts AppSendContratServices when a broadcast arrives and the local store holds at least one
 * contrat; the intent's action is not checked.
 */
package com.tellerex.sira.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tellerex.sira.liteData.LiteContrat;
import com.tellerex.sira.vo.LocalContrat;

import java.util.List;

@SuppressWarnings("unused")
public class AutoStart extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		List<LocalContrat> localContratListe;
		
		localContratListe = new LiteContrat(context).getListContrat();
		
		// start the sending service only when contrats are waiting
		if(localContratListe.size() > 0){
			Intent serviceIntent = new Intent(context, AppSendContratServices.class);
			// The flag is added because the intent is started from a receiver's context rather
			// than an activity.
			serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startService(serviceIntent);			
		}
	}
}
