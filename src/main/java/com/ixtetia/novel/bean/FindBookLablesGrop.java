/*
 * Serializable group holding an untyped label list, a total and a success flag.
 */
package com.ixtetia.novel.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class FindBookLablesGrop implements Serializable{

	private static final long serialVersionUID = 1458037381374975522L;
	
	public ArrayList lable_list;
	public int total;
	public boolean isSuccess;

}
