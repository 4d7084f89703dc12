/*
 * Swaps characters unsafe in file names for "$$NAME$$"-style tokens and back. Three static maps
 * built once hold the pairs: general characters encoded anywhere, the two slashes handled only by
 * the slash methods, and space and dot encoded only at the end of a string. Each map is a
 * DualHashBidiMap, so decoding reads the same pairs through the inverse view.
 */
package com.aldavio.deployment.utils;

import org.apache.commons.collections.BidiMap;
import org.apache.commons.collections.bidimap.DualHashBidiMap;
import org.apache.commons.lang.StringUtils;

public class SpecialCharHandlerUtil {

    /**
     * Every token starts and ends with "$$" and contains none of the encoded characters, so the
     * order in which replacements run cannot break a token already written.
     */
    public static enum SpecialCharReplacer {
        BACKWORD_SLASH("\\","$$BSLASH$$"),
        FORWORD_SLASH("/","$$FSLASH$$"),
        COLON(":","$$COLON$$"),
        STAR("*","$$STAR$$"),
        QUESTION_MARK("?","$$QMARK$$"),
        DOUBLE_QUOTE("\"","$$DQOUTE$$"),
        LESS_THAN("<","$$LESSTHAN$$"),
        GRATER_THAN(">","$$GRATERTHAN$$"),
        PIPE("|","$$PIPE$$"),
        SPACE(" ","$$SPACE$$"),
        DOT(".","$$DOT$$");
        
        private String specialChar;
        private String replacePattern;
        
        private SpecialCharReplacer(String specialChar, String replacePattern){
            this.specialChar=specialChar;
            this.replacePattern=replacePattern;
        }

        public String getSpecialChar() {
            return specialChar;
        }

        public String getReplacePattern() {
            return replacePattern;
        }
    }

    private static BidiMap bidiMap = new DualHashBidiMap();
    private static BidiMap slashesMap = new DualHashBidiMap();
    private static BidiMap endCharMap = new DualHashBidiMap();
    
    static{
    	slashesMap.put(SpecialCharReplacer.BACKWORD_SLASH.getSpecialChar(), SpecialCharReplacer.BACKWORD_SLASH.getReplacePattern());
    	slashesMap.put(SpecialCharReplacer.FORWORD_SLASH.getSpecialChar(), SpecialCharReplacer.FORWORD_SLASH.getReplacePattern());
    	
        bidiMap.put(SpecialCharReplacer.COLON.getSpecialChar(), SpecialCharReplacer.COLON.getReplacePattern());
        bidiMap.put(SpecialCharReplacer.STAR.getSpecialChar(), SpecialCharReplacer.STAR.getReplacePattern());
        bidiMap.put(SpecialCharReplacer.QUESTION_MARK.getSpecialChar(), SpecialCharReplacer.QUESTION_MARK.getReplacePattern());
        bidiMap.put(SpecialCharReplacer.DOUBLE_QUOTE.getSpecialChar(), SpecialCharReplacer.DOUBLE_QUOTE.getReplacePattern());
        bidiMap.put(SpecialCharReplacer.LESS_THAN.getSpecialChar(), SpecialCharReplacer.LESS_THAN.getReplacePattern());
        bidiMap.put(SpecialCharReplacer.GRATER_THAN.getSpecialChar(), SpecialCharReplacer.GRATER_THAN.getReplacePattern());
        bidiMap.put(SpecialCharReplacer.PIPE.getSpecialChar(), SpecialCharReplacer.PIPE.getReplacePattern());
        
        endCharMap.put(SpecialCharReplacer.SPACE.getSpecialChar(), SpecialCharReplacer.SPACE.getReplacePattern());
        endCharMap.put(SpecialCharReplacer.DOT.getSpecialChar(), SpecialCharReplacer.DOT.getReplacePattern());
    }

    /**
     * Replaces each general character everywhere, in the set's hash order, then encodes trailing
     * spaces and dots; slashes are left alone. "a:b ." becomes "a$$COLON$$b$$SPACE$$$$DOT$$". A
     * null input throws NullPointerException.
     */
    public static String encodeSpecialChars(String input){
    	for(Object key : bidiMap.keySet()){
    		String sKey = (String) key;
    		if(input.contains(sKey)){
    			input = input.replace(sKey, (String)bidiMap.get(key));
    		}
    	}
    	input = encodeEndChars(input);
    	return input;
    }

    /**
     * A null input passes through as null; space and dot tokens are decoded wherever they appear,
     * not only at the end.
     */
    public static String decodeSpecialChars(String input){
        for(Object key : bidiMap.inverseBidiMap().keySet()){
            String sKey = (String) key;
    		if(input!=null && input.contains(sKey)){
    			input = input.replace(sKey, (String)bidiMap.inverseBidiMap().get(key));
    		}
    	}
    	input=decodeEndChars(input);
    	return input;
    }
    
    /**
     * Encodes "\" and "/" the same way, with no trailing-character step.
     */
    public static String encodeSlashChars(String input){
    	for(Object key : slashesMap.keySet()){
    		String sKey = (String) key;
    		if(input.contains(sKey)){
    			input = input.replace(sKey, (String)slashesMap.get(key));
    		}
    	}
    	return input;
    }
    
    public static String decodeSlashChars(String input) {
        for (Object key : slashesMap.inverseBidiMap().keySet()) {
            String sKey = (String) key;
            if (input!=null && input.contains(sKey)) {
                input = input.replace(sKey, (String)slashesMap.inverseBidiMap().get(key));
            }
        }
        return input;
    }
    
    /**
     * Returns the set's toString, a bracketed comma-separated list in hash order.
     */
    public static String getSpecialChars(){
        return bidiMap.keySet().toString();
    }
    
    /**
     * Doubles each single quote, so "it's" becomes "it''s", the form SQL string literals use for
     * an embedded quote.
     */
    public static String addEscapeCharacters(String input){
    	if (input.contains("\'")) {
    	    return input.replaceAll("\'","\'\'");
    	}
    	return input;
    }
    
    /**
     * Removes one trailing space or dot, encodes the remainder recursively, and appends that
     * character's token, so the order is kept: "x ." becomes "x$$SPACE$$$$DOT$$". Any other last
     * character stops the recursion, and an empty or null input comes back unchanged. Recursion
     * depth equals the number of trailing spaces and dots.
     */
    public static String encodeEndChars(String input){
    	if(StringUtils.isEmpty(input)){
    		return input;
    	}
    	String ch = input.charAt(input.length()-1)+"";
    	if(endCharMap.containsKey(ch)){
    		input = encodeEndChars(input.substring(0, input.length()-1));
    		input += (String)endCharMap.get(ch);
    	}
    	return input;
    }
    
    /**
     * Replaces space and dot tokens anywhere in the string; null comes back as null.
     */
    public static String decodeEndChars(String input){
        for(Object key : endCharMap.inverseBidiMap().keySet()){
            String sKey = (String) key;
            if(input!=null && input.contains(sKey)){
                input = input.replace(sKey, (String)endCharMap.inverseBidiMap().get(key));
            }
        }
        return input;
    }
    
    public static String getEndChars(){
        return endCharMap.keySet().toString();
    }
    
    /**
     * Runs a round trip on a sample name ending in spaces and a dot.
     */
    public static void main(String[] args){
        String dbName = "abc|  .";
        System.out.println("SpecialChars: " + getSpecialChars());
        // String.matches reads the bracketed list as a regex character class and tests the whole
        // string, so only a one-character input can match.
        if(dbName.matches(getSpecialChars())){
        	System.out.println("Matched");
        }
        System.out.println("Given DBName: " + dbName);
        String fileName = encodeSpecialChars(dbName);
        System.out.println("Translated File Name: " + fileName);
        System.out.println("Translated DBName: " + decodeSpecialChars(fileName));
    }

}
