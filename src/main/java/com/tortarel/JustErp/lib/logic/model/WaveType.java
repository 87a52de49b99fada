package com.tortarel.JustErp.lib.logic.model;

/**
 * 波次类型
 * 
 */
public enum WaveType {
	Single(1), // 一单一货
	Multiple(2), // 一单多货
	Return(5), // 采购退货
	Door(6), // 现场取货或大订单
	Pack(7), // 整箱拣
	Group(9), // 组团拣
	Add(8), // 补货
	PickPick(10), // 二次分拣
	/**
	 * OrderPick (101) is matched by its own case in valueOf.
	 */
	OrderPick(101),
	CombinPick(11), // 组合装批次拣
	UnShelvesPick(12), // 下架任务
	P2DPick(13), ANPick(15); // 快销批次, A+N批次
	/**
	 * setValue changes a value shared by every user of the constant, while valueOf(int) still
	 * matches on the fixed numbers.
	 */
	private int value;

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	WaveType(int value) {
		this.value = value;
	}

	/**
	 * This overload takes an int, unlike the built-in valueOf(String) that matches names; any
	 * unknown number maps to Single.
	 */
	public static WaveType valueOf(int value) {
		switch (value) {
		case 1:
			return Single;
		case 2:
			return Multiple;
		case 5:
			return Return;
		case 6:
			return Door;
		case 7:
			return Pack;
		case 9:
			return Group;
		case 8:
			return Add;
		case 10:
			return PickPick;
		case 11:
			return CombinPick;
		case 12:
			return UnShelvesPick;
		case 13:
			return P2DPick;
		case 15:
			return ANPick;
		case 101:
			return OrderPick;
		default:
			return Single;
		}
	}

	/**
	 * Since valueOf falls back to Single, an unknown number is named as Single; OrderPick has no
	 * name here and reaches the empty default.
	 */
	public static String getWaveTypeName(int value) {
		String res = "";
		switch (valueOf(value)) {
		case Single:
			res = "一单一货";
			break;
		case Multiple:
			res = "一单多货";
			break;
		case Return:
			res = "采购退货";
			break;
		case Door:
			res = "现场取货或大订单";
			break;
		case Pack:
			res = "整箱拣";
			break;
		case Group:
			res = "组团拣";
			break;
		case Add:
			res = "补货";
			break;
		case PickPick:
			res = "二次分拣";
			break;
		case CombinPick:
			res = "组合装批次拣";
			break;
		case UnShelvesPick:
			res = "下架任务";
			break;
		case P2DPick:
			res = "快销批次";
			break;
		case ANPick:
			res = "A+N批次";
			break;
		default:
			break;
		}
		return res;
	}
}
