package de.daltalia.dw.ie.utils;

import java.util.Iterator;

/**
 * Iterates over every ordering of the given parts, each as a new array
 * example: {a, b} gives [a, b] and [b, a]
 */
public class Permutation implements Iterator<String[]>
{
	private final String[] parts;
	// positions of the parts in the next ordering; null when all orderings were returned
	private int[] next;

	public Permutation(String[] parts)
	{
		this.parts = parts;
		next = new int[parts.length];
		for (int i=0; i<next.length; i++) next[i] = i;
	}

	@Override
	public boolean hasNext()
	{
		return next != null;
	}

	@Override
	public String[] next()
	{
		String[] res = new String[parts.length];
		for (int i=0; i<res.length; i++) res[i] = parts[next[i]];
		advance();
		return res;
	}

	/**
	 * steps the positions on to the next ordering in lexicographic order
	 */
	private void advance()
	{
		int i = next.length-2;
		while (i>=0 && next[i]>=next[i+1]) i--;
		if (i<0) {
			next = null;
			return;
		}
		int j = next.length-1;
		while (next[j]<=next[i]) j--;
		swap(i, j);
		for (int k=i+1, l=next.length-1; k<l; k++, l--) swap(k, l);
	}

	private void swap(int i, int j)
	{
		int temp = next[i];
		next[i] = next[j];
		next[j] = temp;
	}
}
