/*
 * Keeps a list of entities ordered by vertical position, measures their combined extent, and saves
 * or restores them as text or binary data. Entities added through add(Entity) are inserted by
 * their Y location, while loading appends them in stream order so a saved order is kept. The
 * geometry helpers recompute the extremes by scanning every entity, so results always reflect
 * current positions. Both load paths share one static class loader and a static class cache. They
 * create entities from a stored class name and skip any entity that cannot be built by scanning
 * ahead to its end marker.
 */
package org.solrono.game;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import org.solrono.doc.ErrorDialog;
import org.solrono.doc.Scanner;

public class EntityVector extends SortableVector
{
	/**
	 * Count read from the header of the last load; it can exceed size() because entities that fail
	 * to load are dropped.
	 */
	protected int anticipatedSize = 0;
	
	public boolean add(Entity e)
	{
		// Walks back from the end past every entity lower than e, so equal Y values go after
		// existing ones; e.g. Y values [10, 20, 30] with e at 20 gives index 1 and insertion at 2.
		int index = size()-1;
	    while (index >= 0 && ((Entity)get(index)).getLocY() > e.getLocY()  )
	        index--;       
	    add(index+1,e);
	    return true;
	} 
	
	public void trim()
	{
		// Shifts all entities so the leftmost and topmost reach 0, but only on axes where the
		// minimum is positive; e.g. minimum (30, -5) moves x by 30 and leaves y unchanged.
		int minX = getLeftmostXCoordinate();
		int minY = getTopmostYCoordinate();
		if (minX < 0)
			minX = 0;
		if (minY < 0)
			minY = 0;
		
		for (int i=0; i<size(); i++)
		{
			Entity e = (Entity)get(i);
			e.place((int)(e.getLocX()-minX), (int)(e.getLocY()-minY));
		}
	}
	
		
	public Rectangle getBoundingBox()
	{
		int minX = getLeftmostXCoordinate();
		int minY = getTopmostYCoordinate();
		// Width and height span from the leftmost/topmost location to the farthest right/bottom
		// edge including entity sizes.
		int maxWidth = getRightmostXCoordinate() - minX;
		int maxHeight = getBottommostYCoordinate() - minY;
		return new Rectangle(getLeftmostXCoordinate(), getTopmostYCoordinate(),
								maxWidth, maxHeight);
	}
	
	/**
	 * x and y offset the box into the caller's coordinate space; the graphics colour is restored
	 * afterwards.
	 */
	public void drawBoundingBox(Graphics g, int x, int y)
	{
		Color tmpColor = g.getColor();
		g.setColor(Color.gray);
		Rectangle r = getBoundingBox();
		g.drawRect(r.x+x, r.y+y, r.width, r.height);
		g.setColor(tmpColor);
	}
	
	public int getAlignXCoordinate(int alignType)
	{
		// Cases 2 and 6 give the left and right edges, -1 their midpoint using integer division;
		// any other value gives 0.
		switch (alignType)
		{
			case 2 :
				return getLeftmostXCoordinate();
			case 6 :
				return getRightmostXCoordinate();
			case -1 :
				return ((getLeftmostXCoordinate() + getRightmostXCoordinate())/2);
			default :
				return 0;
		}
	}
	
	public int getAlignYCoordinate(int alignType)
	{
		switch (alignType)
		{
			case 0 :
				return getTopmostYCoordinate();
			case 4 :
				return getBottommostYCoordinate();
			case -2 :
				return ((getTopmostYCoordinate() + getBottommostYCoordinate())/2);
			default :
				return 0;
		}
	}
	
	public int getLeftmostXCoordinate()
	{
		// The i==0 test seeds the minimum with the first entity, so negative locations are found;
		// an empty vector yields 0.
		double minLoc=0;
		for (int i=0; i<size(); i++)
		{
			Entity e = (Entity)get(i);
			if (minLoc > e.getLocX() || i==0)
				minLoc = e.getLocX();
		}
		return (int)minLoc;
	}
	
	public int getRightmostXCoordinate()
	{
		// The maximum starts at 0, so the result is never negative and an empty vector yields 0;
		// locations are truncated to int before adding the width.
		int maxLoc=0;
		for (int i=0; i<size(); i++)
		{
			Entity e = (Entity)get(i);
			if (maxLoc < (int)e.getLocX() + e.getWidth())
				maxLoc = (int)e.getLocX() + e.getWidth();
		}
		return maxLoc;
	}
	
	public int getTopmostYCoordinate()
	{
		double minLoc=0;
		for (int i=0; i<size(); i++)
		{
			Entity e = (Entity)get(i);
			if (minLoc > e.getLocY() || i==0)
				minLoc = e.getLocY();
		}
		return (int)minLoc;
	}
	
	public int getBottommostYCoordinate()
	{
		int maxLoc=0;
		for (int i=0; i<size(); i++)
		{
			Entity e = (Entity)get(i);
			if (maxLoc < (int)e.getLocY() + e.getHeight())
				maxLoc = (int)e.getLocY() + e.getHeight();
		}
		return maxLoc;
	}
	
	public String toString()
	{
		// Text form is the entity count followed, per entity, by the class name length, the name,
		// the entity's own text and the marker 14.
		String s = size() + " ";
		for (int i=0; i<size(); i++)
			s += toStringEntity((Entity)get(i));
		return s;
	}
	
	protected String toStringEntity(Entity e)
	{
		String s = " " + e.getClass().getName().length() + " " + e.getClass().getName() + " ";
		s+= e.toString() + " " + 14 + " ";
		return s;
	}
	
	public void fromString(Scanner s)
	{
		// Entities are appended with add(index, e) rather than add(Entity), keeping file order
		// instead of resorting by Y.
		anticipatedSize = s.readInt();
		for (int i=0; i<anticipatedSize; i++)
		{	
			Entity e = fromStringEntity(s);
			if (e != null)
				add(size(), e);
		}
	}
		
	protected Entity fromStringEntity(Scanner s)
	{
		String className = s.readString();
		//A class loader must exist before entities can be created
		if (loader == null)
			loader = new EntityClassLoader();
		
		// A null class means the name could not be loaded; a non-null class that is not an Entity
		// subtype is rejected before instantiation.
		Class entityClass = loadClassNamed(className);
		if (entityClass != null && !Entity.class.isAssignableFrom(entityClass))
		{
			System.out.println(className + " is not a derived class of Entity!");
			return null;
		}
		Object o = (entityClass == null) ? null : instantiate(entityClass);
		if (o == null)
		{
			System.out.println("Unable to create:" + className);
			//Skip to the end-of-entity marker, written as the token 14, or to the end of the input
			String t = s.readNextToken();
			while(!t.equals("14") && !t.equals(""))
				t = s.readNextToken();
			return null;
		}
		
		((Entity)o).fromString(s);		
		// Consumes the trailing marker so the next entity's class name is read from the right
		// position.
		s.readInt();//End-of-entity marker
		
		return (Entity)o;
	}
	
	public void write(DataOutputStream s) throws IOException
	{
		// Binary form is an int count, then per entity the UTF class name, the entity's own data
		// and a single byte 14.
		s.writeInt(size());
		for (int i=0; i<size(); i++)
		{
			writeEntity(s, (Entity)get(i));
		}
	}
	
	public void read(DataInputStream s) throws IOException
	{
		anticipatedSize = s.readInt();
		for (int i=0; i<anticipatedSize; i++)
		{	
			Entity e = readEntity(s);
			if (e != null)
				add(size(), e);
		}
	}
	
	public int getAnticipatedSize()
	{
		return anticipatedSize;
	}
	
	protected void writeEntity(DataOutputStream s, Entity e) throws IOException
	{
		s.writeUTF(e.getClass().getName());
		e.write(s);
		s.writeByte(14);
	}
	
	protected Entity readEntity(DataInputStream s) throws IOException
	{
		String className = s.readUTF();
		//A class loader must exist before entities can be created
		if (loader == null)
			loader = new EntityClassLoader();
		
		Class entityClass = loadClassNamed(className);
		if (entityClass != null && !Entity.class.isAssignableFrom(entityClass))
		{
			ErrorDialog.showError(className + " is not a derived class of Entity!");
			return null;
		}
		Object o = (entityClass == null) ? null : instantiate(entityClass);
		if (o == null)
		{	
			//Skip to the end-of-entity marker, or to the end of the stream
			int b = s.read();
			while(b != 14 && b != -1)
				b = s.read();
			return null;
		}
		
		((Entity)o).read(s);
		// Only reached after a successful read; the entity's read must consume exactly its own
		// data for this skip to land on the marker.
		s.skipBytes(1);//Skip the end-of-entity marker
		return (Entity)o;
	}
	
	/**
	 * Any loading failure, including having no loader, is reported as null so callers treat it
	 * like an unknown class.
	 */
	private Class loadClassNamed(String className)
	{
		if (loader == null)
			return null;
		try
		{
			return loader.loadClass(className);
		}
		catch (Exception e)
		{
			return null;
		}
	}
	
	private Object instantiate(Class c)
	{
		try
		{
			// Needs an accessible no-argument constructor; any exception becomes null.
			return c.newInstance();
		}
		catch (Exception e)
		{
			return null;
		}
	}
	
	public static void writeBytes(DataOutputStream s, byte[] bytes) throws IOException
	{
		// The length is written as a decimal string in UTF form before the raw bytes; readBytes
		// parses it back.
		s.writeUTF(bytes.length + "");
		s.write(bytes, 0,  bytes.length);
	}
	
	public static byte[] readBytes(DataInputStream s) throws IOException
	{
		// A malformed length string throws NumberFormatException, and readFully throws
		// EOFException if fewer bytes follow.
		int length = (new Integer (s.readUTF())).intValue();
		byte[] bytes = new byte[length];
		s.readFully(bytes,0,length);
		return bytes;
	}	
	
	
	/**
	 * Shared by all EntityVector instances; setClassLoader replaces it for every later load.
	 */
	protected static ClassLoader loader = null;
	
	/**
	 * Maps class names to loaded classes for EntityClassLoader, shared across all instances.
	 */
	protected static Hashtable cache = new Hashtable();
	
	
	public synchronized Object loadEntity(String className) 
	 {
	 	// The loader is an inner class needing an instance, so it is created lazily here rather
	 	// than in a static initializer.
	 	if (loader == null)	
	 		loader = new EntityClassLoader();
	 	return loadObject(className);	
	 }
	 
   public synchronized Object loadObject(String className) 
   {
   		Object instance=null;
   
       if (loader == null)
       	return null;
       		
			try
			{
				instance = loader.loadClass(className).newInstance();
			}
			catch (Exception e)
			{
				return null;
			}
       	
			return instance;	
   }
	
	public class EntityClassLoader extends ClassLoader 
	{
		/**
		 * Checks the cache first, otherwise loads through EntityVector's own class loader without
		 * initializing the class. It returns null instead of throwing when the class is missing.
		 */
		protected synchronized Class loadClass(String className, boolean resolve) 
		{
			Class entityClass = (Class)cache.get(className);
			if (entityClass == null)
			{
				try
				{
					entityClass = Class.forName(className, false, EntityVector.class.getClassLoader());
					// If the class should be resolved, resolve it.
					if (resolve)
					{
						resolveClass(entityClass);
					}
					cache.put(className, entityClass);
				}
				catch (Exception e)
				{
					return null;
				}
			}
			return entityClass;
		}
	}
	
	public static void setClassLoader(ClassLoader cl)
	{
		loader = cl;
	}
}
