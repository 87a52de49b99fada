/*
 * Keeps a list of printer entries, a currently active entry and the last response object, and
 * builds TaskPrint jobs from them. GetTaskPrint pairs a printer's ip and port with a print code,
 * which may be read from the response's "printCode" key. GetTaskPrintList then splits one job into
 * several by joining the print code into batches. ActivePrintInfo and ReAjaxObj must be set before
 * the no-argument GetTaskPrint is called, or it returns null.
 */
package com.tortarel.JustErp.lib.logic.util;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.model.PrintInfo;
import com.tortarel.JustErp.lib.logic.model.TaskPrint;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class PrintUtil {
	/**
	 * Read only by GetTryPrintCode, which expects a fastjson JSONObject.
	 */
	public Object ReAjaxObj = null;
	public PrintInfo ActivePrintInfo = null;
	List<PrintInfo> PrintList = new ArrayList<PrintInfo>();

	public String GetTryPrintCode() {
		String printCode = null;
		try {
			if (ReAjaxObj != null) {
				// A value that is not a JSONObject throws ClassCastException, and the catch turns
				// that into null.
				printCode = ((JSONObject) ReAjaxObj).getString("printCode");
			}
		} catch (Exception e) {
			return null;
		}
		return printCode;
	}

	public List<PrintInfo> GetPrintList() {
		// Hands out the live list, so changes made by callers affect later lookups.
		return PrintList;
	}

	public void AddPrintInfo(PrintInfo item) {
		PrintList.add(item);
	}

	public void AddPrintInfo(String printType, JSONObject printItem) {
		PrintInfo item = new PrintInfo();
		item.PrintType = printType;
		// fastjson's getIntValue gives 0 when the key is missing.
		item.Port = printItem.getIntValue("port");
		item.Text = printItem.getString("text");
		item.ServiseKey = printItem.getIntValue("id");
		item.Ip = printItem.getString("ip");
		PrintList.add(item);
	}

	public PrintInfo GetPrintInfo(String printType) {
		if (StringUtil.isEmpty(printType)) {
			return null;
		}
		// Matching ignores case, and the first entry added wins when types repeat.
		for (PrintInfo item : PrintList) {
			if (item.PrintType.equalsIgnoreCase(printType)) {
				return item;
			}
		}
		return null;
	}

	public TaskPrint GetTaskPrint() {
		return GetTaskPrint(ActivePrintInfo, GetTryPrintCode());
	}

	public TaskPrint GetTaskPrint(String printCode) {
		return GetTaskPrint(ActivePrintInfo, printCode);
	}

	public TaskPrint GetTaskPrint(PrintInfo printInfo, String printCode) {
		if (printInfo == null) {
			return null;
		}
		if (StringUtil.isEmpty(printCode)) {
			return null;
		}
		TaskPrint taskPrint = new TaskPrint();
		taskPrint.ip = printInfo.Ip;
		taskPrint.printCode = printCode;
		taskPrint.port = printInfo.Port;
		return taskPrint;
	}

	public List<TaskPrint> GetTaskPrintList(TaskPrint task, int packCount,
			int printMaxPackCount) {
		if (task != null && packCount > 0 && printMaxPackCount > 0) {
			List<TaskPrint> listTaskPrint = new ArrayList<TaskPrint>();
			String tempPrintCode = "";
			// Batching path: with printMaxPackCount 2, packCount 5 and code "A", a task is emitted
			// at index 1 ("AA") and index 3 ("AA"), and the leftover "A" becomes a third task.
			if (packCount > printMaxPackCount && printMaxPackCount != 1) {
				tempPrintCode = "";
				for (int index = 0; index < packCount; index++) {
					tempPrintCode = tempPrintCode + task.printCode;
					if (index > 0
							&& index % printMaxPackCount == printMaxPackCount
									- 1) {
						TaskPrint taskPrint = this.GetNewTaskPrint(task);
						taskPrint.fillQty = 1;
						taskPrint.printCode = tempPrintCode;
						listTaskPrint.add(taskPrint);
						tempPrintCode = "";
					}
				}
				if (!StringUtil.isEmpty(tempPrintCode)) {
					TaskPrint taskPrint = this.GetNewTaskPrint(task);
					taskPrint.fillQty = 1;
					taskPrint.printCode = tempPrintCode;
					listTaskPrint.add(taskPrint);
				}
			} else {
				tempPrintCode = "";
				for (int index = 0; index < packCount; index++) {
					// With a batch size of 1, each pack gets its own copy of the task with the
					// original code; otherwise every pack fits in one task, e.g. packCount 3 gives
					// "AAA".
					if (printMaxPackCount == 1) {
						TaskPrint taskPrint = this.GetNewTaskPrint(task);
						taskPrint.fillQty = 1;
						listTaskPrint.add(taskPrint);
					} else {
						tempPrintCode = tempPrintCode + task.printCode;
					}
				}
				if (printMaxPackCount != 1) {
					TaskPrint taskPrint = this.GetNewTaskPrint(task);
					taskPrint.fillQty = 1;
					taskPrint.printCode = tempPrintCode;
					listTaskPrint.add(taskPrint);
				}
			}
			return listTaskPrint;
		}
		// Null tasks and counts of zero or less give an empty list, never null.
		return new ArrayList<TaskPrint>();
	}

	private TaskPrint GetNewTaskPrint(TaskPrint task) {
		// Copies ip, port, code and the task's own fillQty; callers then overwrite fillQty and
		// code as needed.
		return GetNewTaskPrint(task, task.fillQty);
	}

	private TaskPrint GetNewTaskPrint(TaskPrint task, int fillQty) {
		TaskPrint taskPrint = new TaskPrint();
		taskPrint.ip = task.ip;
		taskPrint.port = task.port;
		taskPrint.printCode = task.printCode;
		taskPrint.fillQty = fillQty;
		return taskPrint;
	}
}
