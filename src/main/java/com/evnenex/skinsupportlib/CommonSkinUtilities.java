/*
 * Screens user text for blocked content by checking whether any entry of a fixed word list appears
 * anywhere inside it, ignoring case. cleanString trims the text and collapses runs of spaces
 * before the test, and badWords builds the list again on every call.
 */
package com.evnenex.skinsupportlib;

import android.annotation.SuppressLint;

import java.util.ArrayList;
import java.util.List;

public class CommonSkinUtilities {

	/**
	 * Matching is by substring, so "password" is flagged because it contains "ass", and the "*"
	 * entry flags any text that holds an asterisk. Null input returns false. Both sides are
	 * lower-cased with the default locale, and the annotation stops lint from warning about that.
	 */
	@SuppressLint("DefaultLocale")
	public static boolean hasBadWords(String word) {

    	if (word != null) {

        	String cleansedWord = cleanString(word);

    		for (String bad : badWords()) {
    			if (cleansedWord.toLowerCase().contains(bad.toLowerCase())) {
    				return true;
    			}
    		}

    		return false;

    	}

    	return false;  	
    }

	public static String cleanString(String source) {
		
		if (source != null) {
			
			source = source.trim();
			
			// A single replace pass does not finish longer runs: "a   b" (three spaces) becomes "a
			// b" after one pass and "a b" after the second. The loop therefore repeats until no
			// double space is left. Null is returned unchanged.
			while (source.contains("  ")) {
				source = source.replace("  ", " ");
			}
		}
		
		return source;
	}
	
    /**
     * Entries that contain a space only match text that still has exactly that single space after
     * cleanString.
     */
    public static List<String> badWords() {
    	
    	List<String> list = new ArrayList<String>();
    	list.add("anal");
    	list.add("anus");
    	list.add("arse");
    	list.add("ass");
    	list.add("ballsack");
		list.add("balls");
		list.add("bastard");
		list.add("bitch");
		list.add("biatch");
		list.add("bloody");
		list.add("blowjob");
		list.add("blow job");
		list.add("bollock");
		list.add("bollok");
		list.add("boner");
		list.add("boob");
		list.add("bugger");
		list.add("bum");
		list.add("butt");
		list.add("buttplug");
		list.add("clitoris");
		list.add("cock");
		list.add("coon");
		list.add("crap");
		list.add("cunt");
		list.add("damn");
		list.add("dick");
		list.add("dildo");
		list.add("dyke");
		list.add("fag");
		list.add("feck");
		list.add("fellate");
		list.add("fellatio");
		list.add("felching");
		list.add("fuck");
		list.add("f u c k");
		list.add("fudgepacker");
		list.add("fudge packer");
		list.add("flange");
		list.add("Goddamn");
		list.add("God damn");
		list.add("hell");
		list.add("homo");
		list.add("jerk");
		list.add("jizz");
		list.add("knobend");
		list.add("knob end");
		list.add("labia");
		list.add("lmao");
		list.add("lmfao");
		list.add("muff");
		list.add("nigger");
		list.add("nigga");
		list.add("omg");
		list.add("penis");
		list.add("piss");
		list.add("poop");
		list.add("prick");
		list.add("pube");
		list.add("pussy");
		list.add("queer");
		list.add("scrotum");
		list.add("sex");
		list.add("shit");
		list.add("s hit");
		list.add("sh1t");
		list.add("slut");
		list.add("smegma");
		list.add("spunk");
		list.add("tit");
		list.add("tosser");
		list.add("turd");
		list.add("twat");
		list.add("vagina");
		list.add("wank");
		list.add("whore");
		list.add("wtf");
		list.add("naked");
		list.add("cum");
		list.add("*");
		list.add("pedo");
		list.add("peado");
		list.add("rape");
		list.add("r4pe");
		list.add("torture");
		list.add("strip");
		list.add("bondage");
		list.add("murder");
		list.add("scat");
		list.add(".com");
		list.add("dotcom");
		list.add("dot com");
		list.add("bit.ly");
		list.add("server");
		list.add("chat");	
		list.add("seejaykay");
		list.add("download");
		
		return list;
    }
}
