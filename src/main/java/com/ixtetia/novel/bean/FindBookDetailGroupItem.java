/*
 * Serializable group holding an untyped detail list, a total and a success flag.
 */
package com.ixtetia.novel.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class FindBookDetailGroupItem implements Serializable{

	private static final long serialVersionUID = 1458037381374975522L;
	
	public ArrayList detailList;
	public int total;
	public boolean isSuccess;

}
