/*
 * Splits a string into tokens by consuming it from the front, with typed readers parsing the next
 * token. Each token read pushes its ending delimiter back, so reads chain in order, as readString
 * relies on.
 */
package org.solrono.doc;

//-------------------------------------------------------------------------------------
//--  Parses tokens out of a string in a simple fashion.
//-------------------------------------------------------------------------------------

public class Scanner
{
        /**
         * Unconsumed remainder of the input; every read removes characters from its front.
         */
        protected String  in;
        protected String  delimiters;
        protected boolean discard;

    public Scanner( String data, String delimiters, boolean discardDelimiters )
    {
        in         = data;
        this.delimiters = delimiters;
        discard = discardDelimiters;
    }

        public String getInput()
        {
                return in;
        }

    public String readNextToken()
    {
        String value = "";
        if( in.length() == 0 )  return value;

        char c = getChar();
        // When delimiters are kept, a leading delimiter comes back as a one-character token;
        // otherwise a run of them is skipped.
        if( ( ( delimiters.indexOf(c) ) != -1 ) && (discard == false) )
            return value+c;
            else
            while( (in.length() > 0) && ((delimiters.indexOf(c)) != -1) )
                c = getChar();

        while( (delimiters.indexOf(c)) == -1 )
        {
            value += c;
                                // At end of input the first delimiter stands in to end the loop,
                                // and is then pushed back onto the input.
                                if( in.length() > 0 )
                        c = getChar();
                else
                                        c = delimiters.charAt(0);
        }
        in = c + in;
        return value;
    }

    // Reads a length, skips one separator character, then reads that
    // many characters.
    public String readString() throws IndexOutOfBoundsException, NumberFormatException
    {
        // For "3 abc" with delimiter space: length 3, the pushed-back space is skipped, then "abc"
        // is read; too few characters throws.
        int stringLength = readInteger();
        String value = "";
        getChar();
                for(int i=0; i<stringLength; i++)
                        value += getChar();

          return value;
    }  // readString()

    public boolean readBoolean() throws NumberFormatException
    {
        // Any token other than "true", in any case, gives false without throwing.
        return Boolean.valueOf(readNextToken()).booleanValue();
    }

    public int readInt() throws NumberFormatException
    {
        return readInteger();
    }

    public int readInteger() throws NumberFormatException
    {
        return Integer.valueOf(readNextToken()).intValue();
    }

    public double readDouble() throws NumberFormatException
    {
        return Double.valueOf(readNextToken()).doubleValue();
    }

    public long readLong() throws NumberFormatException
    {
        return Long.valueOf(readNextToken()).longValue();
    }

    public char readChar()
    {
                return getChar();
    }

    protected char getChar() throws IndexOutOfBoundsException
    {
        char c = in.charAt(0);
        in = in.substring(1);
        return c;
    }
}
