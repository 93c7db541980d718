package mx.solvara.utils;

/**
 * Extracts values by plain string search, not XML parsing. Tag names are given without angle
 * brackets, and openings must carry no attributes.
 */
public class parser{
    //Obtain the text between the tag "what" and its closing tag inside fromString
    public static String getUniqueTag(String what, String fromString){
        String s;
        int pos1, pos3;

        // Finds the first occurrence of the name anywhere, including inside text or inside another
        // tag's name.
        pos1 = fromString.indexOf(what);
        if(pos1 == -1){
            s ="XX|Tag no localizado";
        }else{
            //the value starts right after the tag name and its closing bracket
            pos1 += what.length() + 1;
            //and ends right before "</what"
            pos3 = fromString.indexOf("/" + what) - 1;
            // For what "a" and "<a>12</a>": pos1 = 1+1+1 = 3 and pos3 = 6-1 = 5, giving "12". If
            // the closing tag is missing, pos3 is -2 and substring throws.
            s = fromString.substring(pos1, pos3);
        }
        return s;
    }

    public static String[] getMultipleTags(String what, String fromString){
        /*Several tags separated by "|" are sought at the same time; each tag
        gets its own element in the returned array, and every occurrence of
        that tag is appended to the element separated by "|" */

        int pos1, pos3;
        int contadorTags;
        boolean continueSearching = true;
        String whatTemp, s1, s2;

        // The pipe is escaped because split takes a regular expression.
        String[] whatTags = what.split("\\|"); //gets the number of tags to be obtained
        //dims the output array according to the number of tags sent to process
        String[] responseS = new String[whatTags.length];
        for (contadorTags = 0; contadorTags < whatTags.length; contadorTags++)
        {
            responseS[contadorTags]="";
        }

        pos3 = 0;
        //each pass starts searching after the closing tag of the last tag found
        for (int indexs = 0; indexs < fromString.length() && continueSearching; indexs = whatTags[whatTags.length - 1].length() + pos3 + 1)
        {
            contadorTags = 0;
            while (contadorTags < whatTags.length)
            {
                pos1 = fromString.indexOf(whatTags[contadorTags], indexs);
                if (pos1 != -1)
                {
                    pos1 += whatTags[contadorTags].length() + 1;
                    whatTemp = "/" + whatTags[contadorTags];
                    // The closing tag is searched from indexs, not from pos1.
                    pos3 = fromString.indexOf(whatTemp, indexs) - 1;
                    s1 = fromString.substring(pos1, pos3);
                    s2 = responseS[contadorTags];
                    responseS[contadorTags] = s2 + s1 + "|";
                    contadorTags++;
                    continue;
                }
                //the tag was not found the first time
                if (responseS[contadorTags].length() < 1)
                {
                    responseS[0]="XX|Tag no localizado";
                    return responseS;
                }
                // A tag missing on a later pass ends the search and keeps the values already
                // gathered.
                continueSearching = false;
                break;
            }
        }

        // Every element got at least one value here: a tag missing on the first pass returned
        // above.
        for (contadorTags = 0; contadorTags < whatTags.length; contadorTags++)
        {
            //removes the pipe at the end of each element
            responseS[contadorTags]=responseS[contadorTags].substring(0, responseS[contadorTags].length() - 1);
        }
        return responseS;
    }
}
