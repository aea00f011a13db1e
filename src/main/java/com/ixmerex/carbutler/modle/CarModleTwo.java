/*
 * Serializable two-level car type grouping: a CarTypeTitle heading plus a list of CarTwo entries,
 * each with its own name, int type id and title.
 */
package com.ixmerex.carbutler.modle;

import java.io.Serializable;
import java.util.List;

public class CarModleTwo implements Serializable{ /**车型  二级名称**/
	private static final long serialVersionUID = 33L;
	private String CarTypeTitle;
	/**
	 * Serialization reaches the CarTwo objects through this list, which is why CarTwo must be
	 * Serializable as well.
	 */
	private List<CarTwo> cartwo;
	public List<CarTwo> getCartwo() {
		return cartwo;
	}

	public void setCartwo(List<CarTwo> cartwo) {
		this.cartwo = cartwo;
	}

	public String getCarTypeTitle() {
		return CarTypeTitle;
	}

	public void setCarTypeTitle(String carTypeTitle) {
		CarTypeTitle = carTypeTitle;
	}

	/**
	 * Static nested, so a CarTwo is built and serialized without an outer CarModleTwo; its
	 * CarTypeTitle is separate from the outer one.
	 */
	public static class CarTwo implements Serializable { /**车品牌  三级品牌**/
	private static final long serialVersionUID = 33L;
	private String CarName;

	private String CarTypeTitle;

	public String getCarTypeTitle() {
		return CarTypeTitle;
	}

	public void setCarTypeTitle(String carTypeTitle) {
		CarTypeTitle = carTypeTitle;
	}

	private int CarTypeId;

	public int getCarTypeId() {
		return CarTypeId;
	}

	public void setCarTypeId(int carTypeId) {
		CarTypeId = carTypeId;
	}

	public String getCarName() {
		return CarName;
	}

	public void setCarName(String carName) {
		CarName = carName;
	}
}


}
