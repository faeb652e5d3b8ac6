/*
 * Base for settings stored in a document file; read and write store nothing here. The static
 * helpers encode a string as an int char count followed by each char as two bytes.
 */
package org.solrono.doc;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class DocSettings {

	public DocSettings()
	{
	}
	
	public void	write(DataOutputStream out) throws IOException
	{
	}
	
	public void read(DataInputStream in) throws IOException
	{
	}
	
	public static void writeString(DataOutputStream out, String s) throws IOException 
	{
		out.writeInt(s.length());
	    out.writeChars(s);
	}

	public static String readString(DataInputStream in) throws IOException 
	{
		// A count of zero or less reads no chars and yields an empty string.
		int length = in.readInt();
		String s = "";
		for (int i=0; i<length; i++)
		    s += in.readChar();
	
		return new String(s);
	}

}
