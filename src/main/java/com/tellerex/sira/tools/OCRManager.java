package com.tellerex.sira.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.Text;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;

public class OCRManager {

	private TextRecognizer detector;
	
	public OCRManager(Context context) {
		detector = new TextRecognizer.Builder(context).build();
	}
	
	public String [] Manager(Bitmap bitmapTarget) {
		/*
		 * Ordonanc des valeurs du tableu de retour
		 * [0]= type de piece
		 * [1]= nom
		 *[2]= prenom
		 *[3]= sexe
		 *[4]= num
		 */
		
		// Contient les resultats de variable recuperer
		String[] result = new String[10];
		// Objets variant
		OCRValueExtractor ocrValueExtractorObj = new OCRValueExtractor();
		
		try {
	        // With an unavailable recognizer or no bitmap, every slot comes back null.
	        if(!detector.isOperational() || bitmapTarget == null) return result;
			
	        Frame frame = new Frame.Builder().setBitmap(bitmapTarget).build();
	        SparseArray<TextBlock> textBlocks = detector.detect(frame);
			 String ocrText = "";
			 String ocrTextTemp = "";
			 String ocrTextOneLine = "";
			  // Stockage des donnees recuperees par le Service Mobile Vision
		       for (int i = 0; i < textBlocks.size(); i++) {
	                TextBlock textBlock = textBlocks.valueAt(i);
	              ocrTextTemp += textBlock.getValue() + "\n\n";
	              
	                for (Text line : textBlock.getComponents()) {
	                    ocrText += line.getValue() + "\n";
	                    for (Text subOcr : line.getComponents()) {
	                        ocrTextOneLine += subOcr.getValue() + ", ";
	                    }
	                }
	            }
			// Information de la CNI
			if(ocrValueExtractorObj.isCNI(ocrText)){
				
				//TODO: Traiter le cas ou la Piece est Decline
				result[0]="Carte d'Identite Nationale";
			}
			
			result[1] = ocrValueExtractorObj.CNINameExtract(ocrText.toLowerCase());
			result[2] = ocrValueExtractorObj.CNIFirstNameExtract(ocrText.toLowerCase());
			result[4] = ocrValueExtractorObj.CNINumExtract(ocrText.toLowerCase());
		} catch(Exception exc) {
			Log.e("OCRManager", "Erreur lors de la lecture OCR", exc);
		}
		
		return result;
	}
}
