package com.welrarix.flow.common.bo;

import com.welrarix.flow.pojo.ProcessKey;

/**
 * The sheet bean of the shipped process: saves a sheet of the ORDER process, started at its
 * startApply step with BaseSheetBO as the process handler.
 */
public class OrderSheetBO extends AbstractSheetBO {
	@Override
	public ProcessKey getProcessKey() {
		ProcessKey key = new ProcessKey("ORDER", "startApply");
		key.setHandler("BaseSheetBO");
		return key;
	}
}
