/*
 * Pairs two values in final fields and compares pairs by their components, with nulls allowed, so
 * that equal pairs also hash alike.
 */
package de.zenlatro.office.helper;

import java.util.Objects;

/**
 * 
 * Generische Tupel Klasse. Die Klasse ist unveränderbar.
 * 
 */
public class XTuple<X, Y> { 
	
	public final X m_first;
	public final Y m_second;
	
	public XTuple(X first, Y second) {
		m_first = first;
		m_second = second;
	}

	public String toString() { 
		return "(" + m_first + "," + m_second + ")"; 
	}
	
	public boolean equals(Object ob) {
		if (ob == null)
			return false;
		if (ob == this)
			return true;
		if (ob instanceof XTuple<?, ?> == false)
			return false;
		XTuple<?, ?> tuple_ob = (XTuple<?, ?>)ob;
		
		// A null component matches only a null component in the other pair.
		return Objects.equals(tuple_ob.m_first, m_first) && Objects.equals(tuple_ob.m_second, m_second);
	}
	
	public int hashCode() {
	     final int prime = 31;
	     int result = 1;
	     // Combines both component hashes in order; two null components give 31 * 31 = 961, and
	     // swapping the components usually changes the hash.
	     result = prime * result
	             + ((m_first == null) ? 0 : m_first.hashCode());
	     result = prime * result
	             + ((m_second == null) ? 0 : m_second.hashCode());
	     return result;
	}
}
