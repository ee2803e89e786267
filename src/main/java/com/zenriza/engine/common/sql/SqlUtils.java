package com.zenriza.engine.common.sql;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SqlUtils {
    /**
     * split a sql script in a List<String>
     * @param script the sql script to split
     * @param instructionSeperator the regular expression which indicate the end of an instruction
     * @param exclusionRules the regular expressions for start end the end of rules which exclude the parsing 
     * @return the List of sql script
     */
    public static List<String> splitSqlScript(final String script, final String instructionSeperator, final String... exclusionRules) {
        int position = 1;
        final String ligne = "(" + instructionSeperator + ")";
        String pattern = "(";
        final List<Exclusion> list = new ArrayList<>();
        
        for (final String exclusionRule : exclusionRules) {
            final String[] ruleParts = exclusionRule.split("\\|");
            final Exclusion e = INSTANCE.new Exclusion(ruleParts, position);
            position = e.endGroupRegexp;
            pattern += e.getRegexp() + "|";
            
            list.add(e);
        }
        
        pattern += ligne;
        pattern += ")";
        final Pattern pDeb2 = Pattern.compile(pattern);
        final Matcher mDeb2 = pDeb2.matcher(script);
        int deb = 0;
        final List<String> result = new ArrayList<>();
        Exclusion current = null;
        
        while (mDeb2.find()) {
            final int hasEndOfLine = mDeb2.start(mDeb2.groupCount());
            final int iDeb = mDeb2.start();
            final int iFin = mDeb2.end();
            
            if (current != null) {
                if (mDeb2.start(current.endGroupRegexp) > -1) {
                    current.isOpen = false;
                    current = null;
                }
                
                continue;
            }
            
            for (final Exclusion candidate : list) {
                if (mDeb2.start(candidate.startGroupRegexp) > -1) {
                    candidate.isOpen = true;
                    current = candidate;
                    
                    break;
                }
            }
            
            if ((current == null) && ( hasEndOfLine > -1)) {
                result.add(script.substring(deb, iDeb));
                deb = iFin;
            }
        }
        
        String tmp = null;
        
        if (!result.isEmpty() && script.substring(deb).trim().isEmpty()){
            tmp = result.get(result.size()-1);
            tmp += script.substring(deb);
            result.remove(result.size()-1);
            result.add(tmp);
        }
        else if (!script.substring(deb).trim().isEmpty()) {
            result.add(script.substring(deb));
        }
        
        return result;
    }
    
    static SqlUtils INSTANCE = new SqlUtils();
    
    class Exclusion {
        String startRegexp;
        String endRegexp;
        int startGroupRegexp;
        int endGroupRegexp;
        
        /**
         * Constructor
         * @param ruleParts array the two rule for start and end of the Exclusion
         * @param position the index of the last capturing group already used in the regular expression
         */
        public Exclusion(final String[] ruleParts, final int position) {
            startGroupRegexp = position + 1;
            startRegexp = ruleParts[0];
            
            if (ruleParts.length > 1) {
                endGroupRegexp = position + 2;
                endRegexp = ruleParts[1];
            } else {
                endGroupRegexp = startGroupRegexp;
                endRegexp = startRegexp;
            }
        }
        
        /**
         * compute the regexp rule
         * @return the regexp rule
         */
        String getRegexp() {
            return "(" + startRegexp + ")" + (endGroupRegexp != startGroupRegexp ?  ("|(" + endRegexp + ")") : "");
        }
        boolean isOpen = false;
    }
}
