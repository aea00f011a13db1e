/*
 * Pairs a CarListModle list with an int Ident; the setter keeps the caller's list itself, so later
 * edits to that list show through getCarList.
 */
package com.ixmerex.carbutler.modle;

import java.util.List;

public class CarListType {
	private List<CarListModle> carList;
	private int Ident;
	public int getIdent() {
		return Ident;
	}
	public void setIdent(int ident) {
		Ident = ident;
	}
	public List<CarListModle> getCarList() {
		return carList;
	}
	public void setCarList(List<CarListModle> carList) {
		this.carList = carList;
	}
}
