package com.tellerex.sira.tools;

/**
 * Finds fields in OCR text by searching for label strings. Callers pass lowercased text, so
 * lowercase labels match.
 */
public class OCRValueExtractor {
	
	
	/**
	 * @param stringToFind = text entier
	 * @param tword = substringTobetween.
	 * renvoie les les information comprises entre tword
	 * 
	 * */
	

	public String informationRetrievalBetweenTword(String stringToFind,
			String tword, String tword2) {
		// renvoyer une valeur entre tword et
		int startIndex;
		int endIndex;
		try {
			// go to substring t1
			startIndex = stringToFind.indexOf(tword);

			if (startIndex == -1) {
				return "";
			}
			// go from end of t1 to found t2 within the string
			endIndex = stringToFind.indexOf(tword2, startIndex + tword.length());

			// return substring between tword and and tword2
			if (endIndex != -1) {
				return stringToFind
						.substring(startIndex + tword.length(), endIndex).trim();
			}
		} catch (Exception exc) {
			exc.printStackTrace();
			return "";
		}
		return "";
	}
	
	/**
	 * @param stringToFind = text original
	 * @param toStart = le mot apres lequel on commence a extraire l'information
	 * renvoie les les information suivant tword
	 * 
	 * */
	
	public String informationStartBy(String stringToFind, String toStart) {
		int startIndex ;
		try{
			startIndex = stringToFind.indexOf(toStart);
			if(startIndex == -1) return "";
			return stringToFind.substring(startIndex + toStart.length());
				
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return "";
	}
	
	
	
	/**
	 * @param ocrText texte reconnu
	 *	@return :
	 *	1-CNI
	 * 	2-ID-O 
	 * */
	
	public Integer getPieceType(String ocrText){
		Integer pieceType=1;            // 1 : Carte Nationale d'Identite
		
		return pieceType;
		
	}
	
	/**
	 * Returns the text between the last tchar and the last tchar2. Example: ("a(b)c", "(", ")")
	 * gives "b". If tchar is absent the start is 0. A reversed or missing end makes substring
	 * throw, which returns "".
	 */
	public String informationRetrievalBetweenTwChar(String stringToFind,
			String tchar, String tchar2) {
		String resChar = "";

		try {
			// go to substring t1
			int startIndex = stringToFind.lastIndexOf(tchar) + 1;
			int endIndex = stringToFind.lastIndexOf(tchar2);

			// return substring between tword and and tword2

			return stringToFind.substring(startIndex, endIndex);

		} catch (Exception e) {
		}
		return resChar;
	}
	
	// Reconnaissance de Recu CNI
	
	public Boolean isCNIRecu(String strItem) {
		// Case-insensitive, because both sides are lowercased.
		if (strItem.toLowerCase().contains("DEMANDE DE CARTE NATIONALE".toLowerCase())
				|| strItem.toLowerCase().contains("DEMANDE DE CARTE".toLowerCase())
				|| strItem.toLowerCase().contains("RE\u00c7US".toLowerCase())) {
			return true;
		}
		return false;
	}

	// Reconnaissance de la CNI
	public Boolean isCNI(String strItem) {
		// Case-sensitive, unlike isCNIRecu.
		if (strItem.contains("N\u00b0 Carte:")
				|| strItem.contains("N\u00b0 Carte")
				|| strItem.contains("Carte Nationale d'Identite")||strItem.contains("Carte Nationale d'identite")) {
			return true;
		}
		return false;
	}


	
	/**
	 * @param str = String concernee
	 * @param c = caractere utilise
	 * @return nombre de time que le caractere se repete dans un String.
	 * */
	public int countChar(String str,char c){
		int count = 0;
		// After lowercasing, '<' becomes 'L'. So with c 'L' this counts the '<' characters, and
		// with 'l' it counts the letter. Example: "A<l" gives 1 for either.
		str=str.toLowerCase().replaceAll("[<]", "L");
		for(int i = 0; i < str.length(); i++) {
			if(str.charAt(i) == c)
				count++;
			}
		return count;
	}
	
	// Recuperer le nom dans une CNI sous forme de recu
	public String CNIRecuNameExtract(String strOcr) {
		String Lastname = "";
		if (strOcr.toLowerCase().contains("nom :")) {
			Lastname = informationRetrievalBetweenTword(strOcr,"nom :", "nom de jeune fille"); // cas ou la chaine se trouve de cette forme
		} else if (strOcr.contains("nom:")) {
			Lastname = informationRetrievalBetweenTword(strOcr, "nom:", "nom de jeune fille");	// cas ou la chaine se trouve de cette forme
		}
		return Lastname.toUpperCase();
	}

	// Recuperer les premiers noms dans une CNI sous forme de recu
		public String CNIRecuFirstNameExtract(String strOcr) {
			String name = "";
			if (strOcr.contains("prenom :")) {	// cas ou la chaine est de cette forme
				name = informationRetrievalBetweenTword(strOcr,
						"prenom :", "sexe");
			} else if (strOcr.contains("prenom:")) {	// cas ou la chaine est de cette forme
				name = informationRetrievalBetweenTword(strOcr, "prenom:",
						"sexe");
			}
			
			return name;
		}
		
		// Recuperer le Sexe dans une CNI sous forme de recu
		public String CNIRecuGenderExtract(String strOcr) {
			String gender = "";
			if (strOcr.toLowerCase().contains("sexe :")) {
				gender = informationRetrievalBetweenTword(strOcr,
						"sexe :", "date de");
			} else if (strOcr.contains("sexe:")) {
				gender = informationRetrievalBetweenTword(strOcr, "sexe:",
						"date de");
			} 
			return gender.toUpperCase();
		}

	// Recuperer le nom dans une CNI
		public String CNINameExtract(String strOcr) {
			String Lastname = "";

			if (strOcr.toLowerCase().contains("nom :")) {
				Lastname = informationRetrievalBetweenTword(strOcr,
						"nom :", "prenom");
			} else if (strOcr.toLowerCase().contains("nom:")) {
				Lastname = informationRetrievalBetweenTword(strOcr, "nom:",
						"prenom");
			} else if (strOcr.toLowerCase().contains("nom ")) {
				Lastname = informationRetrievalBetweenTword(strOcr, "nom ",
						"preno");

			} else if (strOcr.toLowerCase().contains("nom")) {
				Lastname = informationRetrievalBetweenTword(strOcr, "nom",
						"pren");

			} 
			Lastname=Lastname.toUpperCase();
    	    return Lastname;
		}
		
		// Recuperer les premiers noms dans une CNI
		public String CNIFirstNameExtract(String strOcr) {
			String name = "";
			String tempName="";
			tempName=informationRetrievalBetweenTwChar(strOcr.toLowerCase(),"p", "m(s)");
			if (strOcr.toLowerCase().contains("prenomts) :")) {
				name = informationRetrievalBetweenTword(strOcr,
						"prenomts) :", "ne(e)");
			} else if (strOcr.contains("prenomts):")) {
				name = informationRetrievalBetweenTword(strOcr, "prenomts):",
						"ne(e)");
			}
			else if (strOcr.contains("prenomts)")) {
				name = informationRetrievalBetweenTword(strOcr, "prenomts)",
						"ne(e)");
				
			} else if (strOcr.contains("prenom(s):")) {
				name = informationRetrievalBetweenTword(strOcr, "prenom(s):",
						"ne(e)");
			} else if (strOcr.contains("prenom(s) :")) {
				name = informationRetrievalBetweenTword(strOcr, "prenom(s) :",
						"ne(e)");
			}
			else if (strOcr.contains("prenoms)")) {
				name = informationRetrievalBetweenTword(strOcr, "prenoms)",
						"ne(e)");
			}
			else if (strOcr.contains("prenom(s)")) {
				name = informationRetrievalBetweenTword(strOcr, "prenom(s)",
						"ne(e)");
	
			}

			return name.toUpperCase();
		}

	// Recuperer le sexe dans une CNI.
		public String CNIGenderExtract(String strResult) {

		// "0" is returned when no sexe label is found.
		String genderString="0";

		if (strResult.toLowerCase().contains("sexe :")) {
			genderString = letterAfter(strResult, "sexe :");
		// si le sexe contient "sexe: " c'est a dire "sexe: non precise
		} else if (strResult.contains("sexe: ")) {
			genderString = letterAfter(strResult, "sexe: ");
		// si le sexe contient " sexe"
		} else if (strResult.contains(" sexe")) {
			genderString = letterAfter(strResult, " sexe");
		}

		return  genderString.toUpperCase();
	}

	// La premiere lettre qui suit le libelle, ou "" s'il n'y en a pas
	private String letterAfter(String text, String label) {
		String rest = text.substring(text.indexOf(label) + label.length()).replaceFirst("^[^a-zA-Z]+", "");
		return rest.isEmpty() ? "" : rest.substring(0, 1);
	}
		
	// Recuperer le numero dans une CNI
		public String CNINumExtract(String strOcr) {
			String num = "";
		
			// Each branch takes the text between a card-number label and "republique". The result
			// is "" if neither label is found.
			if (strOcr.toLowerCase().contains("n\u00b0 carte:")) {
				num = informationRetrievalBetweenTword(strOcr,
						"n\u00b0 carte:", "republique");
			} else if (strOcr.contains("n\u00b0 carte")) {
				num = informationRetrievalBetweenTword(strOcr, "n\u00b0 carte",
						"republique");
			}else if (strOcr.contains("n\u00b0carte")) {
				num = informationRetrievalBetweenTword(strOcr, "n\u00b0carte",
						"republique");
			}else if (strOcr.contains("n carte:")) { 
			num = informationRetrievalBetweenTword(strOcr, "n carte:",
					"republique");
		} 

			return num.toUpperCase();
		}
		
		
		//Recuperer Date de naissance
		public String CNIDateBirthExtract(String strOcr) {
			String DOB="";
			// Returns the text between "ne(e) le" and "lieu de naissance", upper-cased, or "" if
			// either is missing.
			if(strOcr.toLowerCase().contains("ne(e) le:")){
				DOB=informationRetrievalBetweenTword(strOcr, "ne(e) le:", "lieu de naissance");
			}else if(strOcr.contains("ne(e) le :")){
				DOB=informationRetrievalBetweenTword(strOcr, "ne(e) le :", "lieu de naissance");	
			}
			return DOB.toUpperCase();
		}
}
